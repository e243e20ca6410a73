/*
 * Holds one cancelation as plain fields with no checks: every value starts null and each setter
 * stores exactly what it is given.
 */
package com.welmeren.saude.sib.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable carrier for a cancelation record: the beneficiary's CCO, the date and the reason.
 */
public class InsuranceUserCancelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cco;
	/**
	 * The setter keeps the caller's Date object itself, so changing that Date later also changes
	 * this record.
	 */
	private Date cancelationDate;
	private Integer cancelationReason;

	public String getCco() {
		return cco;
	}
	public void setCco(String cco) {
		this.cco = cco;
	}
	public Date getCancelationDate() {
		return cancelationDate;
	}
	public void setCancelationDate(Date cancelationDate) {
		this.cancelationDate = cancelationDate;
	}
	public Integer getCancelationReason() {
		return cancelationReason;
	}
	public void setCancelationReason(Integer cancelationReason) {
		this.cancelationReason = cancelationReason;
	}
}
