/*
 * Maps one row of SIB_TRANSFERENCIA_TAB, holding two operator codes (cedente and adquirente),
 * process and transfer dates, periods, import date and source file name. The key nrsequencial is
 * assigned by JPA from a counter row in the ID_GEN table, while id is a separate column set only
 * through its setter. Equality and hashing use the key alone, so identity follows the stored row
 * once a key exists.
 */
package com.welmeren.saude.sib.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Entidade "SibTransferenciaTab", correspondente a tabela "SIB_TRANSFERENCIA_TAB".
 */
@Entity
@TableGenerator(name = "SIB_TRANSFERENCIA_TAB_SEQ", 
                table = "ID_GEN", 
                pkColumnName = "SEQ_NAME", 
                valueColumnName = "SEQ_COUNT", 
                pkColumnValue = "SIB_TRANSFERENCIA_TAB_ID", 
                allocationSize = 1)
@Table(name = "SIB_TRANSFERENCIA_TAB")
public class SibTransferenciaTab implements Serializable {
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * The provider reads and bumps SEQ_COUNT in the ID_GEN row keyed SIB_TRANSFERENCIA_TAB_ID;
	 * with allocationSize 1 each new row consumes exactly one counter value, without preallocating
	 * a block.
	 */
	@Id()
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "SIB_TRANSFERENCIA_TAB_SEQ")
    @Column(name = "NRSEQUENCIAL")
    private Integer nrsequencial;
    
    /**
     * Not the primary key and, unlike the other columns, not marked non-optional; no constructor
     * sets it.
     */
    @Column(name = "ID")
    private BigInteger id;
    
    /**
     * optional = false marks these basic fields as required, so the provider may reject a persist
     * while any of them is null.
     */
    @Column(name = "DATAEXECUCAOPROCESSO")
    @Basic(optional = false)
    private Date dataexecucaoprocesso;
    
    @Column(name = "DATAEFETIVATRANSFERENCIA")
    @Basic(optional = false)
    private Date dataefetivatransferencia;
    
    @Column(name = "OPERADORACEDENTE")
    @Basic(optional = false)
    private String operadoracedente;
    
    @Column(name = "OPERADORAADQUIRENTE")
    @Basic(optional = false)
    private String operadoraadquirente;
    
    /**
     * Primitive int, so an unset period is stored as 0 rather than null; the same holds for the
     * movement period.
     */
    @Column(name = "PERIODO")
    @Basic(optional = false)
    private int periodo;
    
    @Column(name = "PERIODOMOVIMENTACAO")
    @Basic(optional = false)
    private int periodomovimentacao;
    
    @Column(name = "DATAIMPORTACAO")
    @Basic(optional = false)
    private Date dataimportacao;
    
    @Column(name = "NOMEARQUIVO")
    @Basic(optional = false)
    private String nomearquivo;

    /**
     * No-argument constructor that JPA needs to instantiate rows when loading them.
     */
    public SibTransferenciaTab() {
    }

    /**
     * Builds an instance carrying only the key, with every required column still unset.
     */
    public SibTransferenciaTab(Integer nrsequencial) {
        this.nrsequencial = nrsequencial;
    }

    /**
     * Fills every required column but leaves id null.
     */
    public SibTransferenciaTab(Integer nrsequencial, Date dataexecucaoprocesso, Date dataefetivatransferencia, String operadoracedente, String operadoraadquirente, int periodo, int periodomovimentacao, Date dataimportacao, String nomearquivo) {
        this.nrsequencial = nrsequencial;
        this.dataexecucaoprocesso = dataexecucaoprocesso;
        this.dataefetivatransferencia = dataefetivatransferencia;
        this.operadoracedente = operadoracedente;
        this.operadoraadquirente = operadoraadquirente;
        this.periodo = periodo;
        this.periodomovimentacao = periodomovimentacao;
        this.dataimportacao = dataimportacao;
        this.nomearquivo = nomearquivo;
    }

    public Integer getNrsequencial() {
        return nrsequencial;
    }

    public void setNrsequencial(Integer nrsequencial) {
        this.nrsequencial = nrsequencial;
    }

    public BigInteger getId() {
        return id;
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    public Date getDataexecucaoprocesso() {
        return dataexecucaoprocesso;
    }

    public void setDataexecucaoprocesso(Date dataexecucaoprocesso) {
        this.dataexecucaoprocesso = dataexecucaoprocesso;
    }

    public Date getDataefetivatransferencia() {
        return dataefetivatransferencia;
    }

    public void setDataefetivatransferencia(Date dataefetivatransferencia) {
        this.dataefetivatransferencia = dataefetivatransferencia;
    }

    public String getOperadoracedente() {
        return operadoracedente;
    }

    public void setOperadoracedente(String operadoracedente) {
        this.operadoracedente = operadoracedente;
    }

    public String getOperadoraadquirente() {
        return operadoraadquirente;
    }

    public void setOperadoraadquirente(String operadoraadquirente) {
        this.operadoraadquirente = operadoraadquirente;
    }

    public int getPeriodo() {
        return periodo;
    }

    public void setPeriodo(int periodo) {
        this.periodo = periodo;
    }

    public int getPeriodomovimentacao() {
        return periodomovimentacao;
    }

    public void setPeriodomovimentacao(int periodomovimentacao) {
        this.periodomovimentacao = periodomovimentacao;
    }

    public Date getDataimportacao() {
        return dataimportacao;
    }

    public void setDataimportacao(Date dataimportacao) {
        this.dataimportacao = dataimportacao;
    }

    public String getNomearquivo() {
        return nomearquivo;
    }

    public void setNomearquivo(String nomearquivo) {
        this.nomearquivo = nomearquivo;
    }

    @Override
    public int hashCode() {
        // Hashes only nrsequencial; an unsaved instance with a null key hashes to 0, and its hash
        // changes once the provider assigns the key.
        int hash = 0;
        hash += (nrsequencial != null ? nrsequencial.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof SibTransferenciaTab)) {
            return false;
        }
        SibTransferenciaTab other = (SibTransferenciaTab) object;
        // Two instances are equal when both keys are null or both keys are equal, so two distinct
        // unsaved entities compare equal.
        if ((this.nrsequencial == null && other.nrsequencial != null) || (this.nrsequencial != null && !this.nrsequencial.equals(other.nrsequencial))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the key, so the other columns never appear in this text.
        return "src.SibTransferenciaTab[nrsequencial=" + nrsequencial + "]";
    }
    
}
