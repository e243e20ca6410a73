/*
 * A JMS message-driven bean that imports SIB return files named in queue messages. onMessage reads
 * the directory, file name, two dd/MM/yyyy dates and a flag from message properties. A ZIP is
 * extracted into a fresh temporary directory and each entry is dispatched; any other file is
 * dispatched directly. RPX files go to processReturnSIB and CNX files go to processConferenceSIB,
 * and both parse the XML through parserFile. Results and failures are recorded in
 * ReturnSibStatusProcess under the file name, and processConferenceSIB needs a process already
 * registered there under that name.
 */
package com.welmeren.saude.sib.mdb;

import com.melratro.common.util.file.FileUtils;
import com.welmeren.saude.sib.business.abstracts.SibConnector;
import com.welmeren.saude.sib.business.abstracts.SibConnectorLocal;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.entity.SibConferencia;
import com.welmeren.saude.sib.entity.SibResultVo;
import com.welmeren.saude.sib.entity.SibTransferenciaConferencia;
import com.welmeren.saude.sib.foundation.ReturnSibData;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJB;
import javax.ejb.MessageDriven;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/ReturnSIBQueue"),
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
		@ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge"),
		@ActivationConfigProperty(propertyName = "DLQMaxResent", propertyValue = "0") })
public class ReturnSIBMDB implements MessageListener {

	/**
	 * EJB para implementação do conector.
	 */
	@EJB(name = "ejb/SibConnectorLocal", beanInterface = SibConnectorLocal.class)
	private SibConnectorLocal sibConnectorLocal;
	
	private static final Logger logger = Logger.getLogger(GenerationSIBMDB.class);
	
	// Injects the same reference name and interface as sibConnectorLocal; this field handles
	// parsing results and persistence, while sibConnectorLocal is used only for the UNICOO
	// follow-up.
	@EJB(name = "ejb/SibConnectorLocal", beanInterface = SibConnectorLocal.class)
	private SibConnectorLocal returnSibEjb;
	
