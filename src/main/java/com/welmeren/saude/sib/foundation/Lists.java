/*
 * Groups a batch's movements into five typed lists, one per kind of movement, and serves as the
 * value type of SibBatchGenerated's message map.
 */
package com.welmeren.saude.sib.foundation;

import com.welmeren.saude.sib.entity.InsuranceUserCancelation;
import com.welmeren.saude.sib.entity.InsuranceUserContractChange;
import com.welmeren.saude.sib.entity.InsuranceUserInclusion;
import com.welmeren.saude.sib.entity.InsuranceUserReactivation;
import com.welmeren.saude.sib.entity.InsuranceUserRectification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Os movimentos de um lote do ERP, separados por tipo.
 */
public class Lists implements Serializable {

	/**
	 * Serializing an instance succeeds only if the elements it holds are serializable too.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each list starts empty and has no setter, so callers fill the lists through the getters,
	 * which return these same lists; unlike the lists in InsuranceUserVo, they are never null.
	 */
	private List<InsuranceUserInclusion> inclusion = new ArrayList<InsuranceUserInclusion>();
	private List<InsuranceUserRectification> rectification = new ArrayList<InsuranceUserRectification>();
	private List<InsuranceUserContractChange> contractChange = new ArrayList<InsuranceUserContractChange>();
	private List<InsuranceUserCancelation> cancelation = new ArrayList<InsuranceUserCancelation>();
	private List<InsuranceUserReactivation> reactivation = new ArrayList<InsuranceUserReactivation>();

	public List<InsuranceUserInclusion> getInclusion() {
		return inclusion;
	}
	public List<InsuranceUserRectification> getRectification() {
		return rectification;
	}
	public List<InsuranceUserContractChange> getContractChange() {
		return contractChange;
	}
	public List<InsuranceUserCancelation> getCancelation() {
		return cancelation;
	}
	public List<InsuranceUserReactivation> getReactivation() {
		return reactivation;
	}
}
