// Stand-in for the ANS TISS/SIB components (br.gov.ans), which can't be had here: only what this
// module calls.
package br.gov.ans.sibxml.validador.xml;

/**
 * The hash of a SIB file could not be computed.
 */
public class XMLHashException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLHashException(String message, Throwable cause) {
		super(message, cause);
	}
}
