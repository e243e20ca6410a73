/*
 * Checks SIB generation through the facade for the Unicoo connector against rows written straight
 * into SIB_MOVIMENTO. Setup clears the table and inserts, for each of the five movement kinds, two
 * rows in period 201503 with control number 77 and one in 201504 with 78, plus a cancelation in
 * 201506 dated 10/06/2015. The tests read movements per kind for a date's period, produce zipped
 * SBX files in the background and check the connector's errors.
 */
package com.welmeren.saude.sib.business.unicoo;

import static jboss.TestServer.facade;
import static jboss.TestServer.sql;
import static jboss.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.ans.sibxml.validador.xml.XMLHash;

import com.melratro.common.util.file.FileUtils;
import com.welmeren.saude.sib.business.abstracts.SibConnectorLocal;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.generated.CtExclusaoBeneficiario;
import com.welmeren.saude.sib.generated.CtInclusaoBeneficiario;
import com.welmeren.saude.sib.generated.CtMudancaContratual;
import com.welmeren.saude.sib.generated.CtRetificacaoBeneficiario;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SIB generation for a period with sib.connector=UNICOO, on the Unicoo stand-in's movements.
 */
public class SibGenerationUnicooTest {

	private static SibConnectorLocal sib;

	@BeforeClass
	public static void movements() throws Exception {
		sib = facade("UNICOO");
		// Starting from an empty table keeps the row counts per period exact.
		sql("DELETE FROM SIB_MOVIMENTO");
		String insert = "INSERT INTO SIB_MOVIMENTO (TIPO, PERIODO, NUMERO_CONTROLE_GERACAO, CCO, CODIGOBENEFICIARIO, NOME, SEXO, DATANASCIMENTO,"
				+ " DATACONTRATACAO, COBERTURAPARCIALTEMPORARIA, CNPJEMPRESACONTRATANTE, DATACANCELAMENTO, MOTIVOCANCELAMENTO, DATAREATIVACAO)"
				+ " VALUES (?, ?, ?, ?, ?, ?, '1', '1980-05-02', '2015-03-01', '0', ?, ?, ?, ?)";
		for (String tipo : new String[] { "INCLUSAO", "RETIFICACAO", "MUDANCA", "CANCELAMENTO", "REATIVACAO" }) {
			// Arguments follow the placeholders: kind, period, control number, CCO, beneficiary
			// code, name, contractor CNPJ, cancelation date, reason and reactivation date.
			sql(insert, tipo, 201503, 77, "1", tipo + "1", tipo + " UM", "123", "2015-03-10", "41", "2015-03-11");
			// a blank date and a missing reason or contractor are left out or sent as their defaults
			sql(insert, tipo, 201503, 77, "2", tipo + "2", tipo + " DOIS", null, " ", null, null);
			// A row in the next period, which queries for March must not return.
			sql(insert, tipo, 201504, 78, "3", tipo + "3", tipo + " OUTRO PERIODO", "123", "2015-04-10", "41", "2015-04-11");
		}
		// a date the connector cannot read, in a period of its own
		sql(insert, "CANCELAMENTO", 201506, 79, "4", "X", "X", null, "10/06/2015", "41", null);
	}

