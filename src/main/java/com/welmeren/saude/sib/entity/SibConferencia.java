/*
 * Maps one row of SIB_CONFERENCIA through JPA, holding a beneficiary's registration, address, plan
 * and contracting-company data as read from a conference file, plus processing fields such as
 * status, erro and arquivo. Because the @Id annotation sits on a field, the provider reads and
 * writes columns through the fields, not through the accessors. The key comes from a table
 * generator, and callers set the remaining fields before persisting and change them as the record
 * is processed. Several columns have only a setter, so Java code can write them but cannot read
 * them back through this class.
 */
package com.welmeren.saude.sib.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Entidade "SibConferencia", correspondente a tabela "SIB_CONFERENCIA": um beneficiário de um
 * arquivo de conferência da ANS. Status 0 é o registro importado e ainda pendente; o
 * processamento o leva a 99 (enviado ao ERP), 88 (não atualizado pelo ERP) ou 66 (erro).
 */
@Entity
@TableGenerator(name = "SIB_CONFERENCIA_SEQ", 
                table = "ID_GEN", 
                pkColumnName = "SEQ_NAME", 
                valueColumnName = "SEQ_COUNT", 
                pkColumnValue = "SIB_CONFERENCIA_ID", 
                allocationSize = 1)
@Table(name = "SIB_CONFERENCIA")
public class SibConferencia implements Serializable {

