package com.welmeren.saude.sib.foundation;

import com.welmeren.saude.sib.entity.SibBatch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lote gerado pelo ERP com os seus movimentos, agrupados em Lists por chave.
 */
public class SibBatchGenerated extends SibBatch {

	private static final long serialVersionUID = 1L;

	/**
	 * A LinkedHashMap keeps insertion order, so iterating messages follows the order in which keys
	 * were added.
	 */
	private Map<String, Lists> messages = new LinkedHashMap<String, Lists>();

	public Map<String, Lists> getMessages() {
		return messages;
	}
}
