/*
 * Describes one rejected field: its code, description and value, plus every error reported for it.
 */
package com.welmeren.saude.sib.entity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A field of a rejected register and the errors the ANS found in it.
 */
public class SibReturnErrorField {

	private String codigoCampo;
	private String descricaoCampo;
	private String valorCampo;
	/**
	 * Starts as an empty list with no setter; getErro returns this same list, so errors are added
	 * to it directly and it is never null.
	 */
	private Collection<SibReturnErrorDescription> erro = new ArrayList<SibReturnErrorDescription>();

	public String getCodigoCampo() {
		return codigoCampo;
	}
	public void setCodigoCampo(String codigoCampo) {
		this.codigoCampo = codigoCampo;
	}
	public String getDescricaoCampo() {
		return descricaoCampo;
	}
	public void setDescricaoCampo(String descricaoCampo) {
		this.descricaoCampo = descricaoCampo;
	}
	public String getValorCampo() {
		return valorCampo;
	}
	public void setValorCampo(String valorCampo) {
		this.valorCampo = valorCampo;
	}
	public Collection<SibReturnErrorDescription> getErro() {
		return erro;
	}
}
