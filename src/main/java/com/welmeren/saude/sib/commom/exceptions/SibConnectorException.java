package com.welmeren.saude.sib.commom.exceptions;

/**
 * Falha de um conector SIB (UNICOO ou GPS) ou da montagem das mensagens.
 */
public class SibConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public SibConnectorException(String message) {
		super(message);
	}

	public SibConnectorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * With only a cause, the message becomes cause.toString(), or null when the cause is null.
	 */
	public SibConnectorException(Throwable cause) {
		super(cause);
	}
}
