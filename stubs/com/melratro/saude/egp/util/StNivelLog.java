// Stand-in for the maker's foundation libraries (com.melratro), which can't be had: only what this
// module calls.
package com.melratro.saude.egp.util;

/**
 * Level of an event written by Utilitarios.loga_eventos.
 */
public enum StNivelLog {
	STGERAL, STERRO
}
