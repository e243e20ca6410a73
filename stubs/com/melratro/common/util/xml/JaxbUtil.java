// Stand-in for the maker's utility library (com.melratro.common.util), which can't be had: only
// what this module calls.
package com.melratro.common.util.xml;

import com.melratro.common.util.UtilityException;

import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class JaxbUtil {

	/**
	 * Writes the object as indented XML that declares the given encoding, and returns the same
	 * writer.
	 */
	public static Writer marshal(Object object, Writer writer, String encoding, Class<?>[] classes) throws UtilityException {
		try {
			Marshaller marshaller = JAXBContext.newInstance(classes).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(object, writer);
			return writer;
		} catch (JAXBException e) {
			throw new UtilityException("Erro ao gerar o XML de " + object.getClass().getName(), e);
		}
	}
}
