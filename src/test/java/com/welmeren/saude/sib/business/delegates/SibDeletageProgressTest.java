/*
 * Passes lists of conference beneficiaries to SibDeletageProgress.processConference and inspects
 * the records SibConnectorGPS keeps as sent. That list is shared across tests, so each test reads
 * only its own tail or compares sizes taken before the call.
 */
package com.welmeren.saude.sib.business.delegates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.melratro.ems.progress.ProgressBean;
import com.welmeren.connector.progress.appserver.connectors.sib.SibConnectorGPS;
import com.welmeren.connector.progress.appserver.progressdata.sib.ConferenceProgressData;
import com.welmeren.saude.sib.entity.SibConferencia;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * How SibDeletageProgress hands conference beneficiaries to the GPS AppServer.
 */
public class SibDeletageProgressTest {

	/**
	 * Builds a beneficiary with status 0 and DN 123; every other field comes from the caller, null
	 * meaning not set.
	 */
	private static SibConferencia conference(String cco, Integer sexo, String cns, String pisPasep, String tipoEndereco, Integer resideExterior,
			Integer cobertura, String planoANS) {
		SibConferencia conference = new SibConferencia();
		conference.setStatus(0);
		conference.setCco(cco);
		conference.setSexo(sexo);
		conference.setCns(cns);
		conference.setPisPasep(pisPasep);
		conference.setTipoEndereco(tipoEndereco);
		conference.setResideExterior(resideExterior);
		conference.setCoberturaParcialTemp(cobertura);
		conference.setNumeroPlanoANS(planoANS);
		conference.setDn("123");
		return conference;
	}

	@Test
	public void eachBeneficiaryIsMappedForTheAppServerAndMarkedSent() throws Exception {
		// The three rows cover trimmed, blank, null and filled values of each mapped field.
		List<SibConferencia> list = Arrays.asList(conference(" 12 ", 1, "  ", null, "2", 1, 1, null),
				conference(null, 3, "700", "55", null, null, null, "456"), conference("7", null, null, null, "1", 0, 0, null));

		new SibDeletageProgress().processConference(list, Boolean.FALSE);

		List<ProgressBean> sent = SibConnectorGPS.getConferences();
		// The three beneficiaries are the last three sent, in list order.
		ConferenceProgressData first = (ConferenceProgressData) sent.get(sent.size() - 3);
		ConferenceProgressData second = (ConferenceProgressData) sent.get(sent.size() - 2);
		ConferenceProgressData third = (ConferenceProgressData) sent.get(sent.size() - 1);
		// Mappings checked: CCO " 12 " becomes 12 and null becomes 0; sex 1 and null give M, 3
		// gives F; blank or null CNS, PIS and ANS plan give 0; address type 2 gives residential
		// true, 1 false and null stays null; reside abroad and partial coverage of 1 give true, 0
		// or null false.
		assertEquals(new BigDecimal(12), first.getCco());
		assertEquals("M", first.getSexo());
		assertEquals(BigDecimal.ZERO, first.getCns());
		assertEquals(BigDecimal.ZERO, first.getPisPasep());
		assertEquals(Boolean.TRUE, first.getEndResidencial());
		assertEquals(Boolean.TRUE, first.getEndResideExterior());
		assertEquals(Boolean.TRUE, first.getCoberturaParcialTemporaria());
		assertEquals(Integer.valueOf(0), first.getNrPlanoANS());
		assertEquals("123", first.getDns());
		assertEquals(BigDecimal.ZERO, second.getCco());
		assertEquals("F", second.getSexo());
		assertEquals(new BigDecimal(700), second.getCns());
		assertEquals(new BigDecimal(55), second.getPisPasep());
		assertNull(second.getEndResidencial());
		assertEquals(Boolean.FALSE, second.getEndResideExterior());
		assertEquals(Boolean.FALSE, second.getCoberturaParcialTemporaria());
		assertEquals(Integer.valueOf(456), second.getNrPlanoANS());
		assertEquals("M", third.getSexo());
		assertEquals(Boolean.FALSE, third.getEndResidencial());
		// Every beneficiary's status is set to 99 after sending.
		for (SibConferencia conference : list) {
			assertEquals(Integer.valueOf(99), conference.getStatus());
		}
	}

	@Test
	public void aNonNumericNumberStopsTheWholeConference() throws Exception {
		int sent = SibConnectorGPS.getConferences().size();
		// The second beneficiary's PIS, 12A, cannot be parsed as a number.
		List<SibConferencia> list = Arrays.asList(conference("8", 1, null, null, null, null, null, null),
				conference("9", 1, null, "12A", null, null, null, null));
		try {
			new SibDeletageProgress().processConference(list, Boolean.FALSE);
			fail();
		} catch (NumberFormatException e) {
			// Nothing is sent, not even the valid first beneficiary, and its status stays 0, so
			// one bad number blocks the whole list.
			assertEquals(sent, SibConnectorGPS.getConferences().size());
			assertEquals(Integer.valueOf(0), list.get(0).getStatus());
		}
	}
}
