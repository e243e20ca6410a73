/*
 * Checks SibResultVo's two text outputs. generateReport turns included and rejected return
 * registers into semicolon-separated lines with their counts, changes the file name to end in
 * .RPX, and writes the same text as a CSV in the temp folder. generateErrorReport joins the listed
 * business errors with the messages held by the shared BusinessException, and gives null when
 * there are none.
 */
package com.welmeren.saude.sib.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmeren.saude.sib.commom.exceptions.BusinessException;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

public class SibResultVoTest {

	/**
	 * Builds a rejected register with one error field (CPF, value 123) holding one error
	 * description per message, so a register given two messages yields two report lines.
	 */
	private static SibReturnEntity rejected(String code, String cco, String... messages) {
		SibReturnEntity entity = new SibReturnEntity();
		entity.setCodigoBeneficiario(code);
		entity.setCco(cco);
		entity.setTipoMovimento("INCLUSAO");
		SibReturnErrorField field = new SibReturnErrorField();
		field.setDescricaoCampo("CPF");
		field.setValorCampo("123");
		for (String message : messages) {
			SibReturnErrorDescription error = new SibReturnErrorDescription();
			error.setMensagemErro(message);
			field.getErro().add(error);
		}
		entity.getMotivoErro().add(field);
		return entity;
	}

	@Test
	public void theReportCountsAndListsTheRegistersAndIsSavedAsCsv() throws Exception {
		SibResultVo result = new SibResultVo();
		// The time stamp keeps the name unique, since the CSV is written to the shared temp folder
		// and read back by this name.
		result.setFileName("RVO" + new Date().getTime() + ".SBX");
		SibReturnEntity included = new SibReturnEntity();
		included.setCodigoBeneficiario("B1");
		included.setNomeBeneficiario(" MARIA ");
		result.getIncludedRegisters().add(included);
		// B2 has a code and no CCO, and the next register has a CCO and no code; each missing
		// value shows as an empty column in its line.
		result.getRejectedRegisters().add(rejected("B2", null, "CPF INVALIDO", "CPF DUPLICADO"));
		result.getRejectedRegisters().add(rejected(null, "000000000009", "CPF INVALIDO"));

		String report = result.generateReport();

		// The call changes the stored file name, so the CSV path further down has to be built from
		// it after generateReport.
		assertTrue(result.getFileName().endsWith(".RPX"));
		assertTrue(report.contains("Registros importados;1"));
		assertTrue(report.contains("Registros rejeitados;2"));
		// The spaces around " MARIA " are trimmed in the line.
		assertTrue(report.contains("Registro Importado;B1;;MARIA;"));
		assertTrue(report.contains("Registro Rejeitado;B2;;;INCLUSAO;CPF;CPF INVALIDO;123;"));
		assertTrue(report.contains("Registro Rejeitado;B2;;;INCLUSAO;CPF;CPF DUPLICADO;123;"));
		assertTrue(report.contains("Registro Rejeitado;;000000000009;;INCLUSAO;CPF;CPF INVALIDO;123;"));
		File csv = new File(System.getProperty("java.io.tmpdir"), result.getFileName() + ".csv");
		// The CSV holds exactly the text that generateReport returned.
		assertEquals(report, new String(Files.readAllBytes(csv.toPath())));
	}

	@Test
	public void theErrorReportListsBusinessErrorsAndIsNullWithoutThem() throws Exception {
		SibResultVo result = new SibResultVo();
		// BusinessException.getImpl() is shared, so its messages are cleared first; messages left
		// by another test would make this report non-null.
		BusinessException.getImpl().clearErrors();
		assertNull(result.generateErrorReport());

		result.getErroNegocio().add("CCO 1 sem plano");
		BusinessException.getImpl().setErrorMessage("lote bloqueado");
		try {
			String report = result.generateErrorReport();
			assertTrue(report.startsWith("Código do Erro;Descrição;"));
			assertTrue(report.contains(";CCO 1 sem plano"));
			// The message set on the shared exception comes after the business error, so the
			// report ends with it.
			assertTrue(report.endsWith("lote bloqueado"));
		} finally {
			// Clearing in finally keeps a failed assertion from leaking the message into later
			// tests.
			BusinessException.getImpl().clearErrors();
		}
	}
}
