package com.welmeren.saude.sib.mdb;

/**
 * [CONTEXTO] Saúde Web - SIB
 *
 * [DESCRICAO] Classe utilizada para controlar o RowId de cada beneficiário importado a cada Lote.
 *
 * [OBJETIVO] Conter os métodos para controle do RowId.
 *
 */
public class RowIdController {

	/**
	 * Shared static value for every user of the class; it starts at "0".
	 */
	public static String rowid = "0"; //String para guardar a informação do último RowId já carregado
	
}
