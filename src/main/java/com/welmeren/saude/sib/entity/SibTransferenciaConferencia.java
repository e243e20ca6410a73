/*
 * Maps one row of SIB_TRANSFERENCIA_CONFERENCIA through JPA with the same beneficiary, address and
 * plan columns as SibConferencia, plus situacaotransferencia and a link number, and without the
 * period and import-date columns. The field placement of @Id makes the provider use field access,
 * so the annotated fields alone define what is stored. The key is drawn from the shared ID_GEN
 * table on its own row, and callers fill the other fields through setters before persisting. Many
 * columns, including the link, the file name and the error, have setters only and cannot be read
 * back through this class.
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
 * Entidade "SibTransferenciaConferencia", correspondente a tabela "SIB_TRANSFERENCIA_CONFERENCIA":
 * um beneficiário de um arquivo de transferência, ligado ao seu SibTransferenciaTab por
 * SEQTRANSFERENCIA.
 */
@Entity
@TableGenerator(name = "SIB_TRANSFERENCIA_CONFERENCIA_SEQ", 
                table = "ID_GEN", 
                pkColumnName = "SEQ_NAME", 
                valueColumnName = "SEQ_COUNT", 
                pkColumnValue = "SIB_TRANSFERENCIA_CONFERENCIA_ID", 
                allocationSize = 1)
