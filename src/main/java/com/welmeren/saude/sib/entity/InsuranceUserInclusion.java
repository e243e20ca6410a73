/*
 * A serializable bean for one inclusion record. It holds personal identifiers, name, sex, birth
 * date and mother's name, a full address with two city codes and an address type, the user's own
 * code and the holder code, plan and coverage data, contractor identifiers, a rowId and a batch
 * id. The class has no constructor logic and no checks, so each getter returns the last value set,
 * or null by default. Unlike InsuranceUserRectification it has no cco, procedureCodeAdministrative
 * or cancelationReason field, and unlike InsuranceUserContractChange it also carries personal and
 * address data.
 */
package com.welmeren.saude.sib.entity;

import java.io.Serializable;
import java.util.Date;

public class InsuranceUserInclusion implements Serializable {

    /**
     * The value is fixed at 1L, so adding fields keeps older serialized forms readable, with the
     * new fields left null.
     */
    private static final long serialVersionUID = 1L;
    
    private String cpf;
    private String pisPasep;
    private String cns;
    
    private String name; 
    /**
     * Integer rather than int, so an unset sex reads as null, not 0. No set of allowed codes is
     * enforced here.
     */
    private Integer sex;
    /**
     * Date is mutable, and getBornDate returns the stored object, so a caller who edits it edits
     * this record.
     */
    private Date bornDate;        
    private String motherName;
    
    private String street;
    /**
     * Kept as a String, so any text, including letters, is accepted.
     */
    private String number;
    private String complement;
    private String district;
    /**
     * The two city codes are stored independently, and nothing here requires both or ties one to
     * the other.
     */
    private String cityCode;
    private String cityCodeHouse;
    /**
     * As a String it keeps leading zeros, so "01310100" is stored exactly as given.
     */
    private String zipCode;
    private String addressType;    
    
    /**
     * A nullable Integer whose values are not checked.
     */
    private Integer externalLive;
    
    private String insuranceUserCode;
    
    private Integer dependenceRelationship;
    /**
     * Set independently of insuranceUserCode, and the bean does not check whether the two match or
     * differ.
     */
    private String insuranceUserCodeHolder;
    private Date contractDate;      
    private String numberPlanAns;
    private String numberPlanPortability;
    private String numberPlanCompany;
    
    /**
     * The coverage fields are nullable Integers with no range checks.
     */
    private Integer tempPartialCoverage;
    private Integer excludeItemsCoverage;
    private String contractorEnterpriseCnpj;
    
    private String contractorEnterpriseCaepf;
    
    private String contractorEnterpriseCei;
    /**
     * Stored as a String, so any format or length is accepted.
     */
    private String declaracaoNascidoVivo;
    
    /**
     * A String identifier carried with the record. Of the three entities here, only this one has
     * it.
     */
    private String rowId;
    /**
     * Nullable, and set only through setBatchId.
     */
    private Integer batchId;


	public String getAddressType() {
		return addressType;
	}

	public Date getBornDate() {
		return bornDate;
	}
	
	public String getCityCode() {
		return cityCode;
	}

	public String getCityCodeHouse() {
		return cityCodeHouse;
	}

	public String getCns() {
		return cns;
	}

	public String getComplement() {
		return complement;
	}

	public Date getContractDate() {
		return contractDate;
	}

	public String getContractorEnterpriseCei() {
		return contractorEnterpriseCei;
	}

	public String getContractorEnterpriseCnpj() {
		return contractorEnterpriseCnpj;
	}

	public String getCpf() {
		return cpf;
	}

	public String getDeclaracaoNascidoVivo() {
		return declaracaoNascidoVivo;
	}

	public Integer getDependenceRelationship() {
		return dependenceRelationship;
	}

	public String getDistrict() {
		return district;
	}

	public Integer getExcludeItemsCoverage() {
		return excludeItemsCoverage;
	}

	public Integer getExternalLive() {
		return externalLive;
	}

	public String getInsuranceUserCode() {
		return insuranceUserCode;
	}

	public String getInsuranceUserCodeHolder() {
		return insuranceUserCodeHolder;
	}

	public String getMotherName() {
		return motherName;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getNumberPlanAns() {
		return numberPlanAns;
	}

	public String getNumberPlanCompany() {
		return numberPlanCompany;
	}

	public String getNumberPlanPortability() {
		return numberPlanPortability;
	}

	public String getPisPasep() {
		return pisPasep;
	}

	public Integer getSex() {
		return sex;
	}

	public String getStreet() {
		return street;
	}

	public Integer getTempPartialCoverage() {
		return tempPartialCoverage;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public void setBornDate(Date bornDate) {
		this.bornDate = bornDate;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityCodeHouse(String cityCodeHouse) {
		this.cityCodeHouse = cityCodeHouse;
	}

	public void setCns(String cns) {
		this.cns = cns;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}

	public void setContractDate(Date contractDate) {
		this.contractDate = contractDate;
	}

	public void setContractorEnterpriseCei(String contractorEnterpriseCei) {
		this.contractorEnterpriseCei = contractorEnterpriseCei;
	}

	public void setContractorEnterpriseCnpj(String contractorEnterpriseCnpj) {
		this.contractorEnterpriseCnpj = contractorEnterpriseCnpj;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public void setDeclaracaoNascidoVivo(String declaracaoNascidoVivo) {
		this.declaracaoNascidoVivo = declaracaoNascidoVivo;
	}

	public void setDependenceRelationship(Integer dependenceRelationship) {
		this.dependenceRelationship = dependenceRelationship;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setExcludeItemsCoverage(Integer excludeItemsCoverage) {
		this.excludeItemsCoverage = excludeItemsCoverage;
	}

	public void setExternalLive(Integer externalLive) {
		this.externalLive = externalLive;
	}

	public void setInsuranceUserCode(String insuranceUserCode) {
		this.insuranceUserCode = insuranceUserCode;
	}

	public void setInsuranceUserCodeHolder(String insuranceUserCodeHolder) {
		this.insuranceUserCodeHolder = insuranceUserCodeHolder;
	}

	public void setMotherName(String motherName) {
		this.motherName = motherName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setNumberPlanAns(String numberPlanAns) {
		this.numberPlanAns = numberPlanAns;
	}

	public void setNumberPlanCompany(String numberPlanCompany) {
		this.numberPlanCompany = numberPlanCompany;
	}

	public void setNumberPlanPortability(String numberPlanPortability) {
		this.numberPlanPortability = numberPlanPortability;
	}

	public void setPisPasep(String pisPasep) {
		this.pisPasep = pisPasep;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setTempPartialCoverage(Integer tempPartialCoverage) {
		this.tempPartialCoverage = tempPartialCoverage;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public Integer getBatchId() {
		return batchId;
	}

	public void setBatchId(Integer batchId) {
		this.batchId = batchId;
	}
	
	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getContractorEnterpriseCaepf() {
		return contractorEnterpriseCaepf;
	}

	public void setContractorEnterpriseCaepf(String contractorEnterpriseCaepf) {
		this.contractorEnterpriseCaepf = contractorEnterpriseCaepf;
	}
    
}
