package com.welmeren.saude.sib.entity;

/**
 * One error code and message of a rejected field.
 */
public class SibReturnErrorDescription {

	/**
	 * Kept as text, so a code with leading zeros keeps them.
	 */
	private String codigoErro;
	private String mensagemErro;

	public String getCodigoErro() {
		return codigoErro;
	}
	public void setCodigoErro(String codigoErro) {
		this.codigoErro = codigoErro;
	}
	public String getMensagemErro() {
		return mensagemErro;
	}
	public void setMensagemErro(String mensagemErro) {
		this.mensagemErro = mensagemErro;
	}
}
