// Stand-in for the maker's foundation libraries (com.melratro), which can't be had: only what this
// module calls.
package com.melratro.properties;

/**
 * A foundation setting is missing.
 */
public class FoundationPropertiesException extends Exception {

	private static final long serialVersionUID = 1L;

	public FoundationPropertiesException(String message) {
		super(message);
	}
}
