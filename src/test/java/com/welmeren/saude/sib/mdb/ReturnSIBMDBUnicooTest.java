/*
 * Drives whole files through the SibConnectorLocal facade deployed with sib.connector=UNICOO. Each
 * test copies a resource into the upload folder under a run-unique name, registers it and asks for
 * it to be read, as TestServer.read does. It then waits for the report that the background reader
 * writes in the return folder and checks the database through TestServer.sql. Return files, zipped
 * or not, are stored per protocol. Conference and transfer files are imported and then removed
 * through the facade. A file that was never registered, or that has an unknown extension, only
 * produces log lines.
 */
package com.welmeren.saude.sib.mdb;

import static jboss.TestServer.RUN;
import static jboss.TestServer.facade;
import static jboss.TestServer.file;
import static jboss.TestServer.read;
import static jboss.TestServer.report;
import static jboss.TestServer.sql;
import static jboss.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melratro.common.util.file.FileUtils;
import com.welmeren.saude.sib.business.abstracts.SibConnectorLocal;
import com.welmeren.saude.sib.entity.SibConferencia;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess.ProcessType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ANS return, conference and transfer files read back in through ReturnSIBMDB with
 * sib.connector=UNICOO, registered first as the front end does.
 */
public class ReturnSIBMDBUnicooTest {

	private static SibConnectorLocal sib;
	private static File returnDir;

	@BeforeClass
	public static void server() throws Exception {
		// facade sets sib.connector before the lookup, so every test here runs against the UNICOO
		// import.
		sib = facade("UNICOO");
		returnDir = new File(System.getProperty("sib.upload.return.dir"));
	}

	@Test
	public void returnFileIsStoredAndReportedAlsoInsideAZip() throws Exception {
		// Empty from and to strings leave the resource text as it is.
		file("retorno.RPX", "URET" + RUN + ".RPX", "", "");
		read(sib, "URET" + RUN + ".RPX", ProcessType.RPX);
		String report = report("URET" + RUN + ".RPX.csv");
		assertTrue(report, report.contains("Registros importados;2"));
		assertTrue(report, report.contains("Registro Importado;B1;;MARIA;"));
		assertTrue(report, report.contains("Registro Rejeitado;B3;;;INCLUSAO;CPF;CPF INVALIDO;123;"));
		assertTrue(report, report.contains("Registro Rejeitado;;000000000009;;RETIFICACAO;CEP;CEP FORA DO MUNICIPIO;0;"));
		// The failures report names each rejected register by CCO and movement type, and it leaves
		// out the header.
		String failures = report("URET" + RUN + ".RPX_FALHA.csv");
		assertTrue(failures, failures.contains(";Registro rejeitado - CCO 0 - INCLUSAO: CPF - CPF INVALIDO"));
		assertFalse(failures, failures.contains("HEADER"));

		// The copy gets a second protocol in place of the first, so the loop below can find the
		// stored rows of both reads.
		File zip = file("retorno.RPX", "UZIP" + RUN + ".RPX", "20150308001", "20150308002");
		// The altered file is zipped beside itself; reading the .ZIP name has to unpack it, and
		// the report is filed under the zip's name.
		FileUtils.zipFiles(new File[] { zip }, zip.getParent(), "UZIP" + RUN + ".ZIP");
		read(sib, "UZIP" + RUN + ".ZIP", ProcessType.RPX);
		assertTrue(report("UZIP" + RUN + ".ZIP.csv").contains("Registros rejeitados;2"));

		for (String protocol : new String[] { "20150308001", "20150308002" }) {
			List<Object[]> stored = sql("SELECT (SELECT COUNT(*) FROM SIB_RETORNO_REGISTROS r WHERE r.NRSEQ_ARQUIVO = a.NRSEQ_ARQUIVO),"
					+ " (SELECT COUNT(*) FROM SIB_RETORNO_REGISTROS r WHERE r.NRSEQ_ARQUIVO = a.NRSEQ_ARQUIVO AND SIT_REGISTRO = 2),"
					+ " (SELECT COUNT(*) FROM SIB_RETORNO_ERROS_CAMPO c WHERE c.NRSEQ_ARQUIVO = a.NRSEQ_ARQUIVO), NRPERIODO, NRPERIODO_MOVIMENTACAO"
					+ " FROM SIB_RETORNO_ARQUIVO a WHERE NRPROTOCOLO = ?", protocol);
			// The last row is taken because the same protocol can already be stored. Each read
			// must leave 4 registers (2 imported plus 2 rejected), 2 of them with situation 2, and
			// 3 error fields.
			assertArrayEquals(new Object[] { 4L, 2L, 3L, 201503, 201503 }, stored.get(stored.size() - 1));
		}
	}

