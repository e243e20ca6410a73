/*
 * Keeps a static, process-wide list of ReturnSibData entries that tracks SIB return files by name,
 * status and date. The static block fills it once at class load from the directory in the
 * sib.upload.return.dir property, inferring each status from the file name and attaching _FALHA
 * files to their base entries. addProcess registers a new run and, for CNX, writes an empty marker
 * file named with the status and date; finishProcess and finishGPSTransferProcess later delete
 * that marker, mark the entry COMPLETE, rename it and save the result text. Lookups match by
 * substring after stripping extensions.
 */
package com.welmeren.saude.sib.foundation;

import com.melratro.common.util.file.FileUtils;
import com.welmeren.saude.sib.foundation.ReturnSibData.StatusProcess;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class ReturnSibStatusProcess {

	/**
	 * Shared by every caller in the JVM; the synchronized static methods lock on the class, but
	 * getProcessList hands out this same list without copying it.
	 */
	private static ArrayList<ReturnSibData> processList = null;

	static {
		if (processList == null) {
			processList = new ArrayList<ReturnSibData>();

			File file = null;
			try {
				// With the property unset, new File(null) throws NullPointerException; it is
				// caught here, file stays null and the list starts empty.
				file = new File(System.getProperty("sib.upload.return.dir"));
			} catch (Exception e) {
				System.err.println("Propriedade 'sib.upload.return.dir' nao configurada");
			}
			
			if (file != null) {
				File[] files = file.listFiles();

				ReturnSibData sibData;
				// listFiles returns null when the path is not a readable directory; that case is
				// treated as no files. Sorted by name, a failure file comes after its base file.
				if (files != null) {
					Arrays.sort(files);
				}
				// Each name yields at most one entry: failure files are merged into an existing
				// entry, .RPX, .CNX and .ZIP files are registered, and anything else is skipped.
				for (File returnFile : files != null ? files : new File[0]) {
					// Associa o arquivo de falha ao processo correspondente
					if (returnFile.getName().contains("_FALHA")) {
						// A failure file is attached to its base file, listed before it.
						for (Iterator<ReturnSibData> iterator = processList.iterator(); iterator.hasNext();) {
							sibData = iterator.next();
	
							// Matches by exact name once _FALHA is removed, e.g. ABC.CNX_FALHA.csv
							// attaches to the entry ABC.CNX.csv; with no match the failure file is
							// dropped.
							if (sibData.getFileName().equals(returnFile.getName().replace("_FALHA", ""))) {
								sibData.setErrorFileName(returnFile.getName());
								break;
							}
						}
						continue;
					}
	
					// Registra os arquivos de retorno (.RPX, .CNX e .ZIP)
					ReturnSibData data = new ReturnSibData();
					
					// The .RPX test is case-sensitive, while .CNX and .ZIP are checked in upper
					// case; the file's modification time becomes the process date.
					if (returnFile.getName().contains(".RPX")) {
						data.setFileName(returnFile.getName());
						data.setProcessDate(new Date(returnFile.lastModified()));
						data.setStatus(StatusProcess.COMPLETE);
					} else 	if (returnFile.getName().toUpperCase().contains(".CNX") 
								|| returnFile.getName().toUpperCase().contains(".ZIP")) {
						data.setFileName(returnFile.getName());
						data.setProcessDate(new Date(returnFile.lastModified()));
						// The status comes from the name: a marker written by addProcess contains
						// the RUNNING status text and is restored as RUNNING, a name with the
						// ERROR text as ERROR, anything else as COMPLETE.
						if (returnFile.getName().contains(StatusProcess.RUNNING.toString())) {
							data.setStatus(StatusProcess.RUNNING);
						} else if (returnFile.getName().contains(StatusProcess.ERROR.toString())) {
							data.setStatus(StatusProcess.ERROR);
						} else {
							data.setStatus(StatusProcess.COMPLETE);
						}
					} else {
						continue;
					}
					processList.add(data);
				}
			}
		}
	}

	public enum ProcessType {
		RPX, CNX
	}

	/**
	 * Adiciona um processo de leitura de retorno
	 * 
	 * @param fileName
	 *            Nome do arquivo
	 * @param processType
	 *            {@link ProcessType}
	 * @param updateRegister
	 *            Indica se os registros devem ser atualizados
	 */
	public static synchronized void addProcess(String fileName, ProcessType processType, Boolean updateRegister) throws Exception {
		ReturnSibData data = new ReturnSibData();
		
		data.setStatus(StatusProcess.RUNNING);
		data.setFileName(fileName);
		data.setProcessDate(new Date());
		data.setUpdateRegister(updateRegister);

		// Only CNX runs get a marker file on disk; RPX runs are kept only in this list.
		if (processType == ProcessType.CNX) {
		
			try {
				// The marker name joins the file name, the RUNNING status text and the date as
				// yyyyMMdd with dots; finishProcess rebuilds the same name to delete it.
				fileName = fileName.concat(".").concat(StatusProcess.RUNNING.toString()).concat(".")
						.concat(new SimpleDateFormat("yyyyMMdd").format(data.getProcessDate()));

				if (!isInsideDirectory(System.getProperty("sib.upload.return.dir"), fileName)) {
					throw new IOException("Nome de arquivo inválido: " + fileName);
				}

				// Grava arquivo vazio de controle do processo em disco
				FileUtils.saveFileInHardDisk("".getBytes(), System.getProperty("sib.upload.return.dir"), fileName);
				
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception("ReturnSibStatusProcess.addProcess() - Ocorreu erro ao salvar arquivo do processo do SIB no seu disco. Erro:" + e.getMessage());
			}
		}

		// Added only after the marker is saved, so a failed write leaves no entry.
		processList.add(data);
	}

	/**
	 * Procura um processo de leitura concluído
	 * 
	 * @param fileName
	 *            Nome do arquivo
	 * @return <b>true</b> se encontrar o processo concluído ou <b>false</b> para não
	 *         encontrar o processo
	 */
	public static synchronized boolean searchProcess(String fileName) {
		String fileNameTmp;

		for (ReturnSibData data : processList) {
			// Strips .CNX and .RPX so a name given with either extension matches the stored entry.
			fileNameTmp = fileName.replaceAll(".CNX", "").replaceAll(".RPX", "");

			// Only a COMPLETE entry counts; RUNNING or ERROR matches are ignored and the search
			// goes on.
			if ((data.getFileName().contains(fileNameTmp) || data.getFileName().equals(fileNameTmp))
					&& data.getStatus().equals(StatusProcess.COMPLETE)) {
				return true;
			}
		}
		return false;
	}

	public static ArrayList<ReturnSibData> getProcessList() {
		return processList;
	}

	/**
	 * Returns the first entry whose name contains the stripped name, synchronized with the list
	 * changes elsewhere.
	 */
	public static synchronized ReturnSibData getProcess(String fileName) {
		String fileNameTmp;

		for (ReturnSibData data : processList) {
			// Also strips .txt, .csv and _FALHA, so the renamed result names written by
			// finishProcess still find their entry.
			fileNameTmp = fileName.replaceAll(".CNX", "").replaceAll(".RPX", "").replaceAll(".txt", "").replaceAll(".csv", "").replaceAll("_FALHA", "");

			if (data.getFileName().contains(fileNameTmp) || data.getFileName().equals(fileNameTmp)) {
				return data;
			}
		}

		return null;
	}

	public static void setProcessList(ArrayList<ReturnSibData> processList) {
		ReturnSibStatusProcess.processList = processList;
	}

	public static synchronized boolean removeProcess(String fileName) {
		ReturnSibData data = getProcess(fileName);
		if (data != null) {
			
			String path = System.getProperty("sib.upload.return.dir");
			File file = new File(path.concat(File.separator).concat(data.getFileName()));
			
			// Deletes the disk file only when it is a regular file inside the return directory;
			// the entry is removed from the list even when no file is deleted.
			if (file.isFile() && isInsideDirectory(path, data.getFileName())) {
				file.delete();
			}
			
			return processList.remove(data);
		}

		return false;
	}

	public static synchronized boolean finishProcess(String fileName, String result, StatusProcess statusProcess)
			throws IOException {
		ReturnSibData data = getProcess(fileName);
		if (data != null) {
			String compl ="";
			// Type T entries get .transf before the final extension, e.g. ABC.CNX becomes
			// ABC.CNX.transf.csv on success.
			if (data.getFileType() != null && data.getFileType().equals("T")) {
				compl = ".transf";
			} 
			
			String path = System.getProperty("sib.upload.return.dir");
			// Rebuilds the marker name from the current status and process date, so this must
			// happen before the status is changed below.
			File file = new File(
					path.concat(File.separator).concat(data.getFileName()).concat(".").concat(data.getStatus().toString())
							.concat(".").concat(new SimpleDateFormat("yyyyMMdd").format(data.getProcessDate())));
			file.delete();
			
			data.setStatus(StatusProcess.COMPLETE);

			// On error the result is saved as a .txt file; otherwise as .csv, or, when the given
			// name contains _FALHA, as a separate failure file while the main name stays
			// unchanged.
			if (statusProcess.equals(StatusProcess.ERROR)) {
				data.setFileName(data
						.getFileName()
						.replace(StatusProcess.ERROR.toString(), "")
						.concat(compl)
						.concat(".txt"));
				
				FileUtils.saveFileInHardDisk(result.getBytes(), System.getProperty("sib.upload.return.dir"), data.getFileName());
			} else {
				if (fileName.contains("_FALHA")) { 
					// For example ABC.CNX.csv gives ABC.CNX_FALHA.csv, the name the static block
					// later attaches back to this entry.
					data.setErrorFileName(data.getFileName().replace(".csv","").concat(compl).concat("_FALHA.csv"));
					FileUtils.saveFileInHardDisk(result.getBytes(), System.getProperty("sib.upload.return.dir"), data.getErrorFileName());
				} else {
					// The RUNNING status text is removed from the stored name before the suffix
					// and extension are added.
					data.setFileName(data
							.getFileName()
							.replace(StatusProcess.RUNNING.toString(), "")
							.concat(compl)
							.concat(".csv"));
					FileUtils.saveFileInHardDisk(result.getBytes(), System.getProperty("sib.upload.return.dir"), data.getFileName());
				}
			}
			return true;
		}

		return false;
	}
	
	public static synchronized boolean finishGPSTransferProcess(String fileName, String result, StatusProcess statusProcess)
			throws IOException {
		ReturnSibData data = getProcess(fileName);
		if (data != null) {
			String path = System.getProperty("sib.upload.return.dir");
			// Same marker deletion as finishProcess, but without the .transf suffix, and both
			// outcomes are saved as .csv.
			File file = new File(
					path.concat(File.separator).concat(data.getFileName()).concat(".").concat(data.getStatus().toString())
							.concat(".").concat(new SimpleDateFormat("yyyyMMdd").format(data.getProcessDate())));
			file.delete();

			data.setStatus(StatusProcess.COMPLETE);

			if (statusProcess.equals(StatusProcess.ERROR)) {
				data.setFileName(data
						.getFileName()
						.replace(StatusProcess.ERROR.toString(), "")
						.concat(".csv"));
			} else {
				data.setFileName(data
						.getFileName()
						.replace(StatusProcess.RUNNING.toString(), "")
						.concat(".csv"));
			}
			
			FileUtils.saveFileInHardDisk(result.getBytes(), System.getProperty("sib.upload.return.dir"), data.getFileName());

			return true;
		}

		return false;
	}

	public static synchronized void updateProcess(String fileName, StatusProcess status) {
		ReturnSibData data = getProcess(fileName);
		// Precondition: the name must match a registered entry, since the lookup result is
		// dereferenced directly.
		data.setStatus(status);
	}

	private static boolean isInsideDirectory(String dir, String name) {
		try {
			// A null directory resolves against the working directory; a canonicalization failure
			// counts as outside, so the caller rejects the name.
			File base = new File(dir == null ? "" : dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}
}
