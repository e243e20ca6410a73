/*
 * Turns a JMS request into SIB beneficiary files, writes them to the SIB generated directory and
 * zips them. onMessage reads the request parameters, registers a process name with
 * SibStatusProcess, and has SibConnector fill a list of batches. For each batch it merges all
 * movement categories into one message, splits that message into chunks, and passes them to
 * generateXmlSib, which writes hashed .SBX files. zipFiles then packs every .SBX and .CSV in the
 * directory, deletes them and unregisters the process. Failures go to "erro_" files through
 * generateFileError or generateFileAlert.
 */
package com.welmeren.saude.sib.mdb;

import br.gov.ans.sibxml.validador.xml.XMLHash;
import br.gov.ans.sibxml.validador.xml.XMLHashException;

import com.melratro.common.util.UtilityException;
import com.melratro.common.util.file.FileUtils;
import com.melratro.common.util.xml.JaxbUtil;
import com.melratro.properties.FoundationProperties;
import com.melratro.properties.FoundationPropertiesException;
import com.melratro.properties.enumerations.FoundationPropertiesEnum;
import com.welmeren.connector.progress.appserver.progressdata.sib.SibParametersProgressData;
import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.business.abstracts.SibConnector;
import com.welmeren.saude.sib.commom.exceptions.BusinessException;
import com.welmeren.saude.sib.foundation.SibBatchMessage;
import com.welmeren.saude.sib.generated.CtBeneficiarios;
import com.welmeren.saude.sib.generated.CtEpilogo;
import com.welmeren.saude.sib.generated.CtNaoEnvioBeneficiarios;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

/**
 * Message-driven bean that reads queue/GenerationNewSIBQueue with auto-acknowledge and
 * DLQMaxResent set to 0; each delivered message runs one whole generation in onMessage.
 */
@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/GenerationNewSIBQueue"),
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
		@ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge"),
		@ActivationConfigProperty(propertyName = "DLQMaxResent", propertyValue = "0") })
public class GenerationNewSIBMDB implements MessageListener {

	private static final Logger log = Logger.getLogger(GenerationNewSIBMDB.class);

	/**
	 * Default constructor.
	 */
	public GenerationNewSIBMDB() {

	}