	@Test
	public void conferenceFileReachesTheUnicooImportAndIsRemoved() throws Exception {
		String name = "UCNF" + RUN + ".CNX";
		file("conferencia.CNX", name, "", "");
		// the row of another conference file already imported
		sql("INSERT INTO SIB_RETORNO_CONFERENCIA_ARQ (NRSEQ_ARQUIVO, NRPERIODO, NRPERIODO_MOVIMENTACAO, DTIMPORTACAO, NOARQUIVO, NRPROTOCOLO)"
				+ " VALUES (900001, 201502, 201502, CURRENT_TIMESTAMP, ?, '2')", "OUTRO" + name);
		// The other file's row must not be touched by this import or by the removal at the end.
		read(sib, name, ProcessType.CNX);
		try {
			assertEquals("", report(name + ".csv"));
			assertEquals(3, sib.findSibConferenciaByFile(name).size());
			// statusOf joins every status row, so the check looks for the one row holding 3, 0 and
			// this file name.
			assertTrue(statusOf(name).contains("[3, 0, " + name + "]"));
			// The table holds only this file's three rows, so the inserted row of the other file
			// has none.
			assertEquals(3L, sql("SELECT COUNT(*) FROM SIB_RETORNO_CONFERENCIA").get(0)[0]);
			assertEquals(0, returnDir.list((dir, file) -> file.startsWith(name + ".RUNNING")).length);
			// callpck answers the bytes of the import's failure text, which is empty when the
			// import succeeds.
			assertEquals("", new String(sib.callpck(new Object[] { name })));
		} finally {
			// Removal runs in finally so the rows never reach later tests. Afterwards the header
			// table is empty too, which includes the row inserted for the other file.
			sib.removeSibConferencia(name);
		}
		assertEquals(0, sib.findSibConferenciaByFile(name).size());
		assertEquals(0L, sql("SELECT COUNT(*) FROM SIB_RETORNO_CONFERENCIA_ARQ").get(0)[0]);
	}

	@Test
	public void conferenceTheImportRefusesEndsInErrorWithTheFailureReport() throws Exception {
		String name = "UCNE" + RUN + ".CNX";
		// Deleting this name element leaves one beneficiary without a name, so the import refuses
		// the file and writes a .txt report instead of a .csv.
		file("conferencia.CNX", name, "<nome>JOAO</nome>", "");
		read(sib, name, ProcessType.CNX);
		try {
			String report = report(name + ".txt");
			assertTrue(report, report.contains("Beneficiário CCO 000000000002: nome não informado"));
			assertEquals(report, new String(sib.callpck(new Object[] { name })));
		} finally {
			sib.removeSibConferencia(name);
		}
	}

	@Test
	public void conferenceRefusedByThePreValidationEndsInErrorBeforeItIsStored() throws Exception {
		String name = "UCNV" + RUN + ".CNX";
		ReturnSibStatusProcess.addProcess(name, ProcessType.CNX, false);
		// The movement date given falls in the month after the file's period, so the
		// pre-validation refuses the file and no conference row is stored.
		sib.createJMSProcessResult(file("conferencia.CNX", name, "", "").getParent(), name, "07/03/2015", "01/04/2015");
		String report = report(name + ".txt");
		assertTrue(report, report.contains("Período de movimentação 201504 posterior ao período 201503"));
		assertEquals(0, sib.findSibConferenciaByFile(name).size());
	}

