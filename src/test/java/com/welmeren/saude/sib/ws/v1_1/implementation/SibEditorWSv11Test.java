/*
 * Calls the SOAP editor over HTTP against a zip written into sib.generated.dir when the class
 * starts. getSibMessage answers the message held in the zip, and setSibMessage writes an edited
 * message back into the same zip. All tests share that one zip, so the set test changes what later
 * reads return. The fault test checks that refused names leave both the folder and the zip's
 * modification time unchanged.
 */
package com.welmeren.saude.sib.ws.v1_1.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melratro.common.util.file.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import jboss.SibServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOAP editor, called through its published endpoint on a zip laid out as the batch generation
 * writes it: SIB<base>.zip holding <base>.SBX.
 */
public class SibEditorWSv11Test {

	private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'"
			+ " xmlns:ed='http://implementation.v1_1.ws.sib.saude.welmeren.com/' xmlns:ns2='http://www.ans.gov.br/padroes/sib/schemas'>"
			+ "<soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";
	/**
	 * The accented capitals check that ISO-8859-1 text in the file survives a round trip through
	 * the UTF-8 SOAP call.
	 */
	private static final String NAME = "JO\u00c3O CONCEI\u00c7\u00c3O";
	private static File zip;

	@BeforeClass
	public static void generatedZip() throws Exception {
		SibServer.start();
		File dir = new File(System.getProperty("sib.generated.dir"));
		// The SBX goes into its own temp folder, so only the zip lands in the generated folder.
		File sbx = new File(Files.createTempDirectory("editor").toFile(), "99999920150307.SBX");
		Files.write(sbx.toPath(), ("<?xml version='1.0' encoding='iso-8859-1'?><mensagemSIB xmlns='http://www.ans.gov.br/padroes/sib/schemas'><cabecalho>"
				+ "<identificacaoTransacao><tipoTransacao>Atualizacao SIB</tipoTransacao><sequencialTransacao>201537</sequencialTransacao>"
				+ "<dataHoraRegistroTransacao>2015-03-07T10:00:00</dataHoraRegistroTransacao></identificacaoTransacao>"
				+ "<origem><registroANS>999999</registroANS></origem><destino><cnpj>03589068000146</cnpj></destino>"
				+ "<versaoPadrao>1.1</versaoPadrao></cabecalho><mensagem><operadoraParaANS><beneficiarios>"
				+ "<reativacao><cco>000000000012</cco><dataReativacao>2015-03-02</dataReativacao></reativacao>"
				+ "<retificacao><cco>000000000013</cco><identificacao><nome>" + NAME + "</nome></identificacao></retificacao>"
				+ "</beneficiarios></operadoraParaANS></mensagem></mensagemSIB>").getBytes("ISO-8859-1"));
		// The name is given without an extension; the next line expects the zip file to be named
		// with .zip added.
		FileUtils.zipFiles(new File[] { sbx }, dir.getPath(), "SIB99999920150307");
		zip = new File(dir, "SIB99999920150307.zip");
	}

	/** The HTTP status and the body of the answer to the SOAP body. */
	private static Object[] call(String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(SibServer.EDITOR_URL).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		http.getOutputStream().write(String.format(ENVELOPE, body).getBytes("UTF-8"));
		int status = http.getResponseCode();
		// A fault comes back with status 500, and its body is only readable from the error stream.
		InputStream in = status == 200 ? http.getInputStream() : http.getErrorStream();
		// The \A delimiter makes next() return the whole body; an empty body has no token, so the
		// result is then the empty string.
		try (Scanner answer = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new Object[] { status, answer.hasNext() ? answer.next() : "" };
		}
	}

	private static String get(String fName) throws Exception {
		Object[] answer = call("<ed:getSibMessage><fName>" + fName + "</fName></ed:getSibMessage>");
		// The answer body serves as the assertion message, so a fault's text is shown when the
		// status is not 200.
		assertEquals(answer[1].toString(), 200, answer[0]);
		return answer[1].toString();
	}

	@Test
	public void getAnswersTheMessageInsideTheZip() throws Exception {
		String answer = get("99999920150307.SBX");
		assertTrue(answer, answer.contains("registroANS>999999</"));
		assertTrue(answer, answer.contains("cco>000000000012</"));
	}

	@Test
	public void setRewritesTheXmlInsideTheSameZip() throws Exception {
		String message = get("99999920150307.SBX");
		// Cuts the mensagemSIB element out of the SOAP answer so it can be sent back as the body
		// of setSibMessage.
		message = message.substring(message.indexOf("<mensagemSIB>"), message.indexOf("</mensagemSIB>") + "</mensagemSIB>".length());
		Object[] answer = call("<ed:setSibMessage><fName>99999920150307.SBX</fName>"
				+ message.replace("dataReativacao>2015-03-02<", "dataReativacao>2015-03-05<") + "</ed:setSibMessage>");
		assertEquals(answer[1].toString(), 200, answer[0]);
		String edited = get("99999920150307.SBX");
		// The retification that was not edited keeps its accented name, so the rewrite did not
		// garble the ISO-8859-1 text.
		assertTrue(edited, edited.contains("dataReativacao>2015-03-05<") && edited.contains("nome>" + NAME + "<"));
		assertTrue(zip.isFile());
	}

	@Test
	public void namesWithNoZipOrOutsideTheFolderAnswerAFaultAndChangeNothing() throws Exception {
		long before = zip.lastModified();
		// This is where a path climbing two folders up from the generated folder would land.
		File outside = new File(System.getProperty("sib.generated.dir"), "../../x.zip");
		for (String body : new String[] { "<ed:getSibMessage><fName>11111120150307.SBX</fName></ed:getSibMessage>",
				"<ed:getSibMessage><fName>/../../x.SBX</fName></ed:getSibMessage>",
				"<ed:setSibMessage><fName>/../../x.SBX</fName><mensagemSIB/></ed:setSibMessage>" }) {
			// Every call must fail: no zip exists for the first base, and the other two names
			// climb out of the folder.
			Object[] answer = call(body);
			assertEquals(500, answer[0]);
			assertTrue(answer[1].toString(), answer[1].toString().contains("Fault"));
		}
		assertFalse(outside.exists());
		assertFalse(new File(System.getProperty("sib.generated.dir"), "SIB11111120150307.zip").exists());
		// The zip's modification time is unchanged, so none of the refused calls wrote to it.
		assertEquals(before, zip.lastModified());
	}
}
