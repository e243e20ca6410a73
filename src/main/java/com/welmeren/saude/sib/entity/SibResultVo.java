/*
 * Holds the outcome of importing one SIB return file and turns it into semicolon-separated text.
 * Callers fill the fields, the included and rejected record collections and the business-error
 * list through the setters, then call generateReport. That method renames the file from .SBX to
 * .RPX, asks ReturnSibStatusProcess for that file's status, builds the summary and per-record
 * lines, and also writes them to a CSV in the system temp directory. generateErrorReport
 * separately formats the business errors and the message held by BusinessException.
 */
package com.welmeren.saude.sib.entity;

import com.welmeren.saude.sib.commom.exceptions.BusinessException;
import com.welmeren.saude.sib.foundation.ReturnSibData;
import com.welmeren.saude.sib.foundation.ReturnSibData.StatusProcess;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class SibResultVo {
	
	private String fileName;
	private Date startDate;
	private String message;
	private int result;
	private Integer period;
	private Integer movimentationPeriod;
	
	// Registros importados
	private Collection<SibReturnEntity> includedRegisters = new ArrayList<SibReturnEntity>();
	// Registros rejeitados
	private Collection<SibReturnEntity> rejectedRegisters = new ArrayList<SibReturnEntity>();
	
	/**
	 * Business error texts; generateErrorReport writes one line per entry, and an empty collection
	 * together with no BusinessException message makes it return null.
	 */
	private Collection<String> erroNegocio = new ArrayList<String>();
	
	private String protocolCode;

	public Collection<String> getErroNegocio() {
		return erroNegocio;
	}
	public String getFileName() {
		return fileName;
	}
	public Collection<SibReturnEntity> getIncludedRegisters() {
		return includedRegisters;
	}
	public String getMessage() {
		return message;
	}
	public Integer getMovimentationPeriod() {
		return movimentationPeriod;
	}
	public Integer getPeriod() {
		return period;
	}
	public String getProtocolCode() {
		return protocolCode;
	}
	public Collection<SibReturnEntity> getRejectedRegisters() {
		return rejectedRegisters;
	}
	public int getResult() {
		return result;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	public void setErroNegocio(Collection<String> erroNegocio) {
		this.erroNegocio = erroNegocio;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setIncludedRegisters(Collection<SibReturnEntity> includedRegisters) {
		this.includedRegisters = includedRegisters;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setMovimentationPeriod(Integer movimentationPeriod) {
		this.movimentationPeriod = movimentationPeriod;
	}
	public void setPeriod(Integer period) {
		this.period = period;
	}
	public void setProtocolCode(String protocolCode) {
		this.protocolCode = protocolCode;
	}
	public void setRejectedRegisters(Collection<SibReturnEntity> rejectedRegisters) {
		this.rejectedRegisters = rejectedRegisters;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	/**
	 * Gera um relatório padrão para importação dos registros do SIB
	 * @return Relatório 
	 */
	public String generateReport() {
		// Reassigns the field itself, so the new name persists after the call and is used for both
		// the status lookup and the CSV name; for example ABC.SBX becomes ABC.RPX, and a name
		// without .SBX is left unchanged.
		this.fileName = fileName.replace(".SBX", ".RPX");
		StringBuilder report = new StringBuilder();

		try {
			// getProcess strips extensions and returns the first registered entry whose name
			// contains the rest, or null when none matches.
			ReturnSibData sib = ReturnSibStatusProcess.getProcess(fileName);

			// A missing entry still produces the full report; only an entry in ERROR status skips
			// it, leaving the returned text empty while an empty CSV is still written.
			if (sib == null || !sib.getStatus().equals(StatusProcess.ERROR)) {

				// Resumo
				report.append(String.format("Resumo processamento arquivo de retorno SIB - Arquivo: %1s "
					+ System.getProperty("line.separator") + System.getProperty("line.separator"), fileName));
	
				// Registros Importados
				report.append("Registros importados;" + this.getIncludedRegisters().size() + System.getProperty("line.separator"));
	
				// Registros Rejeitados
				report.append("Registros rejeitados;" + this.getRejectedRegisters().size() + System.getProperty("line.separator"));
	
				// Header with eight columns; every detail line below keeps the same semicolon
				// positions so the columns line up.
				report.append(System.getProperty("line.separator") + System.getProperty("line.separator")
						+ "Tipo;" + "Código Beneficiário;" + "Código CCO;" + "Nome;" + "Tipo Movimento;"
						+ "Campo;" + "Erro;" + "Valor;" + System.getProperty("line.separator"));
	
				// Relatório Registros Importados
				for (SibReturnEntity incluido : this.getIncludedRegisters()) {
					// Imported rows leave CCO empty and stop after the name, so the error columns
					// are blank; a null name throws and fails the report.
					report.append(
							"Registro Importado;" + incluido.getCodigoBeneficiario() + ";" + ";" 
								+ incluido.getNomeBeneficiario().trim() + ";" + System.getProperty("line.separator"));
				}
	
				// Relatório Registros Rejeitados
				for (SibReturnEntity rejeitado : this.getRejectedRegisters()) {
					// Emits one line per error description of each failing field, so a rejected
					// record with two fields of three errors each gives six lines, and one with no
					// error fields gives none.
					for (SibReturnErrorField campoErro : rejeitado.getMotivoErro()) {
						for (SibReturnErrorDescription erro : campoErro.getErro()) {
							
							// Identifies the row by beneficiary code when present, otherwise by
							// CCO in the third column.
							if (rejeitado.getCodigoBeneficiario() != null) {
								report.append("Registro Rejeitado;" + rejeitado.getCodigoBeneficiario() + ";" + ";" + ";" 
										+ rejeitado.getTipoMovimento() + ";");
							} else {
								report.append("Registro Rejeitado;;" + rejeitado.getCco() + ";" + ";"
										+ rejeitado.getTipoMovimento() + ";");
							}
	
							report.append(campoErro.getDescricaoCampo() + ";" 
										+ erro.getMensagemErro() + ";" 
										+ campoErro.getValorCampo() + ";" 
										+ System.getProperty("line.separator"));
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure while building fails the report, so no partial report is saved.
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}

		// Salva o relatório em arquivo CSV no diretório temporário
		String tempDir = System.getProperty("java.io.tmpdir");
		// The CSV name is the renamed file name plus .csv, e.g. ABC.RPX.csv under the temp
		// directory.
		File tempFile = new File(tempDir + "/" + this.fileName + ".csv");

		try {
			// Refuses a name whose canonical path leaves the temp directory, such as one
			// containing ../ segments.
			if (!isInsideDirectory(new File(tempDir), tempFile)) {
				throw new IOException("Nome de arquivo inválido: " + this.fileName);
			}
			try (FileWriter writer = new FileWriter(tempFile)) {
				writer.write(report.toString());
				writer.flush();
			}
		} catch (IOException e) {
			// A write failure is only printed; the report text is still returned to the caller.
			e.printStackTrace();
		}

		return report.toString();
	}

	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		// Compares canonical paths element by element, so links and .. segments are resolved
		// before the prefix test.
		return file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
	}
	
	/**
	 * Gera relatório para erros ocasionados por uma exceção
	 * @return Relatório de falha de exceção
	 */
	public String generateErrorReport() {
		String boError = BusinessException.getImpl().getErrorMessage();
		
		// Returns null only when there is neither a non-empty BusinessException message nor any
		// business error text.
		if ((boError == null || boError.isEmpty()) && getErroNegocio().size() <= 0) {
			return null;
		}
		
		StringBuilder errorReport = new StringBuilder();
		errorReport.append("Código do Erro;Descrição;" + System.getProperty("line.separator"));

		for (String falhaNegocio: this.getErroNegocio()) {
			// The leading semicolon leaves the error-code column empty and puts the text under
			// Descrição.
			errorReport.append(";" + falhaNegocio + System.getProperty("line.separator"));
		}
		
		// The message is appended as is, after the list, without a leading separator or line
		// break; an empty but non-null message adds nothing.
		if (boError != null) {
			errorReport.append(boError);
		}
		
		return errorReport.toString();
	}
}
