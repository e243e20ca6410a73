// Stand-in for the ANS TISS/SIB components (br.gov.ans), which can't be had here: only what this
// module calls.
package br.gov.ans.sibxml.validador.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * The content hash of a SIB file, as the epilogue carries it: the MD5, in hex, of the text of all
 * its fields in document order (no tags, no indentation), leaving out the epilogue itself.
 */
public class XMLHash {

	public static String getContentHashMD5(File file) throws XMLHashException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		StringBuilder text = new StringBuilder();
		try (InputStream in = new FileInputStream(file)) {
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			int epilogue = 0;
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT && (epilogue > 0 || reader.getLocalName().equals("epilogo"))) {
					epilogue++;
				} else if (event == XMLStreamConstants.END_ELEMENT && epilogue > 0) {
					epilogue--;
				} else if (event == XMLStreamConstants.CHARACTERS && epilogue == 0 && !reader.isWhiteSpace()) {
					text.append(reader.getText());
				}
			}
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("ISO-8859-1"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new XMLHashException("Erro ao calcular o hash do arquivo " + file.getName(), e);
		}
	}
}
