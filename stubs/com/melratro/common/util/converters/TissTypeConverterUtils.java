// Stand-in for the maker's utility library (com.melratro.common.util), which can't be had: only
// what this module calls.
package com.melratro.common.util.converters;

import java.util.Calendar;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Conversions between Java dates and the XML date types of the TISS/SIB messages.
 */
public class TissTypeConverterUtils {

	/**
	 * The day of the date as an xs:date without time zone. A null date gives null when the field
	 * is optional, and IllegalArgumentException when it is required.
	 */
	public static XMLGregorianCalendar asDate(Date date, boolean optional) {
		if (date == null) {
			if (optional) {
				return null;
			}
			throw new IllegalArgumentException("Data obrigatória não informada.");
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return factory().newXMLGregorianCalendarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), DatatypeConstants.FIELD_UNDEFINED);
	}

	/**
	 * The moment as an xs:dateTime to the second, without time zone.
	 */
	public XMLGregorianCalendar getAsFullDate(Calendar cal) {
		return factory().newXMLGregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND), DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
	}

	private static DatatypeFactory factory() {
		try {
			return DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
