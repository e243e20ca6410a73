package com.welmeren.saude.sib.commom;

/**
 * Versões do padrão da mensagem SIB que o módulo sabe gerar.
 */
public enum SibMessageVersion {

	Version_1_1("1.1");

	private String versionString;

	/**
	 * Set once by the constructor and returned as given, for example "1.1" for Version_1_1.
	 */
	private SibMessageVersion(String versionString) {
		this.versionString = versionString;
	}

	/**
	 * Texto gravado em versaoPadrao no cabeçalho da mensagem.
	 */
	public String getVersionString() {
		return versionString;
	}
}
