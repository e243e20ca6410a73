package com.welmeren.saude.sib.conference;

/**
 * Contadores e indicador compartilhados pelo processamento do arquivo de conferência em curso; o
 * timer os lê para o resumo e os zera ao terminar cada arquivo.
 */
public class ConferenceStaticCount {

	/**
	 * Static, so there is one set of counts per class loader, and every access goes through the
	 * class lock.
	 */
	private static int diverCount = 0;
	private static int errorCount = 0;
	// Indica se os dados cadastrais devem ser corrigidos no ERP
	private static Boolean update = Boolean.FALSE;

	public static synchronized int getDiverCount() {
		return diverCount;
	}

	public static synchronized int getErrorCount() {
		return errorCount;
	}

	public static synchronized Boolean getUpdate() {
		return update;
	}

	public static synchronized void setUpdate(Boolean update) {
		ConferenceStaticCount.update = update;
	}

	/**
	 * Leaves update untouched; only the two counters go back to zero.
	 */
	public static synchronized void cleanConferenceCounts() {
		diverCount = 0;
		errorCount = 0;
	}
}
