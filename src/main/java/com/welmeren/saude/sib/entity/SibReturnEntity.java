/*
 * Holds one register read from a return file: its identifiers, movement type, a situation code and
 * the per-field errors.
 */
package com.welmeren.saude.sib.entity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One register of an ANS return file, included or rejected; a rejected one carries its field
 * errors in motivoErro.
 */
public class SibReturnEntity {

	/**
	 * These are the values for situacaoRegistro; that field is a primitive int that defaults to 0,
	 * which matches neither constant until it is set.
	 */
	public static final int INCLUIDO = 1;
	public static final int REJEITADO = 2;

	private String cco;
	private String codigoBeneficiario;
	private String nomeBeneficiario;
	private String tipoMovimento;
	private int situacaoRegistro;
	/**
	 * Starts empty and has no setter, so callers add field errors through getMotivoErro, which
	 * returns this same collection; it is never null.
	 */
	private Collection<SibReturnErrorField> motivoErro = new ArrayList<SibReturnErrorField>();

	public String getCco() {
		return cco;
	}
	public void setCco(String cco) {
		this.cco = cco;
	}
	public String getCodigoBeneficiario() {
		return codigoBeneficiario;
	}
	public void setCodigoBeneficiario(String codigoBeneficiario) {
		this.codigoBeneficiario = codigoBeneficiario;
	}
	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}
	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}
	public String getTipoMovimento() {
		return tipoMovimento;
	}
	public void setTipoMovimento(String tipoMovimento) {
		this.tipoMovimento = tipoMovimento;
	}
	public int getSituacaoRegistro() {
		return situacaoRegistro;
	}
	public void setSituacaoRegistro(int situacaoRegistro) {
		this.situacaoRegistro = situacaoRegistro;
	}
	public Collection<SibReturnErrorField> getMotivoErro() {
		return motivoErro;
	}
}
