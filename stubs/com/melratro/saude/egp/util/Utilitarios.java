// Stand-in for the maker's foundation libraries (com.melratro), which can't be had: only what this
// module calls.
package com.melratro.saude.egp.util;

import org.apache.log4j.Logger;

public class Utilitarios {

	/**
	 * Writes the event to the log4j category of its origin: STERRO as an error, STGERAL as info.
	 */
	public static void loga_eventos(String origem, String mensagem, StNivelLog nivel) {
		if (nivel == StNivelLog.STERRO) {
			Logger.getLogger(origem).error(mensagem);
		} else {
			Logger.getLogger(origem).info(mensagem);
		}
	}
}
