/*
 * Plain bean for a batch header; SibBatchGenerated extends it to add the batch's movements, so the
 * fields here are shared by both classes.
 */
package com.welmeren.saude.sib.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Lote do SIB gerado no ERP: identificador, nome do arquivo (sem extensão), datas e situação.
 */
public class SibBatch implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are wrapper or reference types and start null, so callers must check before
	 * unboxing batchId or inStatus.
	 */
	private Integer batchId;
	private String fName;
	private Date generationDate;
	/**
	 * No rule here ties endDate to generationDate; either may be unset.
	 */
	private Date endDate;
	private Integer inStatus;

	public Integer getBatchId() {
		return batchId;
	}
	public void setBatchId(Integer batchId) {
		this.batchId = batchId;
	}
	public String getfName() {
		return fName;
	}
	public void setfName(String fName) {
		this.fName = fName;
	}
	public Date getGenerationDate() {
		return generationDate;
	}
	public void setGenerationDate(Date generationDate) {
		this.generationDate = generationDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Integer getInStatus() {
		return inStatus;
	}
	public void setInStatus(Integer inStatus) {
		this.inStatus = inStatus;
	}
}
