/*
 * A serializable bean for one contract change. It holds a cco value, a holder code, a dependence
 * relationship, a contract date, three plan numbers, two coverage integers, three contractor
 * identifiers and a batch id. The accessors neither check nor copy anything, so every field is
 * null until its setter runs, and any value, null included, is stored as given.
 */
package com.welmeren.saude.sib.entity;

import java.io.Serializable;
import java.util.Date;

public class InsuranceUserContractChange implements Serializable {

    /**
     * The value is fixed, so serialized copies still load after fields are added, and any field
     * missing from the stream comes back null.
     */
    private static final long serialVersionUID = 1L;

    private String cco;
    /**
     * Boxed Integer, so an unset value reads as null rather than 0.
     */
    private Integer dependenceRelationship;
    private String insuranceUserCodeHolder; 
    /**
     * getContractDate returns the stored Date itself, not a copy, so a caller who edits it edits
     * this bean.
     */
    private Date contractDate;        
    private String numberPlanAns;
    private String numberPlanPortability;
    private String numberPlanCompany;
    /**
     * Both coverage fields are nullable Integers, and no range is enforced on them.
     */
    private Integer tempPartialCoverage;
    private Integer excludeItemsCoverage;
    private String contractorEnterpriseCnpj;
    
    /**
     * Stored apart from the Cnpj and Cei fields, and the bean does not require any one of the
     * three to be set.
     */
    private String contractorEnterpriseCaepf;
    
    private String contractorEnterpriseCei;
    /**
     * Set only through setBatchId and never validated.
     */
    private Integer batchId;

    
	public String getCco() {
		return cco;
	}
	public void setCco(String cco) {
		this.cco = cco;
	}
	public Integer getDependenceRelationship() {
		return dependenceRelationship;
	}
	public void setDependenceRelationship(Integer dependenceRelationship) {
		this.dependenceRelationship = dependenceRelationship;
	}
	public String getInsuranceUserCodeHolder() {
		return insuranceUserCodeHolder;
	}
	public void setInsuranceUserCodeHolder(String insuranceUserCodeHolder) {
		this.insuranceUserCodeHolder = insuranceUserCodeHolder;
	}
	public Date getContractDate() {
		return contractDate;
	}
	public void setContractDate(Date contractDate) {
		this.contractDate = contractDate;
	}
	public String getNumberPlanAns() {
		return numberPlanAns;
	}
	public void setNumberPlanAns(String numberPlanAns) {
		this.numberPlanAns = numberPlanAns;
	}
	public String getNumberPlanPortability() {
		return numberPlanPortability;
	}
	public void setNumberPlanPortability(String numberPlanPortability) {
		this.numberPlanPortability = numberPlanPortability;
	}
	public String getNumberPlanCompany() {
		return numberPlanCompany;
	}
	public void setNumberPlanCompany(String numberPlanCompany) {
		this.numberPlanCompany = numberPlanCompany;
	}
	public Integer getTempPartialCoverage() {
		return tempPartialCoverage;
	}
	public void setTempPartialCoverage(Integer tempPartialCoverage) {
		this.tempPartialCoverage = tempPartialCoverage;
	}
	public Integer getExcludeItemsCoverage() {
		return excludeItemsCoverage;
	}
	public void setExcludeItemsCoverage(Integer excludeItemsCoverage) {
		this.excludeItemsCoverage = excludeItemsCoverage;
	}
	public String getContractorEnterpriseCnpj() {
		return contractorEnterpriseCnpj;
	}
	public void setContractorEnterpriseCnpj(String contractorEnterpriseCnpj) {
		this.contractorEnterpriseCnpj = contractorEnterpriseCnpj;
	}
	public String getContractorEnterpriseCei() {
		return contractorEnterpriseCei;
	}
	public void setContractorEnterpriseCei(String contractorEnterpriseCei) {
		this.contractorEnterpriseCei = contractorEnterpriseCei;
	}
	public Integer getBatchId() {
		return batchId;
	}
	public void setBatchId(Integer batchId) {
		this.batchId = batchId;
	}
	public String getContractorEnterpriseCaepf() {
		return contractorEnterpriseCaepf;
	}
	public void setContractorEnterpriseCaepf(String contractorEnterpriseCaepf) {
		this.contractorEnterpriseCaepf = contractorEnterpriseCaepf;
	}

    
    
}
