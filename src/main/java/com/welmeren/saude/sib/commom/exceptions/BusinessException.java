package com.welmeren.saude.sib.commom.exceptions;

/**
 * Coletor único das inconsistências de negócio encontradas durante um processamento do SIB. A
 * instância é compartilhada (getImpl): quem processa limpa com clearErrors, e os MDBs e relatórios
 * leem o texto acumulado com getErrorMessage.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Created when the class loads, so every getImpl caller shares this one instance and its
	 * accumulated text.
	 */
	private static final BusinessException impl = new BusinessException();

	/**
	 * Starts empty rather than null, and clearErrors puts it back to that same state.
	 */
	private String errorMessage = "";

	public static BusinessException getImpl() {
		return impl;
	}

	public synchronized void clearErrors() {
		errorMessage = "";
	}

	public synchronized String getErrorMessage() {
		return errorMessage;
	}

	public synchronized void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
