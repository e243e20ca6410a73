// Stand-in for the maker's utility library (com.melratro.common.util), which can't be had: only
// what this module calls.
package com.melratro.common.util;

/**
 * Failure of a utility of the library.
 */
public class UtilityException extends Exception {

	private static final long serialVersionUID = 1L;

	public UtilityException(String message, Throwable cause) {
		super(message, cause);
	}
}