@Table(name = "SIB_TRANSFERENCIA_CONFERENCIA")
public class SibTransferenciaConferencia implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned on persist from the SIB_TRANSFERENCIA_CONFERENCIA_ID row of ID_GEN; that row is
	 * separate from the one SibConferencia uses, so the two keys count independently, and
	 * allocationSize 1 fetches one value per insert. No accessor exists for it.
	 */
	@Id()
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "SIB_TRANSFERENCIA_CONFERENCIA_SEQ")
	@Column(name = "NRSEQUENCIAL")
	private Integer nrsequencial;

	/**
	 * A plain Integer column, not a JPA relationship, so nothing here checks that the referenced
	 * transfer exists; it has a setter only.
	 */
	@Column(name = "SEQTRANSFERENCIA")
	private Integer seqTransferencia;

	@Column(name = "NOMEARQUIVO")
	private String nomearquivo;

	/**
	 * Wrapper type, so the status is null on a new instance; any code set here is stored
	 * unchecked.
	 */
	@Column(name = "STATUS")
	private Integer status;

	@Column(name = "ERRO")
	private String erro;

	@Column(name = "CCO")
	private String cco;

	/**
	 * situacao and situacaotransferencia are separate text columns; setting one does not change
	 * the other.
	 */
	@Column(name = "SITUACAO")
	private String situacao;

	@Column(name = "SITUACAOTRANSFERENCIA")
	private String situacaotransferencia;

	/**
	 * The setter keeps the caller's Date object, so later changes to that Date show up here; the
	 * same holds for every Date field.
	 */
	@Column(name = "DATAATUALIZACAO")
	private Date dataatualizacao;

	@Column(name = "CPF")
	private String cpf;

	/**
	 * dn, pispasep and cns have setters only, so they are written for persistence but cannot be
	 * read through this class.
	 */
	@Column(name = "DN")
	private String dn;

	@Column(name = "PISPASEP")
	private String pispasep;

	@Column(name = "CNS")
	private String cns;

	@Column(name = "NOME")
	private String nome;

	@Column(name = "SEXO")
	private Integer sexo;

	@Column(name = "DATANASCIMENTO")
	private Date datanascimento;

	@Column(name = "NOMEMAE")
	private String nomemae;

	@Column(name = "LOGRADOURO")
	private String logradouro;

	@Column(name = "NUMERO")
	private String numero;

	/**
	 * Setter only, like codigomunicipio, codigomunicipioresidencia and tipoendereco below.
	 */
	@Column(name = "COMPLEMENTO")
	private String complemento;

	@Column(name = "BAIRRO")
	private String bairro;

	@Column(name = "CODIGOMUNICIPIO")
	private Integer codigomunicipio;

	/**
	 * Integer here, while SibConferencia keeps the residence municipality code as a String, so
	 * copying between the two needs a conversion, for example parsing "123" into 123.
	 */
	@Column(name = "CODIGOMUNICIPIORESIDENCIA")
	private Integer codigomunicipioresidencia;

	@Column(name = "CEP")
	private Integer cep;

	@Column(name = "TIPOENDERECO")
	private String tipoendereco;

	@Column(name = "RESIDEEXTERIOR")
	private Integer resideexterior;

	@Column(name = "CODIGOBENEFICIARIO")
	private String codigobeneficiario;

	@Column(name = "RELACAODEPENDENCIA")
	private Integer relacaodependencia;

	/**
	 * The holder's CCO, the reactivation and cancelation dates, and the cancelation reason all
	 * have setters only.
	 */
	@Column(name = "CCOBENEFICIARIOTITULAR")
	private String ccobeneficiariotitular;

	@Column(name = "DATACONTRATACAO")
	private Date datacontratacao;

	@Column(name = "DATAREATIVACAO")
	private Date datareativacao;

	@Column(name = "DATACANCELAMENTO")
	private Date datacancelamento;

	/**
	 * Integer, matching InsuranceUserCancelation's cancelationReason; SibConferencia stores the
	 * reason as text.
	 */
	@Column(name = "MOTIVOCANCELAMENTO")
	private Integer motivocancelamento;

	@Column(name = "NUMEROPLANOANS")
	private String numeroplanoans;

	/**
	 * The portability and operator plan numbers have setters only; numeroplanoans has both
	 * accessors.
	 */
	@Column(name = "NUMEROPLANOPORTABILIDADE")
	private String numeroplanoportabilidade;

	@Column(name = "NUMEROPLANOOPERADORA")
	private String numeroplanooperadora;

	/**
	 * The coverage indicators are Integers with no allowed values enforced here.
	 */
	@Column(name = "COBERTURAPARCIALTEMP")
	private Integer coberturaparcialtemp;

	@Column(name = "ITEMEXCLUIDOCOBERTURA")
	private Integer itemexcluidocobertura;

	/**
	 * The company CNPJ and CEI are strings, so any leading zeros are kept as given.
	 */
	@Column(name = "CNPJEMPCONTRATANTE")
	private String cnpjempcontratante;

	@Column(name = "CEIEMPRESACONTRAT")
	private String ceiempresacontrat;

	/**
	 * Under field access, accessors take no part in mapping, so logic added here does not change
	 * stored values.
	 */
	public void setSeqTransferencia(Integer seqTransferencia) {
		this.seqTransferencia = seqTransferencia;
	}

	public void setNomearquivo(String nomearquivo) {
		this.nomearquivo = nomearquivo;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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

	public String getSituacaotransferencia() {
		return situacaotransferencia;
	}

	public void setSituacaotransferencia(String situacaotransferencia) {
		this.situacaotransferencia = situacaotransferencia;
	}

	public Date getDataatualizacao() {
		return dataatualizacao;
	}

	public void setDataatualizacao(Date dataatualizacao) {
		this.dataatualizacao = dataatualizacao;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public void setPispasep(String pispasep) {
		this.pispasep = pispasep;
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

	public Date getDatanascimento() {
		return datanascimento;
	}

	public void setDatanascimento(Date datanascimento) {
		this.datanascimento = datanascimento;
	}

	public String getNomemae() {
		return nomemae;
	}

	public void setNomemae(String nomemae) {
		this.nomemae = nomemae;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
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

	public void setCodigomunicipio(Integer codigomunicipio) {
		this.codigomunicipio = codigomunicipio;
	}

	public void setCodigomunicipioresidencia(Integer codigomunicipioresidencia) {
		this.codigomunicipioresidencia = codigomunicipioresidencia;
	}

	public Integer getCep() {
		return cep;
	}

	public void setCep(Integer cep) {
		this.cep = cep;
	}

	public void setTipoendereco(String tipoendereco) {
		this.tipoendereco = tipoendereco;
	}

	public Integer getResideexterior() {
		return resideexterior;
	}

	public void setResideexterior(Integer resideexterior) {
		this.resideexterior = resideexterior;
	}

	/**
	 * The text is kept as given; unlike SibUtils.formatField, no trimming or padding happens here.
	 */
	public String getCodigobeneficiario() {
		return codigobeneficiario;
	}

	public void setCodigobeneficiario(String codigobeneficiario) {
		this.codigobeneficiario = codigobeneficiario;
	}

	public Integer getRelacaodependencia() {
		return relacaodependencia;
	}

	public void setRelacaodependencia(Integer relacaodependencia) {
		this.relacaodependencia = relacaodependencia;
	}

	public void setCcobeneficiariotitular(String ccobeneficiariotitular) {
		this.ccobeneficiariotitular = ccobeneficiariotitular;
	}

	public Date getDatacontratacao() {
		return datacontratacao;
	}

	public void setDatacontratacao(Date datacontratacao) {
		this.datacontratacao = datacontratacao;
	}

	public void setDatareativacao(Date datareativacao) {
		this.datareativacao = datareativacao;
	}

	public void setDatacancelamento(Date datacancelamento) {
		this.datacancelamento = datacancelamento;
	}

	public void setMotivocancelamento(Integer motivocancelamento) {
		this.motivocancelamento = motivocancelamento;
	}

	public String getNumeroplanoans() {
		return numeroplanoans;
	}

	public void setNumeroplanoans(String numeroplanoans) {
		this.numeroplanoans = numeroplanoans;
	}

	public void setNumeroplanoportabilidade(String numeroplanoportabilidade) {
		this.numeroplanoportabilidade = numeroplanoportabilidade;
	}

	public void setNumeroplanooperadora(String numeroplanooperadora) {
		this.numeroplanooperadora = numeroplanooperadora;
	}

	public Integer getCoberturaparcialtemp() {
		return coberturaparcialtemp;
	}

	public void setCoberturaparcialtemp(Integer coberturaparcialtemp) {
		this.coberturaparcialtemp = coberturaparcialtemp;
	}

	public Integer getItemexcluidocobertura() {
		return itemexcluidocobertura;
	}

	public void setItemexcluidocobertura(Integer itemexcluidocobertura) {
		this.itemexcluidocobertura = itemexcluidocobertura;
	}

	public String getCnpjempcontratante() {
		return cnpjempcontratante;
	}

	public void setCnpjempcontratante(String cnpjempcontratante) {
		this.cnpjempcontratante = cnpjempcontratante;
	}

	public String getCeiempresacontrat() {
		return ceiempresacontrat;
	}

	public void setCeiempresacontrat(String ceiempresacontrat) {
		this.ceiempresacontrat = ceiempresacontrat;
	}
}