	/**
	 * @see MessageListener#onMessage(Message)
	 */
	@Override
	public void onMessage(Message message) {
		// The cast assumes an ObjectMessage; any other message type throws ClassCastException
		// here, before any try block.
		ObjectMessage objMessage = (ObjectMessage) message;
		String processName = null;
		String zipFileName = null;

		try {

			// If reading the property fails, the error is only printed and processName stays null,
			// so a new process name is built below.
			processName = message.getStringProperty("processName");

		} catch (Exception e) {
			System.out.println("GenerationNewSIBMDB.onMessage() - Erro ao buscar a propriedade \"processName\"");
			e.printStackTrace();
		}

		boolean isGenerated = false;

		String fileNameErr = null;
		String fileName = null;

		SibParametersProgressData sibProgressData = null;
		// Resolved outside the try blocks so the error handlers below can still write into this
		// directory.
		File file = validateDirectory();
		try {
			sibProgressData = (SibParametersProgressData) objMessage.getObject();
			// The generation date is stamped on the parameters before they reach generateBatch.
			sibProgressData.setGenerationDate(new Date());

			// Only a generated name is registered through addProcess. The name is "SIB" plus the
			// current time as yyyyMMddHHmm plus the end date as yyyyMMdd. If that name is already
			// registered, the message is dropped without writing any file.
			if (processName == null || processName.trim().isEmpty()) {
				System.out.println("GenerationNewSIBMDB.onMessage() - Gerando um novo processo do SIB");
				processName = "SIB"
						.concat(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()))
						.concat(new SimpleDateFormat("yyyyMMdd").format(sibProgressData
								.getEndDate()));
				System.out.println("GenerationNewSIBMDB.onMessage() - Processo gerado com o nome " + processName);
				if (!SibStatusProcess.addProcess(processName)) {
					System.out.println("\n\n\nGenerationNewSIBMDB.onMessage() - Processo já em execução\n\n\n");
					return;
				}
			}

		} catch (JMSException e1) {
			// Reached when getObject fails. The process is unregistered if it was registered, and
			// an error file is zipped under zipFileName, which is still null at this point.
			log.error("GenerationNewSIBMDB - Ocorreu um erro ao receber as propriedades da mensagem JMS");
			if (SibStatusProcess.removeProcess(processName)) {
				try {
					log.info("Arquivos zipados com sucesso. " + "Gerado arquivo " + zipFileName + ".zip no diretório "
							+ FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR) + " .");
				} catch (FoundationPropertiesException e) {
					e.printStackTrace();
				}
			}
			log.error(e1);
			generateFileError(file, e1, zipFileName);
			return;
		}

		// The zip name starts as the process name; the branches below may add a counter or an
		// "_ERRO" suffix.
		zipFileName = processName;
		Integer cont = 0;
		try {
			List<SibBatchMessage> batchMessage = new ArrayList<SibBatchMessage>();
			StringBuilder sb = new StringBuilder();

			// Clears the error list first, so the checks after generateBatch only see errors
			// recorded during this run.
			BusinessException.getImpl().clearErrors();

			// generateBatch adds to batchMessage rather than returning a list, so an empty list
			// after the call means no batch was produced.
			SibConnector.getImplementation().generateBatch(sibProgressData, batchMessage);

			// No batches but errors were recorded: the errors go to "erro_" plus the process name
			// without "SIB" plus ".CSV", and the zip gets the "_ERRO" suffix.
			if (batchMessage.isEmpty() && !BusinessException.getImpl().getErrorMessage().isEmpty()) {
				fileNameErr = file + File.separator + "erro_" + zipFileName.replace("SIB", "").concat(".CSV");
				FileOutputStream fos = new FileOutputStream(fileNameErr);
				sb.append(BusinessException.getImpl().getErrorMessage());
				fos.write(sb.toString().getBytes());
				fos.close();
				zipFileName = zipFileName.concat("_ERRO");
				zipFiles(processName, zipFileName);
			} else if (batchMessage.isEmpty() && !isGenerated) {
				if (BusinessException.getImpl().getErrorMessage() != null
						&& !BusinessException.getImpl().getErrorMessage().isEmpty()) {
					generateFileAlert(file, BusinessException.getImpl().getErrorMessage(), zipFileName);
				} else {
					zipFileName = processName.concat(cont.toString());
					fileName = zipFileName.replace("SIB", "");
					generateEmptyListSib(zipFileName, fileName, file);
					zipFiles(processName, zipFileName);
					Thread.sleep(1200);
				}
			} else {
				for (SibBatchMessage batch : batchMessage) {
					boolean copyOfInclusionMessages = false;
					boolean copyOfCancelationMessages = false;
					boolean copyOfReactivationMessages = false;
					boolean copyOfContractMessages = false;
					boolean copyOfRectifications = false;

					int noDataFound = 0;

					// The counter gives each batch a distinct default zip name; for example, the
					// second batch of process P gets P2.
					cont += 1;
					zipFileName = processName.concat(cont.toString());

					isGenerated = true;

					List<MensagemSIB> allMessages = Collections.emptyList();

					// The first batch always takes its own file name, since fileName is still
					// null. For an fName of X.SBX, the zip name becomes SIBX. In the other case,
					// the name is rebuilt from the counter-based zip name with "SIB" removed and
					// ".SBX" appended.
					if (fileName != batch.getfName()) {

						fileName = batch.getfName();
						zipFileName = "SIB".concat(fileName.replace(".SBX", ""));
					} else {

						fileName = zipFileName.replace("SIB", "").concat(".SBX");
					}

					// The base message is the first message of the first non-empty category,
					// checked in this order: cancelation, inclusion, rectification, contract,
					// reactivation. Each empty category increments noDataFound, so a value of 5
					// means every category was empty.
					if (batch.getCancelationMessages().isEmpty()) {
						noDataFound++;
					} else {
						// The ArrayList copy constructor copies only references, so
						// allMessages.get(0) is the same MensagemSIB object as the category's
						// first message. The loops below add movements into that shared object.
						allMessages = new ArrayList<MensagemSIB>(batch.getCancelationMessages());
						copyOfCancelationMessages = true;
					}

					if (batch.getInclusionMessages().isEmpty())
						noDataFound++;
					else if (allMessages.isEmpty()) {
						allMessages = new ArrayList<MensagemSIB>(batch.getInclusionMessages());
						copyOfInclusionMessages = true;
					}

					if (batch.getRectificationMessages().isEmpty())
						noDataFound++;
					else if (allMessages.isEmpty()) {
						allMessages = new ArrayList<MensagemSIB>(batch.getRectificationMessages());
						copyOfRectifications = true;
					}

					if (batch.getContractMessages().isEmpty())
						noDataFound++;
					else if (allMessages.isEmpty()) {
						allMessages = new ArrayList<MensagemSIB>(batch.getContractMessages());
						copyOfContractMessages = true;
					}

					if (batch.getReactivationMessages().isEmpty())
						noDataFound++;
					else if (allMessages.isEmpty()) {
						allMessages = new ArrayList<MensagemSIB>(batch.getReactivationMessages());
						copyOfReactivationMessages = true;
					}

					// The copy flags skip the first message of the category that was used as the
					// base, so its movements are not added twice; its other messages are added.
					for (MensagemSIB mensagemSIB : batch.getInclusionMessages().subList(copyOfInclusionMessages ? 1 : 0, batch.getInclusionMessages().size())) {
						System.out
								.println("Total de Inclusões: " + mensagemSIB.getMensagem().getOperadoraParaANS()
										.getBeneficiarios().getInclusaoOrRetificacaoOrReativacao().size());
						allMessages.get(0)
								.getMensagem().getOperadoraParaANS().getBeneficiarios()
								.getInclusaoOrRetificacaoOrReativacao()
								.addAll(mensagemSIB.getMensagem().getOperadoraParaANS().getBeneficiarios()
										.getInclusaoOrRetificacaoOrReativacao());
					}
					for (MensagemSIB mensagemSIB : batch.getRectificationMessages().subList(copyOfRectifications ? 1 : 0, batch.getRectificationMessages().size())) {
						System.out
								.println("Total de Retificação: " + mensagemSIB.getMensagem().getOperadoraParaANS()
										.getBeneficiarios().getInclusaoOrRetificacaoOrReativacao().size());
						allMessages.get(0)
								.getMensagem().getOperadoraParaANS().getBeneficiarios()
								.getInclusaoOrRetificacaoOrReativacao()
								.addAll(mensagemSIB.getMensagem().getOperadoraParaANS().getBeneficiarios()
										.getInclusaoOrRetificacaoOrReativacao());
					}
					for (MensagemSIB mensagemSIB : batch.getContractMessages().subList(copyOfContractMessages ? 1 : 0, batch.getContractMessages().size())) {
						System.out
								.println("Total de Contratos: " + mensagemSIB.getMensagem().getOperadoraParaANS()
										.getBeneficiarios().getInclusaoOrRetificacaoOrReativacao().size());
						allMessages.get(0)
								.getMensagem().getOperadoraParaANS().getBeneficiarios()
								.getInclusaoOrRetificacaoOrReativacao()
								.addAll(mensagemSIB.getMensagem().getOperadoraParaANS().getBeneficiarios()
										.getInclusaoOrRetificacaoOrReativacao());
					}
					for (MensagemSIB mensagemSIB : batch.getCancelationMessages().subList(copyOfCancelationMessages ? 1 : 0, batch.getCancelationMessages().size())) {
						System.out
								.println("Total de Cancelamentos: " + mensagemSIB.getMensagem().getOperadoraParaANS()
										.getBeneficiarios().getInclusaoOrRetificacaoOrReativacao().size());
						allMessages.get(0)
								.getMensagem().getOperadoraParaANS().getBeneficiarios()
								.getInclusaoOrRetificacaoOrReativacao()
								.addAll(mensagemSIB.getMensagem().getOperadoraParaANS().getBeneficiarios()
										.getInclusaoOrRetificacaoOrReativacao());
					}
					for (MensagemSIB mensagemSIB : batch.getReactivationMessages().subList(copyOfReactivationMessages ? 1 : 0, batch.getReactivationMessages().size())) {
						System.out
								.println("Total de Reativação: " + mensagemSIB.getMensagem().getOperadoraParaANS()
										.getBeneficiarios().getInclusaoOrRetificacaoOrReativacao().size());
						allMessages.get(0)
								.getMensagem().getOperadoraParaANS().getBeneficiarios()
								.getInclusaoOrRetificacaoOrReativacao()
								.addAll(mensagemSIB.getMensagem().getOperadoraParaANS().getBeneficiarios()
										.getInclusaoOrRetificacaoOrReativacao());
					}

					// The CSV is named after the batch file, with an "erro_" prefix and .SBX
					// replaced by .CSV. sb is declared once, outside the batch loop, and is
					// appended to in every batch that has errors.
					if (!BusinessException.getImpl().getErrorMessage().isEmpty()) {
						fileNameErr = file + File.separator + "erro_" + fileName.replace(".SBX", ".CSV");

						FileOutputStream fos = new FileOutputStream(fileNameErr);

						sb.append(BusinessException.getImpl().getErrorMessage());

						fos.write(sb.toString().getBytes());
						fos.close();

						// The "_ERRO" suffix only reaches the zip if this is the last batch,
						// because zipFiles runs once after the loop using the final zipFileName.
						if (noDataFound == 5) {
							zipFileName = zipFileName.concat("_ERRO");
						}
					} else {
						if (noDataFound == 5) {

							// With no errors and no movements, the batch still produces a file,
							// which holds a single empty "não envio" message.
							generateEmptyListSib(zipFileName, fileName, file);
						}
					}

					// Runs only when at least one category had messages; this guarantees that
					// allMessages.get(0) exists.
					if (noDataFound < 5) {
						int size = allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios()
								.getInclusaoOrRetificacaoOrReativacao().size();
						System.out.println("Total de Movimentos: " + size);

						BigDecimal listSize = new BigDecimal(size);
						BigDecimal quantityMessages = listSize;

						// The system property sib.split.value, when set, overrides
						// SibMessageConverter.LIMIT_SIZE as the number of movements per chunk. A
						// value that is not an integer throws NumberFormatException, which is
						// caught by the outer handler.
						if (System.getProperty("sib.split.value") != null) {
							// Rounding mode 0 is BigDecimal.ROUND_UP, and the scale is 0, so this
							// gives the ceiling. For example, 2500 movements with a limit of 1000
							// gives 3 chunks.
							quantityMessages = listSize.divide(
									new BigDecimal(Integer.valueOf(System.getProperty("sib.split.value").trim())), 0);
						} else {
							quantityMessages = listSize.divide(new BigDecimal(SibMessageConverter.LIMIT_SIZE), 0);
						}

						int fromIndex = 0;
						int toIndex = 0;

						List<List<Object>> aux = new ArrayList<List<Object>>();

						// With one chunk or none, the whole list is used as it is. Zero movements
						// still produce one message with an empty list.
						if (quantityMessages.intValue() > 1) {

							if (System.getProperty("sib.split.value") != null) {
								toIndex = Integer.valueOf(System.getProperty("sib.split.value").trim());
							} else {
								toIndex = SibMessageConverter.LIMIT_SIZE;
							}

							int toIndexStatic = toIndex;

							// The chunk bounds advance by the limit, and the upper bound is
							// clamped to size. For example, with size 2500 and a limit of 1000,
							// the chunks are [0,1000), [1000,2000) and [2000,2500).
							for (int i = 0; i < quantityMessages.intValue(); i++) {

								// subList returns views of the base message's list. The addAll
								// below copies those element references into a new CtBeneficiarios
								// before the base is changed again.
								aux.add(allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios()
										.getInclusaoOrRetificacaoOrReativacao().subList(fromIndex, toIndex));
								fromIndex = toIndex;

								toIndex += toIndexStatic;
								toIndex = toIndex > size ? size : toIndex;

							}
						} else {
							aux.add(allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios()
									.getInclusaoOrRetificacaoOrReativacao());
						}

						List<MensagemSIB> mensagemSIB = new ArrayList<MensagemSIB>();

						for (List<Object> list : aux) {
							// Every chunk becomes a new message that reuses the base message's
							// header. The epilogue is left empty here because generateXmlSib sets
							// it.
							MensagemSIB mensagem = new MensagemSIB();
							MensagemSIB.Mensagem mes = new MensagemSIB.Mensagem();
							MensagemSIB.Mensagem.OperadoraParaANS ope = new MensagemSIB.Mensagem.OperadoraParaANS();
							CtBeneficiarios benefs = new CtBeneficiarios();

							benefs.getInclusaoOrRetificacaoOrReativacao().addAll(list);

							ope.setBeneficiarios(benefs);
							mes.setOperadoraParaANS(ope);
							mensagem.setCabecalho(allMessages.get(0).getCabecalho());
							mensagem.setMensagem(mes);
							mensagemSIB.add(mensagem);
						}

						generateXmlSib(fileName, file, mensagemSIB);

					}
				}

				// One zip covers all batches, because zipFiles takes every .SBX and .CSV in the
				// directory. It is named by the last batch's zipFileName.
				zipFiles(processName, zipFileName);
				Thread.sleep(1200);
				removeErrorFiles();
			}
		} catch (Exception e) {
			// Any failure in generation writes an error file zipped as zipFileName_ERRO and
			// unregisters the process, so the same name can run again.
			e.printStackTrace();
			log.error(e);
			generateFileError(file, e, zipFileName);
			if (SibStatusProcess.removeProcess(processName)) {
				try {
					log.info("Arquivos zipados com sucesso. " + "Gerado arquivo " + zipFileName + ".zip no diretório "
							+ FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR) + " .");
				} catch (FoundationPropertiesException e1) {
					e1.printStackTrace();
				}
			}
			return;
		}

		processName = null;
	}

	// Builds one "não envio" message with reason code "62" and writes it through generateXmlSib
	// under fileName. The zipFileName parameter is not read.
	private void generateEmptyListSib(String zipFileName, String fileName, File file)
			throws UtilityException, FileNotFoundException, IOException, XMLHashException {

		List<MensagemSIB> mensagemSIB = new ArrayList<MensagemSIB>();
		mensagemSIB.add(createEmptyMessage("62"));
		generateXmlSib(fileName, file, mensagemSIB);
	}

	private void generateXmlSib(String fileName, File file, List<MensagemSIB> mensagemSIB)
			throws UtilityException, FileNotFoundException, IOException, XMLHashException {

		// For a fileName of ABC.SBX and three messages, the outputs are ABC.SBX, ABC_2.SBX and
		// ABC_3.SBX in the directory.
		int part = 0;
		for (MensagemSIB mensagemItem : mensagemSIB) {
			// Each message is marshalled twice in ISO-8859-1. The first pass has no epilogue and
			// is used only for hashing; the second pass includes the hash.
			CtEpilogo epilogo = new CtEpilogo();

			StringWriter sw = (StringWriter) JaxbUtil.marshal(mensagemItem, new StringWriter(), "iso-8859-1",
					new Class[] { MensagemSIB.class });
			String xml = sw.toString();

			// Gera o hash do arquivo. The .SBX suffix is added once, and each message after the
			// first gets its number in the name, so no message overwrites another.
			part++;
			String fileNameComplete = file + File.separator + fileName.replace(".SBX", "") + (part > 1 ? "_" + part : "");
			FileOutputStream fos = new FileOutputStream(fileNameComplete + ".tmp");
			fos.write(xml.getBytes("iso-8859-1"));
			fos.close();

			// The MD5 is taken from the temporary file, so it covers the XML before the epilogue
			// exists. Setting the epilogue before this point would change the bytes being hashed.
			String hash = XMLHash.getContentHashMD5(new File(fileNameComplete + ".tmp"));
			System.out.println(hash);
			epilogo.setHash(hash);

			mensagemItem.setEpilogo(epilogo);

			StringWriter swWithEpilogo = (StringWriter) JaxbUtil.marshal(mensagemItem, new StringWriter(), "iso-8859-1",
					new Class[] { MensagemSIB.class });
			String xmlWithEpilogo = swWithEpilogo.toString();
			FileOutputStream fosSbx = new FileOutputStream(fileNameComplete + ".SBX");
			fosSbx.write(xmlWithEpilogo.getBytes("iso-8859-1"));
			fosSbx.close();

			// Apaga o xml temporário criado para gerar o hash
			File fileToRemove = new File(fileNameComplete + ".tmp");
			fileToRemove.delete();
		}

	}

	// Writes the exception message and cause to "erro_" + sib.ans + a yyyyMMddHHmmss timestamp +
	// ".txt", then zips that file alone into SIB_GENERATED_DIR as zipFileName_ERRO. IOException is
	// logged and not rethrown.
	private void generateFileError(File file, Exception e, String zipFileName) {
		try {
			String fileName = file + File.separator + "erro_" + System.getProperty("sib.ans")
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";
			FileOutputStream fos = new FileOutputStream(fileName);
			StringBuilder sb = new StringBuilder();
			sb.append("Mensagem:").append(e.getMessage());
			sb.append("Causa:").append(e.getCause());
			fos.write(sb.toString().getBytes());
			fos.close();
			FileUtils.zipFiles(new File[] { new File(fileName) },
					FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR), zipFileName + "_ERRO");
		} catch (IOException e1) {
			log.error(e1);
		} catch (FoundationPropertiesException e1) {
			e1.printStackTrace();
		}
	}

	// Same file naming as generateFileError, but the file holds the given text. It also
	// unregisters the process under zipFileName, which equals the process name when called from
	// onMessage, and then deletes the "erro_" files.
	private void generateFileAlert(File file, String message, String zipFileName) {
		try {
			String fileName = file + File.separator + "erro_" + System.getProperty("sib.ans")
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";
			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(message.getBytes());
			fos.close();
			FileUtils.zipFiles(new File[] { new File(fileName) },
					FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR), zipFileName + "_ERRO");
			if (SibStatusProcess.removeProcess(zipFileName)) {
				log.info("Arquivos zipados com sucesso. " + "Gerado arquivo " + zipFileName + ".zip no diretório "
						+ FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR) + " .");
			}
			removeErrorFiles();
		} catch (IOException e) {
			log.error(e);
		} catch (FoundationPropertiesException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reads SIB_GENERATED_DIR and creates it if missing. mkdir creates one level only, so the
	// parent directory must already exist.
	private File validateDirectory() {
		String pathName = null;
		try {
			pathName = FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR);
		} catch (FoundationPropertiesException e) {
			e.printStackTrace();
		}
		File file = new File(pathName);
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

	// Zips every .SBX and .CSV in the generated directory into zipFileName, deletes the zipped
	// files, and unregisters processName. If no such files exist, only the unregistering happens.
	private void zipFiles(String processName, String zipFileName) {

		File file = validateDirectory();
		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {

				// Any .SBX or .CSV in the directory is included; the files are deleted once zipped,
				// so none is left for a later run.
				return pathname.getName().trim().endsWith(".SBX") || pathname.getName().trim().endsWith(".CSV");
			}
		};
		File[] files = file.listFiles(filter);
		if (null != files && files.length > 0) {
			try {
				FileUtils.zipFiles(files, FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR),
						zipFileName);
				// Deletion happens only after FileUtils.zipFiles returns without throwing. On
				// IOException, the inputs stay in place and an error zip is written.
				for (File zipped : files) {
					zipped.delete();
				}
				if (SibStatusProcess.removeProcess(processName)) {
					log.info(
							"Arquivos zipados com sucesso. " + "Gerado arquivo " + zipFileName + ".zip no diretório "
									+ FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR)
									+ " .");
				} else {
					log.info("O processo não foi encontrado na lista de processos em execução!");
				}
				// The zip is already written at this point, so an exception thrown from
				// removeErrorFiles only lands in the generic catch block.
				removeErrorFiles();
			} catch (IOException e) {
				e.printStackTrace();
				log.info("Erro ao zipar os XML´s do SIB. Causa: " + e.getMessage());
				generateFileError(file, e, zipFileName);
			} catch (FoundationPropertiesException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (SibStatusProcess.removeProcess(processName)) {
			log.info("Processo de Geração do SIB encerrado!");
		}
	}

	// Deletes every file whose name starts with "erro_", ignoring case. Those files have already
	// been zipped by the time this runs. Throws if the configured path is not a directory.
	private void removeErrorFiles() throws Exception {
		String sibGeneratedDir = FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR);
		File sibGeneratedDirFile = new File(sibGeneratedDir);

		if (!sibGeneratedDirFile.isDirectory()) {
			throw new Exception("Diretório " + sibGeneratedDir
					+ " não existe. Verifique a propriedade 'sib.generated.dir'");
		}

		File[] fileArr = sibGeneratedDirFile.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// This also matches the "erro_*.CSV" files from onMessage, so they are deleted
				// here if they are still present.
				return pathname.getName().trim().toLowerCase().startsWith("erro_");
			}
		});

		for (File erroFile : fileArr) {
			String fileName = erroFile.getName();
			String path = null;
			try {
				path = FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR)
						+ System.getProperty("file.separator") + fileName;
			} catch (FoundationPropertiesException e) {
				e.printStackTrace();
			}

			File file = new File(path);
			file.delete();
		}
	}

	// Builds a message with no beneficiaries that carries only the given reason code in
	// naoEnvioBeneficiarios. The header comes from SibMessageConverter.getHeader(). The epilogue
	// is left for generateXmlSib to fill.
	private MensagemSIB createEmptyMessage(String motivo) {

		CtNaoEnvioBeneficiarios naoEnvio = new CtNaoEnvioBeneficiarios();
		// The reason code must be a decimal integer string; otherwise, the BigInteger constructor
		// throws NumberFormatException.
		naoEnvio.setMotivoNaoEnvioBeneficiarios(new BigInteger(motivo));

		MensagemSIB mensagem = new MensagemSIB();
		MensagemSIB.Mensagem mes = new MensagemSIB.Mensagem();
		MensagemSIB.Mensagem.OperadoraParaANS ope = new MensagemSIB.Mensagem.OperadoraParaANS();

		ope.setNaoEnvioBeneficiarios(naoEnvio);
		mes.setOperadoraParaANS(ope);
		mensagem.setCabecalho(SibMessageConverter.getHeader());
		mensagem.setMensagem(mes);
		return mensagem;
	}

}
