/*
 * Drives the GPS connector's jobs through the facade end to end: movements are queued with
 * SibConnectorGPS.addMovement, a background generation is requested for a period end date, and the
 * tests poll getAllBatchs and the generated folder until the batch's zip appears, then unpack and
 * read its SBX files. Other tests feed conference, transfer and return files through
 * TestServer.read and check the reports written, the rows stored and the beneficiaries
 * SibConnectorGPS records as sent. Each generation uses its own end date, and batches are found by
 * that date.
 */
package com.welmeren.saude.sib.business.delegates;

import static jboss.TestServer.RUN;
import static jboss.TestServer.facade;
import static jboss.TestServer.file;
import static jboss.TestServer.read;
import static jboss.TestServer.report;
import static jboss.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.ans.sibxml.validador.xml.XMLHash;

import com.melratro.common.util.file.FileUtils;
import com.welmeren.connector.progress.appserver.connectors.sib.SibConnectorGPS;
import com.welmeren.connector.progress.appserver.progressdata.sib.SibParametersProgressData;
import com.welmeren.saude.sib.business.abstracts.SibConnectorLocal;
import com.welmeren.saude.sib.entity.InsuranceUserCancelation;
import com.welmeren.saude.sib.entity.InsuranceUserContractChange;
import com.welmeren.saude.sib.entity.InsuranceUserInclusion;
import com.welmeren.saude.sib.entity.InsuranceUserReactivation;
import com.welmeren.saude.sib.entity.InsuranceUserRectification;
import com.welmeren.saude.sib.entity.SibBatch;
import com.welmeren.saude.sib.entity.SibConferencia;
import com.welmeren.saude.sib.foundation.Lists;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess.ProcessType;
import com.welmeren.saude.sib.foundation.SibBatchGenerated;
import com.welmeren.saude.sib.generated.MensagemSIB;
import com.welmeren.saude.sib.ws.v1_1.implementation.SibEditorWSv11;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jboss.SibServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The GPS jobs with sib.connector=GPS, on the AppServer stand-in's pending movements. Each test
 * batches the movements it enters, so none is left pending for another.
 */
public class SibConnectorGpsTest {

	/**
	 * Facade and generated-files folder shared by all tests, set once in server() before any test
	 * runs.
	 */
	private static SibConnectorLocal sib;
	private static File generated;

	@BeforeClass
	public static void server() throws Exception {
		sib = facade("GPS");
		generated = new File(System.getProperty("sib.generated.dir"));
	}

