/*
 * Pairs the cancelation and reactivation lists in one serializable object; unlike Lists, neither
 * list has a default, so each stays null until its setter runs.
 */
package com.welmeren.saude.sib.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Cancelations and reactivations travel together to the converter; either list may be null.
 */
public class InsuranceUserVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Setters keep the caller's list itself, so adding to that list afterwards also shows here.
	 */
	private List<InsuranceUserCancelation> cancelation;
	private List<InsuranceUserReactivation> reactivation;

	public List<InsuranceUserCancelation> getCancelation() {
		return cancelation;
	}
	public void setCancelation(List<InsuranceUserCancelation> cancelation) {
		this.cancelation = cancelation;
	}
	public List<InsuranceUserReactivation> getReactivation() {
		return reactivation;
	}
	public void setReactivation(List<InsuranceUserReactivation> reactivation) {
		this.reactivation = reactivation;
	}
}