	public void onMessage(Message message) {
		String tempDirectory = null;
		String fileName = null;
		Date period =  null;
		Date periodMovimentation = null;
		Boolean updateRegister = false;
		try {
			tempDirectory = message.getStringProperty("tempDirectory");
			fileName = message.getStringProperty("fileName");
			// A malformed date raises ParseException, and a missing property fails inside parse;
			// either way it ends in the ERROR status recorded by the catch blocks below.
			period = new SimpleDateFormat("dd/MM/yyyy").parse( message.getStringProperty("period"));
			periodMovimentation = new SimpleDateFormat("dd/MM/yyyy").parse(message.getStringProperty("periodMovimentation"));
			updateRegister = message.getBooleanProperty("updateRegister");
			
			// The check is case-insensitive and matches anywhere in the name, so a name containing
			// both ZIP and RPX is treated as an archive.
			if (fileName.toUpperCase().contains("ZIP")) {
				// A new directory per extraction, named after the time to the second plus a
				// unique suffix, e.g. unzip20240131154500 followed by digits.
				String tempDirectoryUnzip = Files.createTempDirectory(new File(tempDirectory).toPath(), "unzip"
						+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).toString();

				File filesTmp = new File(tempDirectoryUnzip);
				filesTmp.mkdir();

				FileUtils.extract(new File(tempDirectory + File.separator + fileName), filesTmp);
				File[] files = filesTmp.listFiles();
				for (File file : files) {
					if (file.getName().toUpperCase().contains("RPX")) {
						// Entries are handled one after another; an exception from one entry stops
						// the rest and is recorded under the archive's name, not the entry's.
						this.processReturnSIB(tempDirectoryUnzip, file.getName(), period, periodMovimentation);
					} else if (file.getName().toUpperCase().contains("CNX")) {
						this.processConferenceSIB(tempDirectoryUnzip, file.getName(), period, periodMovimentation, updateRegister);
					} else {
						System.out.println("O formado do arquivo " + file.getName() + " não é suportado!");
					}
				}

			} else if (fileName.toUpperCase().contains("RPX")) {
				this.processReturnSIB(tempDirectory, fileName, period, periodMovimentation);
			} else if (fileName.toUpperCase().contains("CNX")) {
				this.processConferenceSIB(tempDirectory, fileName, period, periodMovimentation, updateRegister);
			} else {
				System.out.println("O formado do arquivo " + fileName + " não é suportado!");
			}
		} catch (JMSException e) {
			logger.error("GenerationSIBMDB - Ocorreu um erro ao receber as propriedades da mensagem JMS");
			try {
				ReturnSibStatusProcess.finishProcess(fileName, e.toString(), ReturnSibData.StatusProcess.ERROR);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (JAXBException e) {
			e.printStackTrace();
			try {
				ReturnSibStatusProcess.finishProcess(fileName, e.toString(), ReturnSibData.StatusProcess.ERROR);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (ParseException e) {
			try {
				ReturnSibStatusProcess.finishProcess(fileName, e.toString(), ReturnSibData.StatusProcess.ERROR);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			try {
				ReturnSibStatusProcess.finishProcess(fileName, e.toString(), ReturnSibData.StatusProcess.ERROR);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		
	}

	// Wraps the single parsed message in a one-element list because processResult takes a
	// collection.
	private void processReturnSIB(String tempDirectory, String fileName, Date period, Date periodMovimentation) throws Exception{
		try {
			MensagemSIB sib = this.parserFile(tempDirectory, fileName);
			List<MensagemSIB> list = new ArrayList<MensagemSIB>();
			list.add(sib);		
		
			Collection<SibResultVo> result = returnSibEjb.processResult(list, period, periodMovimentation);
			if(result != null && result.size() > 0) {
				// Each iterator() call starts again at the first element, so both reports come
				// from the same result; any further results are ignored.
				String report = result.iterator().next().generateReport();
				String errorReport = result.iterator().next().generateErrorReport();
				ReturnSibStatusProcess.finishProcess(fileName, report, ReturnSibData.StatusProcess.COMPLETE);
				if(errorReport != null && !errorReport.isEmpty()) {
					// Failures get their own status entry, keyed by the file name plus "_FALHA",
					// and only when the error report is non-empty.
					ReturnSibStatusProcess.finishProcess(fileName+"_FALHA", errorReport, ReturnSibData.StatusProcess.COMPLETE);
				}
			}else {
				// A null or empty result marks the process COMPLETE without storing a report.
				ReturnSibStatusProcess.updateProcess(fileName, ReturnSibData.StatusProcess.COMPLETE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void processConferenceSIB(String tempDirectory, String fileName, Date period, Date periodMovimentation, Boolean updateRegister) throws Exception {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("fileName", fileName);
		
		// Periods go to validation as yyyyMM integers, e.g. 15/03/2024 becomes 202403.
		parameters.put("periodMovimentation", Integer.valueOf(new SimpleDateFormat("yyyyMM").format(periodMovimentation)));
		parameters.put("period", Integer.valueOf(new SimpleDateFormat("yyyyMM").format(period)));
		ReturnSibData data = ReturnSibStatusProcess.getProcess(fileName);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String d = null;
		try{
			// Any failure while formatting the stored process date is rethrown as a "process not
			// found" error asking for matching ZIP and CNX names.
			d = sdf.format(data.getProcessDate());
		}catch(Exception e){
			throw new Exception("Processo nao encontrado. Verifique se o nome do arquivo ZIP é o mesmo que o arquivo CNX");
		}
		// Formatting and reparsing drops milliseconds, e.g. 10:15:30.750 becomes 10:15:30.000, so
		// the import date is stored in whole seconds.
		Date dtImportation = sdf.parse(d);
		parameters.put("dateImportation", dtImportation);
		
		MensagemSIB mensagemSIB = this.parserFile(tempDirectory, fileName);
		
		// Conferencia is checked first, so when both sections are present the file is treated as
		// type C; when neither is present, no type is set.
		if(mensagemSIB.getMensagem().getAnsParaOperadora().getConferencia() != null) {
			parameters.put("fileType", "C");
			data.setFileType("C");
		}else if(mensagemSIB.getMensagem().getAnsParaOperadora().getTransferencia() != null) {
			parameters.put("fileType", "T");
			data.setFileType("T");
		}
		
		try {
			// A false pre-validation ends the method silently, with no persistence and no status
			// change. A SibConnectorException here is only printed, and processing goes on as if
			// validation passed.
			if(!returnSibEjb.preValidation(parameters)){
				return;
			}
		} catch (SibConnectorException e1) {
			e1.printStackTrace();
		}

		try {
			if(parameters.get("fileType").toString().equals("C")) 
				returnSibEjb.persistConferenceFile(mensagemSIB, fileName, period, periodMovimentation, dtImportation);
			else if(parameters.get("fileType").toString().equals("T"))
				returnSibEjb.persistTransferFile(mensagemSIB, fileName, period, periodMovimentation, dtImportation);
		} catch (SibConnectorException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		// The follow-up runs only when the sib.connector system property is UNICOO, and it sends
		// pending conference or transfer records back.
		if(System.getProperty("sib.connector").trim().equals("UNICOO")) {
			String str = null;
			//Verifica se existem registros de conferencia
			if(data.getFileType().equals("C")) {
				List<SibConferencia> list = sibConnectorLocal.findSibConferenciaByStatus();
				if(list != null && list.size() > 0)
					str = new String(sibConnectorLocal.insertReturnArq(list));
			   //Verifica se existem registros de transferencia
			}else if(data.getFileType().equals("T")) {
				List<SibTransferenciaConferencia> list = sibConnectorLocal.findSibTransferByStatus();
				if(list != null && list.size() > 0)
					str = new String(SibConnector.getImplementation().processTransferSpecific(new Object[] { fileName }));
			}
				
			// Only an empty result string counts as success; null, which occurs when no pending
			// records were found, and any non-empty text are both recorded as ERROR.
			if(str != null && str.equals("")) {
				ReturnSibStatusProcess.finishProcess(fileName, str, ReturnSibData.StatusProcess.COMPLETE);
			}else {
				ReturnSibStatusProcess.finishProcess(fileName, str, ReturnSibData.StatusProcess.ERROR);
			}	
		}
	}

	// Builds a new JAXB context for the generated package on every call. The StAX reader has DTDs
	// and external entities turned off, and the stream is closed by try-with-resources.
	private MensagemSIB parserFile(String tempDirectory, String fileName) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance("com.welmeren.saude.sib.generated");
		Unmarshaller u = jc.createUnmarshaller();
		// Leitura do XML sem DTD e sem entidades externas
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try (InputStream in = new FileInputStream(new File(tempDirectory + File.separator + fileName))) {
			return (MensagemSIB) u.unmarshal(xif.createXMLStreamReader(in));
		} catch (XMLStreamException | IOException e) {
			// Stream and I/O errors are wrapped so callers handle them through the JAXBException
			// branch in onMessage.
			throw new JAXBException(e);
		}
	}
	
}
