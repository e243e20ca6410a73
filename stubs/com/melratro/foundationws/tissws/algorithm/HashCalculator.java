// Stand-in for the maker's foundation libraries (com.melratro), which can't be had: only what this
// module calls.
package com.melratro.foundationws.tissws.algorithm;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.util.JAXBSource;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Hash of a TISS/SIB message: the MD5, in hex, of the text of all its fields in document order
 * (no tags, no indentation), leaving out the epilogue that carries the hash itself.
 */
public class HashCalculator {

	private static final String TEXT_ONLY = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:output method='text' encoding='ISO-8859-1'/><xsl:strip-space elements='*'/>"
			+ "<xsl:template match=\"*[local-name()='epilogo']\"/></xsl:stylesheet>";

	/**
	 * The JDK's own XSLT processor, used instead of whatever the server puts first on the classpath.
	 */
	public static String getAlternativeTransformerFactoryName() {
		return "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";
	}

	public static String calculateHash(Object message, String transformerFactoryName) throws Exception {
		Transformer transformer = TransformerFactory.newInstance(transformerFactoryName, null)
				.newTransformer(new StreamSource(new StringReader(TEXT_ONLY)));
		StringWriter text = new StringWriter();
		transformer.transform(new JAXBSource(JAXBContext.newInstance(message.getClass()), message), new StreamResult(text));
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("ISO-8859-1"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
