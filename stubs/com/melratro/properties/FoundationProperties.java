// Stand-in for the maker's foundation libraries (com.melratro), which can't be had: only what this
// module calls.
package com.melratro.properties;

import com.melratro.properties.enumerations.FoundationPropertiesEnum;

/**
 * Foundation settings, read from the system properties of the server.
 */
public class FoundationProperties {

	public static String getProperty(FoundationPropertiesEnum property) throws FoundationPropertiesException {
		String value = System.getProperty(property.getKey());
		if (value == null) {
			throw new FoundationPropertiesException("A propriedade " + property.getKey() + " não foi configurada.");
		}
		return value;
	}
}
