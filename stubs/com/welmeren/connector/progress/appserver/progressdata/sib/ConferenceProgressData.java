// Stand-in for the GPS ERP's Progress AppServer connector library (com.welmeren.connector.progress),
// which can't be had here: only what this module calls.
package com.welmeren.connector.progress.appserver.progressdata.sib;

import com.melratro.ems.progress.ProgressBean;

import java.math.BigDecimal;

/**
 * A beneficiary of an ANS conference file as the AppServer takes it.
 */
public class ConferenceProgressData extends ProgressBean {

	private static final long serialVersionUID = 1L;

	private BigDecimal cco;
	private String cpf;
	private BigDecimal pisPasep;
	private BigDecimal cns;
	private String nome;
	private String sexo;
	private java.sql.Date dtNascimento;
	private String nmMae;
	private String logradouro;
	private String complemento;
	private String bairro;
	private Integer cdMunicipio;
	private Integer cdMunicipioResidencia;
	private Integer cep;
	private Boolean endResidencial;
	private Boolean endResideExterior;
	private String cdBeneficiario;
	private Integer relacaoDependencia;
	private String cdBenefTitular;
	private java.sql.Date dtContratacao;
	private Integer nrPlanoANS;
	private Integer nrPlanoPortabilidade;
	private String nrPlanoOperadora;
	private Boolean coberturaParcialTemporaria;
	private Boolean itensExcluidosCobertura;
	private String cnpjEmpresaContratante;
	private String ceiEmpresaContratante;
	private Integer movivoCancelamento;
	private String situacao;
	private String dns;

	public BigDecimal getCco() {
		return cco;
	}
	public void setCco(BigDecimal cco) {
		this.cco = cco;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
	public BigDecimal getPisPasep() {
		return pisPasep;
	}
	public void setPisPasep(BigDecimal pisPasep) {
		this.pisPasep = pisPasep;
	}
	public BigDecimal getCns() {
		return cns;
	}
	public void setCns(BigDecimal cns) {
		this.cns = cns;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getSexo() {
		return sexo;
	}
	public void setSexo(String sexo) {
		this.sexo = sexo;
	}
	public void setDtNascimento(java.sql.Date dtNascimento) {
		this.dtNascimento = dtNascimento;
	}
	public void setNmMae(String nmMae) {
		this.nmMae = nmMae;
	}
	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}
	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	public void setCdMunicipio(Integer cdMunicipio) {
		this.cdMunicipio = cdMunicipio;
	}
	public void setCdMunicipioResidencia(Integer cdMunicipioResidencia) {
		this.cdMunicipioResidencia = cdMunicipioResidencia;
	}
	public void setCep(Integer cep) {
		this.cep = cep;
	}
	public Boolean getEndResidencial() {
		return endResidencial;
	}
	public void setEndResidencial(Boolean endResidencial) {
		this.endResidencial = endResidencial;
	}
	public Boolean getEndResideExterior() {
		return endResideExterior;
	}
	public void setEndResideExterior(Boolean endResideExterior) {
		this.endResideExterior = endResideExterior;
	}
	public void setCdBeneficiario(String cdBeneficiario) {
		this.cdBeneficiario = cdBeneficiario;
	}
	public void setRelacaoDependencia(Integer relacaoDependencia) {
		this.relacaoDependencia = relacaoDependencia;
	}
	public void setCdBenefTitular(String cdBenefTitular) {
		this.cdBenefTitular = cdBenefTitular;
	}
	public void setDtContratacao(java.sql.Date dtContratacao) {
		this.dtContratacao = dtContratacao;
	}
	public Integer getNrPlanoANS() {
		return nrPlanoANS;
	}
	public void setNrPlanoANS(Integer nrPlanoANS) {
		this.nrPlanoANS = nrPlanoANS;
	}
	public void setNrPlanoPortabilidade(Integer nrPlanoPortabilidade) {
		this.nrPlanoPortabilidade = nrPlanoPortabilidade;
	}
	public void setNrPlanoOperadora(String nrPlanoOperadora) {
		this.nrPlanoOperadora = nrPlanoOperadora;
	}
	public Boolean getCoberturaParcialTemporaria() {
		return coberturaParcialTemporaria;
	}
	public void setCoberturaParcialTemporaria(Boolean coberturaParcialTemporaria) {
		this.coberturaParcialTemporaria = coberturaParcialTemporaria;
	}
	public void setItensExcluidosCobertura(Boolean itensExcluidosCobertura) {
		this.itensExcluidosCobertura = itensExcluidosCobertura;
	}
	public void setCnpjEmpresaContratante(String cnpjEmpresaContratante) {
		this.cnpjEmpresaContratante = cnpjEmpresaContratante;
	}
	public void setCeiEmpresaContratante(String ceiEmpresaContratante) {
		this.ceiEmpresaContratante = ceiEmpresaContratante;
	}
	public void setMovivoCancelamento(Integer movivoCancelamento) {
		this.movivoCancelamento = movivoCancelamento;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	public String getDns() {
		return dns;
	}
	public void setDns(String dns) {
		this.dns = dns;
	}
}