	private static Date day(String ddMMyyyy) throws Exception {
		return new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy);
	}

	/** Enters one movement of each kind for the day, the CCOs and code starting with the prefix. */
	private static void enter(String prefix, Date date) throws Exception {
		InsuranceUserInclusion inclusion = new InsuranceUserInclusion();
		// The accented letter checks that ISO-8859-1 text reaches the SBX intact.
		inclusion.setName("INCLU\u00cdDO " + prefix);
		inclusion.setInsuranceUserCode(prefix + "0");
		inclusion.setBornDate(day("02/05/1980"));
		inclusion.setContractDate(date);
		InsuranceUserRectification rectification = new InsuranceUserRectification();
		// Only the inclusion gets a name and dates; the other four carry just a CCO, so prefix 61
		// gives inclusion code 610 and CCOs 611 to 614.
		rectification.setCco(prefix + "1");
		InsuranceUserContractChange change = new InsuranceUserContractChange();
		change.setCco(prefix + "2");
		InsuranceUserCancelation cancelation = new InsuranceUserCancelation();
		cancelation.setCco(prefix + "3");
		InsuranceUserReactivation reactivation = new InsuranceUserReactivation();
		reactivation.setCco(prefix + "4");
		for (Object movement : new Object[] { inclusion, rectification, change, cancelation, reactivation }) {
			SibConnectorGPS.addMovement(date, movement);
		}
	}

	/** The zip of the batch: SIB and its file name without .SBX. */
	private static File zipOf(SibBatch batch) {
		// For a file named NAME.SBX this gives SIBNAME.zip inside the generated folder.
		return new File(generated, "SIB" + batch.getfName().replace(".SBX", "") + ".zip");
	}

	/** Asks for the batch of the period as the front end does and waits for its zip. */
	private static SibBatchGenerated generate(Date end) throws Exception {
		SibParametersProgressData parameters = new SibParametersProgressData();
		parameters.setEndDate(end);
		// The generation runs in the background, so its result has to be polled for below.
		sib.createGenerateBatchBackground(null, parameters);
		// Up to 300 passes 100 ms apart, about 30 seconds, before giving up with an
		// AssertionError.
		for (int i = 0; i < 300; i++) {
			for (SibBatch batch : (List<SibBatch>) sib.getAllBatchs()) {
				// The end date must match exactly, time of day included, which day() leaves at
				// midnight.
				if (batch.getEndDate().equals(end) && zipOf(batch).exists()) {
					// Existence of the zip is the trigger; waitFor then runs on it before the
					// batch is returned and unpacked.
					waitFor(zipOf(batch));
					return (SibBatchGenerated) batch;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no batch for " + end);
	}

	private static int movements(SibBatchGenerated batch) {
		int count = 0;
		// Counts every movement across all entries of the batch's message map by summing the five
		// kind lists of each.
		for (Lists lists : batch.getMessages().values()) {
			count += lists.getInclusion().size() + lists.getRectification().size() + lists.getContractChange().size()
					+ lists.getCancelation().size() + lists.getReactivation().size();
		}
		return count;
	}

	@Test
	public void batchGenerationZipsEveryMovementKindWithItsHashAndTheEditorOpensIt() throws Exception {
		enter("51", day("10/05/2015"));
		SibBatchGenerated batch = generate(day("31/05/2015"));

		File dir = Files.createTempDirectory("gps").toFile();
		FileUtils.extract(zipOf(batch), dir);
		File sbx = new File(dir, batch.getfName());
		// The zip holds exactly one file, named as the batch.
		assertEquals(1, dir.list().length);
		String xml = new String(Files.readAllBytes(sbx.toPath()), "ISO-8859-1");
		for (String tag : new String[] { "inclusao>", "retificacao>", "mudancaContratual>", "cancelamento>", "reativacao>" }) {
			// One movement of each kind gives two matches, the opening and the closing tag; split
			// with limit -1 keeps trailing empty parts, so the count is parts minus one.
			assertEquals(tag, 2, xml.split(tag, -1).length - 1);
		}
		// The hash written in the file equals the MD5 content hash the ANS validator library
		// computes over the same SBX.
		assertTrue(xml.contains("hash>" + XMLHash.getContentHashMD5(sbx) + "<"));
		assertTrue(xml, xml.contains("nome>INCLU\u00cdDO 51<"));
		List<SibParametersProgressData> requests = SibConnectorGPS.getGenerationRequests();
		// The most recent generation request carries the user guest.
		assertEquals("guest", requests.get(requests.size() - 1).getGenerationUser());

		SibEditorWSv11 editor = (SibEditorWSv11) SibServer.start().getContext().lookup("java:global/sib-service/SibEditorWSv11");
		MensagemSIB opened = editor.getSibMessage(null, batch.getfName());
		// The editor reopens the SBX by file name and finds all five movements.
		assertEquals(5, opened.getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao().size());
	}

	@Test
	public void aBatchOfTwoMonthsCutIntoFilesHoldsEachMovementOnce() throws Exception {
		enter("81", day("10/08/2015"));
		enter("82", day("10/09/2015"));
		// Set only around this generation and cleared in the finally block, so later generations
		// in the run are not split.
		System.setProperty("sib.split.value", "6");
		SibBatchGenerated batch = null;
		try {
			batch = generate(day("30/09/2015"));
		} finally {
			System.clearProperty("sib.split.value");
		}

		File dir = Files.createTempDirectory("gps").toFile();
		FileUtils.extract(zipOf(batch), dir);
		String base = batch.getfName().replace(".SBX", "");
		String[] files = dir.list();
		// dir.list gives no fixed order, so the names are sorted before comparing.
		Arrays.sort(files);
		// The ten movements of both months come out as two files, the second with a _2 suffix.
		assertEquals(Arrays.asList(base + ".SBX", base + "_2.SBX"), Arrays.asList(files));
		String xml = "";
		for (String sbx : files) {
			xml += new String(Files.readAllBytes(new File(dir, sbx).toPath()), "ISO-8859-1");
		}
		for (String tag : new String[] { "inclusao>", "retificacao>", "mudancaContratual>", "cancelamento>", "reativacao>" }) {
			// Two movements per kind across both files, each counted by its opening and closing
			// tag, so every movement appears exactly once.
			assertEquals(tag, 4, xml.split(tag, -1).length - 1);
		}
	}

	@Test
	public void withNothingPendingTheEmptySibIsZippedUnderTheProcessName() throws Exception {
		// Zips left from earlier runs for this period are deleted so the wait below only sees the
		// new one.
		for (File old : generated.listFiles((dir, name) -> name.matches("SIB\\d{12}200101310\\.zip"))) {
			old.delete();
		}
		SibParametersProgressData parameters = new SibParametersProgressData();
		parameters.setEndDate(day("31/01/2001"));
		sib.createGenerateBatchBackground(null, parameters);
		File[] zips = null;
		// No batch object is looked up here, so the folder itself is polled up to 300 times, 100
		// ms apart.
		for (int i = 0; i < 300 && (zips == null || zips.length == 0); i++) {
			Thread.sleep(100);
			zips = generated.listFiles((dir, name) -> name.matches("SIB\\d{12}200101310\\.zip"));
		}
		File dir = Files.createTempDirectory("gps").toFile();
		FileUtils.extract(waitFor(zips[0]), dir);
		String xml = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "ISO-8859-1");
		// The SBX inside takes the zip's name without the SIB prefix and with .SBX in place of
		// .zip.
		assertTrue(dir.listFiles()[0].getName(), dir.listFiles()[0].getName().equals(zips[0].getName().replace("SIB", "").replace(".zip", ".SBX")));
		assertTrue(xml.contains("motivoNaoEnvioBeneficiarios>62<"));
	}

	@Test
	public void batchesAreListedSentDeletedAndLoseUpdatedBeneficiaries() throws Exception {
		enter("61", day("10/06/2015"));
		SibBatchGenerated first = generate(day("30/06/2015"));
		assertEquals(day("30/06/2015"), sib.getLastBatchDate());
		// Listed as pending for its end date but not for the day before.
		assertTrue(((List<?>) sib.getBatchPendingSend(day("30/06/2015"))).contains(first));
		assertFalse(((List<?>) sib.getBatchPendingSend(day("29/06/2015"))).contains(first));

		// Updating beneficiaries 611 and 613 takes their rectification and cancelation out of the
		// batch, and removing 610 takes the inclusion, leaving 5 - 2 - 1 = 2.
		sib.updateBeneficiary(Arrays.asList("611", "613"));
		sib.removeMovementsFromBatch(first.getBatchId(), Arrays.asList("610"));
		assertEquals(2, movements(first));
		// Once marked sent, the batch is no longer pending for its end date.
		sib.markBatchAsSent(first.getBatchId());
		assertFalse(((List<?>) sib.getBatchPendingSend(day("30/06/2015"))).contains(first));

		// the three taken out wait for the next batch, which is then dropped and made again
		SibBatchGenerated second = generate(day("01/07/2015"));
		assertEquals(3, movements(second));
		sib.deletePendingBatch(second.getfName());
		assertFalse(((List<?>) sib.getAllBatchs()).contains(second));
		assertEquals(3, movements(generate(day("02/07/2015"))));
	}

	@Test
	public void theTimerSendsAConferenceReportsAndRemovesItAndExportsATransfer() throws Exception {
		String conference = "GCNF" + RUN + ".CNX";
		// the first beneficiary comes without an address
		file("conferencia.CNX", conference, "<endereco><logradouro>RUA A</logradouro><numero>10</numero><bairro>CENTRO</bairro><codigoMunicipio>355030</codigoMunicipio>"
				+ "<codigoMunicipioResidencia>355030</codigoMunicipioResidencia><cep>01001000</cep><tipoEndereco>2</tipoEndereco><resideExterior>0</resideExterior></endereco>", "");
		// The recorded conference list grows across tests, so the count before reading is kept and
		// this file's three beneficiaries are checked as a difference.
		int sent = SibConnectorGPS.getConferences().size();
		read(sib, conference, ProcessType.CNX);
		String report = report(conference + ".csv");
		assertTrue(report, report.startsWith("Resumo processamento arquivo de conferencia SIB"));
		assertEquals(sent + 3, SibConnectorGPS.getConferences().size());
		// After processing, none of the file's conference rows remain stored.
		assertEquals(0, sib.findSibConferenciaByFile(conference).size());

		String transfer = "GTRF" + RUN + ".CNX";
		file("transferencia.CNX", transfer, "", "");
		read(sib, transfer, ProcessType.CNX);
		try {
			String csv = report(transfer + ".csv");
			// The transfer report is a semicolon-separated CSV with quoted fields, starting with
			// the CCO and beneficiary code columns.
			assertTrue(csv, csv.startsWith("\"CCO\";\"Código do Beneficiário\";"));
			assertTrue(csv, csv.contains("\"000000000004\";\"B4\";\"12345678904\";\"TRANSFERIDO 4\";\"1\";\"02/05/1980\";"));
			assertEquals(2, sib.findSibTransferByFile(transfer).size());
		} finally {
			// The stored transfers are removed even when an assertion fails, so the rows do not
			// linger for later runs.
			sib.removeSibTransferencia(transfer);
		}
	}

	@Test
	public void aConferenceOrTransferThatCannotBeStoredEndsInError() throws Exception {
		for (String resource : new String[] { "conferencia.CNX", "transferencia.CNX" }) {
			// The first four letters of the resource, conf or tran, keep the two generated file
			// names apart.
			String name = "GBAD" + resource.substring(0, 4) + RUN + ".CNX";
			// Replacing the city code with SP makes the record one that cannot be stored, and the
			// error report names the value.
			file(resource, name, "<codigoMunicipio>355030</codigoMunicipio>", "<codigoMunicipio>SP</codigoMunicipio>");
			read(sib, name, ProcessType.CNX);
			// Transfers report errors in a .transf.txt file and conferences in a .txt file.
			String report = report(name + (resource.startsWith("transf") ? ".transf.txt" : ".txt"));
			assertTrue(report, report.contains("\"SP\""));
			assertEquals(0, sib.findSibConferenciaByFile(name).size() + sib.findSibTransferByFile(name).size());
		}
	}

	@Test
	public void aReturnFileIsReportedAndRecordedAgainstItsBatch() throws Exception {
		enter("71", day("10/07/2015"));
		SibBatchGenerated batch = generate(day("31/07/2015"));
		String name = "GRET" + RUN + ".RPX";
		// The batch file name written in the resource is replaced with this batch's, so the return
		// is matched to it.
		file("retorno.RPX", name, "00571120150307.SBX", batch.getfName());
		read(sib, name, ProcessType.RPX);
		String report = report(name + ".csv");
		assertTrue(report, report.contains("Registro Rejeitado;B3;;;INCLUSAO;CPF;CPF INVALIDO;123;"));
		// Reading the return sets the batch's status to RETURNED.
		assertEquals(SibConnectorGPS.RETURNED, batch.getInStatus());
	}

	@Test
	public void theConferenceReportOnDemandGathersTheAppServersFilesAndTheFacadeSendsConferences() throws Exception {
		String base = System.getProperty("java.io.tmpdir") + File.separator + "GREP" + RUN;
		// With no divergence or error files yet for this name, the report comes back empty.
		assertEquals("", new String(sib.callpck(new Object[] { "GREP" + RUN, Boolean.TRUE })));
		Files.write(new File(base + "-diverg.txt").toPath(), "CCO 1: nome".getBytes());
		Files.write(new File(base + "-error.txt").toPath(), "CCO 2: sem plano".getBytes());
		// The report joins the -diverg.txt and -error.txt files found in the temp folder under the
		// given base name, and those files are deleted afterwards.
		String report = new String(sib.callpck(new Object[] { "GREP" + RUN, Boolean.TRUE }));
		assertTrue(report, report.startsWith("Processamento arquivo de conferêncis SIB - Arquivo: GREP"));
		assertTrue(report, report.contains("Corrigir dados cadastrais no GP: Sim\n\nBeneficiários com divergência entre base de dados e arquivo:\nCCO 1: nome"
				+ "\nErros encontrados no processamento:\nCCO 2: sem plano"));
		assertFalse(new File(base + "-diverg.txt").exists() || new File(base + "-error.txt").exists());

		SibConferencia conference = new SibConferencia();
		conference.setCco("42");
		conference.setStatus(0);
		// A conference with status 0 comes back with status 99 after the facade sends it.
		assertEquals(Integer.valueOf(99), sib.processConference(Arrays.asList(conference), Boolean.FALSE).get(0).getStatus());
	}
}