	private static Date day(String ddMMyyyy) throws Exception {
		return new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy);
	}

	private static List<Object> movementsOf(List<MensagemSIB> messages, int index) {
		return messages.get(index).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao();
	}

	@Test
	public void movementMessagesHoldOnlyThePeriodsRows() throws Exception {
		// A date of 07/03/2015 picks the 201503 rows, two per kind in one message, in insertion
		// order.
		List<MensagemSIB> inclusions = (List<MensagemSIB>) sib.inclusion(day("07/03/2015"));
		assertEquals(2, movementsOf(inclusions, 0).size());
		assertEquals("INCLUSAO1", ((CtInclusaoBeneficiario) movementsOf(inclusions, 0).get(0)).getVinculo().getCodigoBeneficiario());
		assertEquals(2, movementsOf((List<MensagemSIB>) sib.rectification(day("07/03/2015")), 0).size());
		assertEquals(2, movementsOf((List<MensagemSIB>) sib.contractChange(day("07/03/2015")), 0).size());

		List<MensagemSIB> cancelOrReactivate = (List<MensagemSIB>) sib.cancelationOrReactivation(day("07/03/2015"));
		// Cancelations and reactivations come back as two messages, cancelations first, each with
		// two movements.
		assertEquals(2, cancelOrReactivate.size());
		CtExclusaoBeneficiario cancelation = (CtExclusaoBeneficiario) movementsOf(cancelOrReactivate, 0).get(0);
		// CCO 1 is padded to twelve digits.
		assertEquals("000000000001", cancelation.getCco());
		assertEquals(41, cancelation.getMotivoCancelamento().intValue());
		// getDay on the XML calendar is the day of month, 10 from 2015-03-10.
		assertEquals(10, cancelation.getDataCancelamento().getDay());
		CtExclusaoBeneficiario blank = (CtExclusaoBeneficiario) movementsOf(cancelOrReactivate, 0).get(1);
		// The blank date string gives no date and the null reason gives 0.
		assertNull(blank.getDataCancelamento());
		assertEquals(0, blank.getMotivoCancelamento().intValue());
		assertEquals(2, movementsOf(cancelOrReactivate, 1).size());

		// A period with no rows gives empty lists, not an error.
		assertTrue(((List<?>) sib.inclusion(day("01/01/2010"))).isEmpty());
		assertTrue(((List<?>) sib.rectification(day("01/01/2010"))).isEmpty());
		assertTrue(((List<?>) sib.contractChange(day("01/01/2010"))).isEmpty());
		assertTrue(((List<?>) sib.cancelationOrReactivation(day("01/01/2010"))).isEmpty());
	}

	@Test
	public void aDateNotInYyyyMMddOrAMissingQueryIsTheConnectorsError() throws Exception {
		try {
			// June 2015 selects the row dated 10/06/2015, which the connector fails to format.
			sib.cancelationOrReactivation(day("01/06/2015"));
			fail();
		} catch (SibConnectorException e) {
			assertEquals("Erro ao formatar a data.", e.getMessage());
		}
		File ini = File.createTempFile("tiss", ".ini");
		String original = System.getProperty("tiss.ini");
		// Copies the current tiss.ini with the contract query key replaced by a comment sign, so
		// the connector finds no such query.
		Files.write(ini.toPath(), new String(Files.readAllBytes(new File(original).toPath()), "ISO-8859-1")
				.replace("melratro.query.contract=", "#").getBytes("ISO-8859-1"));
		System.setProperty("tiss.ini", ini.getPath());
		try {
			sib.contractChange(day("07/03/2015"));
			fail();
		} catch (SibConnectorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'melratro.query.contract'"));
		} finally {
			// Restores the original ini path so later tests find the contract query again.
			System.setProperty("tiss.ini", original);
		}
	}

	@Test
	public void backgroundGenerationZipsThePeriodWithItsHashAndRecordsTheControlNumber() throws Exception {
		File zip = new File(System.getProperty("sib.generated.dir"), "SIB201503.zip");
		// An old zip is removed first so waitFor sees the one this run writes.
		zip.delete();
		sib.createProcessBackground("SIB201503", day("07/03/2015"));

		File dir = Files.createTempDirectory("sib").toFile();
		FileUtils.extract(waitFor(zip), dir);
		File[] sbx = dir.listFiles();
		assertEquals(1, sbx.length);
		MensagemSIB message = (MensagemSIB) JAXBContext.newInstance(MensagemSIB.class).createUnmarshaller().unmarshal(sbx[0]);
		int[] kinds = new int[5];
		for (Object movement : message.getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao()) {
			// Counts movements by their JAXB class; index 4 takes anything that is not one of the
			// first four, which here means reactivations.
			kinds[movement instanceof CtInclusaoBeneficiario ? 0 : movement instanceof CtRetificacaoBeneficiario ? 1
					: movement instanceof CtMudancaContratual ? 2 : movement instanceof CtExclusaoBeneficiario ? 3 : 4]++;
		}
		// Two movements of each kind from the 201503 rows, none from April.
		assertEquals("[2, 2, 2, 2, 2]", Arrays.toString(kinds));
		assertEquals(XMLHash.getContentHashMD5(sbx[0]), message.getEpilogo().getHash());
		// The generated file name is recorded against control number 77 of the March rows.
		assertEquals(1, sql("SELECT 1 FROM SIB_CONTROLE_ARQUIVO WHERE NUMERO_CONTROLE_GERACAO = 77 AND NOME_ARQUIVO = ?", sbx[0].getName()).size());
	}

	@Test
	public void backgroundGenerationOfAnEmptyPeriodZipsTheAlert() throws Exception {
		// An empty period produces a zip with _ERRO added to the process name, holding only the
		// alert text.
		File zip = new File(System.getProperty("sib.generated.dir"), "SIB201001_ERRO.zip");
		zip.delete();
		sib.createProcessBackground("SIB201001", day("07/01/2010"));

		File dir = Files.createTempDirectory("sib").toFile();
		FileUtils.extract(waitFor(zip), dir);
		assertEquals("Nenhuma informação para ser gerada no periodo", new String(Files.readAllBytes(dir.listFiles()[0].toPath())));
	}
}
