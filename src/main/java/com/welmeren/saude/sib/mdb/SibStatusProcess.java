package com.welmeren.saude.sib.mdb;

import java.util.TreeMap;

/**
 * [CONTEXTO] Saúde Web - SIB
 * 
 * [DESCRICAO] Classe ser usada para guardar o status do processamento do
 * arquivo. É uma estrutura estática que contém todos os processos do sistema
 * 
 * [OBJETIVO] Não controlar complexas interações entre classes E
 * Vários processos podem estar utilizando esta lista e uma alteração
 * sincronizada garente que não haverá problemas de consistência de dados
 * 
 * 
 */
public class SibStatusProcess {
	/**
	 * Maps a period key such as "2024/03" to the ZIP file that holds it, so there is at most one
	 * process per period.
	 */
	public static TreeMap<String, String> processList = null;
	public static TreeMap<String, Integer> controlNumbers = null;

	static {
		if (SibStatusProcess.processList == null) {
			SibStatusProcess.processList = new TreeMap<String, String>();
		}
		if (SibStatusProcess.controlNumbers == null) {
			SibStatusProcess.controlNumbers = new TreeMap<String, Integer>();
		}
	}

	// Adiciona um novo número de controle na lista
	public static synchronized void addControlNumber(String period, Integer controlNumber) {
		// Synchronized like addProcess and removeProcess; it overwrites any number already stored
		// for the period.
		SibStatusProcess.controlNumbers.put(period, controlNumber);
	}
	
	// Adiciona um novo processo na lista
	public static synchronized boolean addProcess(String zipFileName) {
		// put always replaces the entry, so it returns false when the period was already in use,
		// yet the new name has still taken its place.
		String rtn = SibStatusProcess.processList.put(SibStatusProcess.getPeriod(zipFileName), zipFileName);
		if (rtn == null) {
			return true;
		} else {
			return false;
		}
	}

	// Remove um processo da lista
	public static synchronized boolean removeProcess(String zipFileName) {
		String rtn = SibStatusProcess.processList.remove(SibStatusProcess.getPeriod(zipFileName));
		if (rtn != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs at least 9 characters, otherwise substring throws. E.g. "SIB202403xx.zip" gives
	 * "2024/03".
	 */
	private static String getPeriod(String zipFileName) {
		// Extrai o periodo do nome do arquivo ZIP: os quatro caracteres apos o prefixo
		// de tres letras e os dois seguintes, separados por "/"
		return zipFileName.substring(3, 7) + "/" + zipFileName.substring(7, 9);
	}
}
