package com.welmeren.saude.sib.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable carrier for a reactivation record: the beneficiary's CCO and the date.
 */
public class InsuranceUserReactivation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cco;
	/**
	 * The setter keeps the caller's Date object, so changing that object also changes this record.
	 */
	private Date reactivationDate;

	public String getCco() {
		return cco;
	}
	public void setCco(String cco) {
		this.cco = cco;
	}
	public Date getReactivationDate() {
		return reactivationDate;
	}
	public void setReactivationDate(Date reactivationDate) {
		this.reactivationDate = reactivationDate;
	}
}
