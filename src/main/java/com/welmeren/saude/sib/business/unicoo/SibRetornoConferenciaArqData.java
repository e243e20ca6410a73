/*
 * A package-private mutable holder for a file sequence number, an import status string and an
 * import date, each null until it is set.
 */
package com.welmeren.saude.sib.business.unicoo;

import java.util.Date;

class SibRetornoConferenciaArqData {
	
	private Integer nrSeqArquivo = null;
	private String  aoStatusImportacao  = null;
	/**
	 * getDtImportacao returns this same Date object, so a caller who changes it changes the holder
	 * too.
	 */
	private Date	dtImportacao = null;
	
	public Integer getNrSeqArquivo() {
		return nrSeqArquivo;
	}
	public void setNrSeqArquivo(Integer nrSeqArquivo) {
		this.nrSeqArquivo = nrSeqArquivo;
	}
	public String getAoStatusImportacao() {
		return aoStatusImportacao;
	}
	public void setAoStatusImportacao(String aoStatusImportacao) {
		this.aoStatusImportacao = aoStatusImportacao;
	}
	public Date getDtImportacao() {
		return dtImportacao;
	}
	public void setDtImportacao(Date dtImportacao) {
		this.dtImportacao = dtImportacao;
	}

}