	@Test
	public void transferFileIsStoredImportedAndRemoved() throws Exception {
		String name = "UTRF" + RUN + ".CNX";
		file("transferencia.CNX", name, "", "");
		read(sib, name, ProcessType.CNX);
		// Only waits for the transfer report to exist; its text is not checked.
		report(name + ".transf.csv");
		List<Object[]> tab = sql("SELECT NRSEQUENCIAL, STATUSPROCESSAMENTO, OPERADORACEDENTE FROM SIB_TRANSFERENCIA_TAB WHERE NOMEARQUIVO = ?", name);
		assertEquals(1, tab.size());
		assertEquals("OK", tab.get(0)[1]);
		assertEquals("111111", tab.get(0)[2]);
		// Two conference rows are linked to the transfer row by its sequence number.
		assertEquals(2L, sql("SELECT COUNT(*) FROM SIB_TRANSFERENCIA_CONFERENCIA WHERE SEQTRANSFERENCIA = ?", tab.get(0)[0]).get(0)[0]);

		sib.removeSibTransferencia(name);
		assertEquals(0, sib.findSibTransferByFile(name).size());
		assertEquals(0, sql("SELECT 1 FROM SIB_TRANSFERENCIA_TAB WHERE NOMEARQUIVO = ?", name).size());
	}

	@Test
	public void anUnregisteredConferenceOrAnUnknownKindOfFileIsOnlyLogged() throws Exception {
		// Both console streams are sent into one buffer, since these two cases are only logged and
		// leave nothing on disk.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			String upload = file("conferencia.CNX", "UNRG" + RUN + ".CNX", "", "").getParent();
			sib.createJMSProcessResult(upload, "UNRG" + RUN + ".CNX", "07/03/2015", "01/03/2015");
			sib.createJMSProcessResult(upload, "UOUT" + RUN + ".TXT", "07/03/2015", "01/03/2015");
			// Polls up to 100 times at 100 ms, and stops early once both log lines have appeared.
			for (int i = 0; i < 100 && !(printed.toString().contains("Processo nao encontrado")
					&& printed.toString().contains("UOUT" + RUN + ".TXT não é suportado")); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("Processo nao encontrado"));
		assertTrue(printed.toString().contains("O formado do arquivo UOUT" + RUN + ".TXT não é suportado!"));
		assertEquals(0, sib.findSibConferenciaByFile("UNRG" + RUN + ".CNX").size());
		// Neither file leaves a report or a mark in the return folder.
		assertEquals(0, returnDir.list((dir, file) -> file.contains(RUN) && (file.startsWith("UNRG") || file.startsWith("UOUT"))).length);
	}

	@Test
	public void aFinishedFileIsFoundAmongOthersAndRemovedAlone() throws Exception {
		String first = "UFIM" + RUN + ".CNX";
		String second = "XUFIM" + RUN + ".CNX";
		// The first name is merged twice, and the second name contains the first.
		// removeSibConferencia must therefore delete both rows of the first name and keep the row
		// of the second.
		for (String file : new String[] { first, first, second }) {
			SibConferencia row = new SibConferencia();
			row.setArquivo(file);
			row.setStatus(99);
			sib.entityMerge(row);
		}
		try {
			// findProcErp answers the name of a file whose rows carry status 99, and either of the
			// two may be found.
			assertTrue(Arrays.asList(first, second).contains(sib.findProcErp()));
			assertTrue(sib.removeSibConferencia(first));
			assertEquals(0, sib.findSibConferenciaByFile(first).size());
			assertEquals(1, sib.findSibConferenciaByFile(second).size());
		} finally {
			sib.removeSibConferencia(first);
			sib.removeSibConferencia(second);
		}
	}

	/**
	 * Joins Arrays.toString of each row of findStatusProcess into one string, so a test can look
	 * for a single row with contains.
	 */
	static String statusOf(String name) {
		StringBuilder rows = new StringBuilder();
		for (Object[] row : sib.findStatusProcess()) {
			rows.append(java.util.Arrays.toString(row));
		}
		return rows.toString();
	}
}
