/*
 * Records one run of reading a return file: its name, an error-file name, its type, the date, its
 * progress, and whether registrations should be updated.
 */
package com.welmeren.saude.sib.foundation;

import java.util.Date;

/**
 * Um processo de leitura de arquivo de retorno do SIB (RPX, CNX ou ZIP) e sua situação.
 */
public class ReturnSibData {

	/**
	 * Progress of the run; status starts null, so a new instance is in none of these states until
	 * one is set.
	 */
	public enum StatusProcess {
		RUNNING, COMPLETE, ERROR
	}

	private String fileName;
	private String errorFileName;
	// C para conferência, T para transferência
	private String fileType;
	private Date processDate;
	private StatusProcess status;
	/**
	 * Boolean wrapper, so it may be null as well as true or false; callers that unbox it must
	 * check first.
	 */
	private Boolean updateRegister;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getErrorFileName() {
		return errorFileName;
	}
	public void setErrorFileName(String errorFileName) {
		this.errorFileName = errorFileName;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public Date getProcessDate() {
		return processDate;
	}
	public void setProcessDate(Date processDate) {
		this.processDate = processDate;
	}
	public StatusProcess getStatus() {
		return status;
	}
	public void setStatus(StatusProcess status) {
		this.status = status;
	}
	public Boolean getUpdateRegister() {
		return updateRegister;
	}
	public void setUpdateRegister(Boolean updateRegister) {
		this.updateRegister = updateRegister;
	}
}