	/**
	 * Fixed serial version, so serialized instances still match after fields are added or removed,
	 * as long as this value is kept.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Filled by the provider on persist from the SIB_CONFERENCIA_ID row of ID_GEN; with
	 * allocationSize 1 each insert fetches one new value, so keys advance by one, for example 41
	 * then 42. There is no accessor, so the key cannot be reached through this class.
	 */
	@Id()
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "SIB_CONFERENCIA_SEQ")
	@Column(name = "ID")
	private Integer id;

	/**
	 * Integer wrapper, so a fresh entity has a null status until one is set; the processing codes
	 * are plain numbers with no constant or check here.
	 */
	@Column(name = "STATUS")
	private Integer status;

	@Column(name = "ARQUIVO")
	private String arquivo;

	@Column(name = "ERRO")
	private String erro;

	@Column(name = "CCO")
	private String cco;

	@Column(name = "SITUACAO")
	private String situacao;

	/**
	 * Only a setter exists, so the update date is written for persistence but cannot be read
	 * through this class.
	 */
	@Column(name = "DATAATUALIZACAO")
	private Date dataAtualizacao;

	@Column(name = "CPF")
	private String cpf;

	@Column(name = "DN")
	private String dn;

	@Column(name = "PISPASEP")
	private String pisPasep;

	@Column(name = "CNS")
	private String cns;

	@Column(name = "NOME")
	private String nome;

	/**
	 * Sex is kept as an Integer code with no range check.
	 */
	@Column(name = "SEXO")
	private Integer sexo;

	@Column(name = "DATANASCIMENTO")
	private Date dataNascimento;

	@Column(name = "NOMEMAE")
	private String nomeMae;

	@Column(name = "LOGRADOURO")
	private String logradouro;

	/**
	 * Kept as text, unlike cep and codigoMunicipio, and write-only from Java because no getter is
	 * declared.
	 */
	@Column(name = "NUMERO")
	private String numero;

	@Column(name = "COMPLEMENTO")
	private String complemento;

	@Column(name = "BAIRRO")
	private String bairro;

	/**
	 * The municipality code is an Integer, while codigoMunicipioResidencia below is a String;
	 * SibTransferenciaConferencia stores both as Integer, so copying the residence code between
	 * the entities needs a conversion.
	 */
	@Column(name = "CODIGOMUNICIPIO")
	private Integer codigoMunicipio;

	/**
	 * Has a setter but no getter, so its value only reaches the database.
	 */
	@Column(name = "CODIGOMUNICIPIORESIDENCIA")
	private String codigoMunicipioResidencia;

	@Column(name = "CEP")
	private Integer cep;

	@Column(name = "TIPOENDERECO")
	private String tipoEndereco;

	/**
	 * Integer flag for residence abroad; nothing here restricts it to particular values.
	 */
	@Column(name = "RESIDEEXTERIOR")
	private Integer resideExterior;

	@Column(name = "CODIGOBENEFICIARIO")
	private String codigoBeneficiario;

	@Column(name = "RELACAODEPENDENCIA")
	private Integer relacaoDependencia;

	/**
	 * The holder's CCO has a setter only, so it cannot be read back through this class.
	 */
	@Column(name = "CCOBENEFICIARIOTITULAR")
	private String ccoBeneficiarioTitular;

	@Column(name = "DATACONTRATACAO")
	private Date dataContratacao;

	/**
	 * The reactivation and cancelation dates both have setters only; neither can be read through
	 * this class.
	 */
	@Column(name = "DATAREATIVACAO")
	private Date dataReativacao;

	@Column(name = "DATACANCELAMENTO")
	private Date dataCancelamento;

	/**
	 * Text here, while InsuranceUserCancelation and SibTransferenciaConferencia keep the
	 * cancelation reason as an Integer, so moving it between them needs a conversion.
	 */
	@Column(name = "MOTIVOCANCELAMENTO")
	private String motivoCancelamento;

	@Column(name = "NUMEROPLANOANS")
	private String numeroPlanoANS;

	@Column(name = "NUMEROPLANOPORTABILIDADE")
	private String numeroPlanoPortabilidade;

	@Column(name = "NUMEROPLANOOPERADORA")
	private String numeroPlanoOperadora;

	/**
	 * The partial temporary coverage and excluded-item indicators are Integers with no allowed
	 * values enforced here.
	 */
	@Column(name = "COBERTURAPARCIALTEMP")
	private Integer coberturaParcialTemp;

	@Column(name = "ITEMEXCLUIDOCOBERTURA")
	private Integer itemExcluidoCobertura;

	/**
	 * The CNPJ and CEI of the contracting company are kept as text, so leading zeros and other
	 * formatting stay as given.
	 */
	@Column(name = "CNPJEMPCONTRATANTE")
	private String cnpjEmpContratante;

	@Column(name = "CEIEMPRESACONTRAT")
	private String ceiEmpresaContrat;

	/**
	 * periodo and periodoMovimentacao exist only in this entity, not in
	 * SibTransferenciaConferencia; both are plain Integers with no format check.
	 */
	@Column(name = "PERIODO")
	private Integer periodo;

	@Column(name = "PERIODOMOVIMENTACAO")
	private Integer periodoMovimentacao;

	/**
	 * Like the other Date fields, it is stored by reference, so changing the passed Date after
	 * setting it changes this field too.
	 */
	@Column(name = "DATAIMPORTACAO")
	private Date dataImportacao;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getArquivo() {
		return arquivo;
	}

	public void setArquivo(String arquivo) {
		this.arquivo = arquivo;
	}

	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public String getCco() {
		return cco;
	}

	public void setCco(String cco) {
		this.cco = cco;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public void setDataAtualizacao(Date dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getPisPasep() {
		return pisPasep;
	}

	public void setPisPasep(String pisPasep) {
		this.pisPasep = pisPasep;
	}

	public String getCns() {
		return cns;
	}

	public void setCns(String cns) {
		this.cns = cns;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getSexo() {
		return sexo;
	}

	public void setSexo(Integer sexo) {
		this.sexo = sexo;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public String getNomeMae() {
		return nomeMae;
	}

	public void setNomeMae(String nomeMae) {
		this.nomeMae = nomeMae;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public Integer getCodigoMunicipio() {
		return codigoMunicipio;
	}

	public void setCodigoMunicipio(Integer codigoMunicipio) {
		this.codigoMunicipio = codigoMunicipio;
	}

	public void setCodigoMunicipioResidencia(String codigoMunicipioResidencia) {
		this.codigoMunicipioResidencia = codigoMunicipioResidencia;
	}

	public Integer getCep() {
		return cep;
	}

	public void setCep(Integer cep) {
		this.cep = cep;
	}

	public String getTipoEndereco() {
		return tipoEndereco;
	}

	public void setTipoEndereco(String tipoEndereco) {
		this.tipoEndereco = tipoEndereco;
	}

	public Integer getResideExterior() {
		return resideExterior;
	}

	public void setResideExterior(Integer resideExterior) {
		this.resideExterior = resideExterior;
	}

	public String getCodigoBeneficiario() {
		return codigoBeneficiario;
	}

	public void setCodigoBeneficiario(String codigoBeneficiario) {
		this.codigoBeneficiario = codigoBeneficiario;
	}

	public Integer getRelacaoDependencia() {
		return relacaoDependencia;
	}

	public void setRelacaoDependencia(Integer relacaoDependencia) {
		this.relacaoDependencia = relacaoDependencia;
	}

	public void setCcoBeneficiarioTitular(String ccoBeneficiarioTitular) {
		this.ccoBeneficiarioTitular = ccoBeneficiarioTitular;
	}

	public Date getDataContratacao() {
		return dataContratacao;
	}

	public void setDataContratacao(Date dataContratacao) {
		this.dataContratacao = dataContratacao;
	}

	public void setDataReativacao(Date dataReativacao) {
		this.dataReativacao = dataReativacao;
	}

	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}

	public String getMotivoCancelamento() {
		return motivoCancelamento;
	}

	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}

	public String getNumeroPlanoANS() {
		return numeroPlanoANS;
	}

	public void setNumeroPlanoANS(String numeroPlanoANS) {
		this.numeroPlanoANS = numeroPlanoANS;
	}

	public String getNumeroPlanoPortabilidade() {
		return numeroPlanoPortabilidade;
	}

	public void setNumeroPlanoPortabilidade(String numeroPlanoPortabilidade) {
		this.numeroPlanoPortabilidade = numeroPlanoPortabilidade;
	}

	public String getNumeroPlanoOperadora() {
		return numeroPlanoOperadora;
	}

	public void setNumeroPlanoOperadora(String numeroPlanoOperadora) {
		this.numeroPlanoOperadora = numeroPlanoOperadora;
	}

	public Integer getCoberturaParcialTemp() {
		return coberturaParcialTemp;
	}

	public void setCoberturaParcialTemp(Integer coberturaParcialTemp) {
		this.coberturaParcialTemp = coberturaParcialTemp;
	}

	public Integer getItemExcluidoCobertura() {
		return itemExcluidoCobertura;
	}

	public void setItemExcluidoCobertura(Integer itemExcluidoCobertura) {
		this.itemExcluidoCobertura = itemExcluidoCobertura;
	}

	public String getCnpjEmpContratante() {
		return cnpjEmpContratante;
	}

	public void setCnpjEmpContratante(String cnpjEmpContratante) {
		this.cnpjEmpContratante = cnpjEmpContratante;
	}

	public String getCeiEmpresaContrat() {
		return ceiEmpresaContrat;
	}

	public void setCeiEmpresaContrat(String ceiEmpresaContrat) {
		this.ceiEmpresaContrat = ceiEmpresaContrat;
	}

	public Integer getPeriodo() {
		return periodo;
	}

	public void setPeriodo(Integer periodo) {
		this.periodo = periodo;
	}

	public Integer getPeriodoMovimentacao() {
		return periodoMovimentacao;
	}

	public void setPeriodoMovimentacao(Integer periodoMovimentacao) {
		this.periodoMovimentacao = periodoMovimentacao;
	}

	public Date getDataImportacao() {
		return dataImportacao;
	}

	public void setDataImportacao(Date dataImportacao) {
		this.dataImportacao = dataImportacao;
	}
}
