/*
 * Runs one generation of SIB beneficiary XML files for a period each time a JMS message arrives,
 * reading the period and the output zip name from the message's string properties. It fetches four
 * categories of data from the injected SibConnectorLocal bean: inclusion, rectification,
 * cancellation/reactivation and contract change. When the sib.connector system property is GPS,
 * each category is fetched in batches driven by the shared static RowIdController.rowid; otherwise
 * it is fetched with one call. All beneficiary entries are merged into the first message's list,
 * split into chunks and marshalled as ISO-8859-1 .sbx files, each carrying an epilogue whose MD5
 * hash is taken from a copy written without the epilogue. The .sbx and .err files in the generated
 * directory are then zipped and deleted, and the run's entry is removed from SibStatusProcess; a
 * failure instead produces an error text zipped under the zip name plus _ERRO.
 */
package com.welmeren.saude.sib.mdb;

import br.gov.ans.sibxml.validador.xml.XMLHash;

import com.melratro.common.util.file.FileUtils;
import com.melratro.common.util.xml.JaxbUtil;
import com.melratro.properties.FoundationProperties;
import com.melratro.properties.FoundationPropertiesException;
import com.melratro.properties.enumerations.FoundationPropertiesEnum;
import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.business.abstracts.SibConnectorLocal;
import com.welmeren.saude.sib.business.unicoo.ConexaoDb;
import com.welmeren.saude.sib.commom.exceptions.BusinessException;
import com.welmeren.saude.sib.generated.CtBeneficiarios;
import com.welmeren.saude.sib.generated.CtEpilogo;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJB;
import javax.ejb.MessageDriven;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

/**
 * Consumes queue/GenerationSIBQueue with auto-acknowledge, and DLQMaxResent is set to 0; one
 * message drives one full generation run through onMessage.
 */
@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/GenerationSIBQueue"),
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
		@ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge"),
		@ActivationConfigProperty(propertyName = "DLQMaxResent", propertyValue = "0") })
public class GenerationSIBMDB implements MessageListener {

	private static final Logger log = Logger.getLogger(GenerationSIBMDB.class);
	
	// Source of all four data categories; in the GPS path the batch loops end only once its calls
	// leave RowIdController.rowid equal to "-1".
	@EJB(name = "ejb/SibConnectorLocal", beanInterface = SibConnectorLocal.class)
	private SibConnectorLocal sibEjb;

	// Reads the period, fetches and merges the four categories, writes the chunked .sbx files,
	// then zips them; every exit path tries to remove zipFileName from SibStatusProcess.
	@SuppressWarnings("unchecked")
	@Override
	public void onMessage(Message message) {
		log.info("Iniciando o processamento de geração do SIB!");
		
		Date period = null;		
		String propTmp = null;
		String zipFileName = null;
		String fileNameErr = null;
		
		// Resolved before the message is read so the error paths below already have a directory
		// for the error file.
		File file = validateDirectory();

		try {
			// If reading this property throws, zipFileName stays null, and the error zip is then
			// named "null_ERRO" by string concatenation.
			propTmp = message.getStringProperty("period");
			zipFileName = message.getStringProperty("zipFileName");
			// Configurar aqui o tipo de periodo
			period = new SimpleDateFormat("dd/MM/yyyy").parse(propTmp);
		} catch (ParseException e1) {
			log.error("GenerationSIBMDB - Ocorreu um erro ao converter a data " + propTmp
					+ " para o formato dd/MM/yyyy");
			
			// The process entry is cleared before returning so the zip name is no longer listed as
			// running; the log line is written only when removeProcess reports that an entry was
			// found.
			if(SibStatusProcess.removeProcess(zipFileName)) {
				try {
					log.info("Arquivos zipados com sucesso. Gerado arquivo " + zipFileName + ".zip " 
							+ "no diretório " + FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR) + " .");
				} catch (FoundationPropertiesException e) {
					e.printStackTrace();
				} 
			}
			log.error(e1);
			// Writes the exception to a text file zipped as zipFileName_ERRO, and the return skips
			// generation entirely.
			generateFileError(file, e1, zipFileName);
			return;
		} catch (JMSException e1) {
			log.error("GenerationSIBMDB - Ocorreu um erro ao receber as propriedades da mensagem JMS");
			
			if(SibStatusProcess.removeProcess(zipFileName)) {
				try {
					log.info("Arquivos zipados com sucesso. Gerado arquivo " + zipFileName + ".zip " 
							+ "no diretório " + FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR) + " .");
				} catch (FoundationPropertiesException e) {
					e.printStackTrace();
				}
			}
			log.error(e1);
			// Same handling as for a bad date: error zip, then return without generating anything.
			generateFileError(file, e1, zipFileName);
			return;
		}

		try {
			// Each flag marks the category that seeded the accumulator, so the later copy pass
			// does not append that category's entries a second time.
			boolean copyOfInclusionMessages = false;
			boolean copyOfCancelationMessages = false;
			boolean copyOfContractMessages = false;
			boolean copyOfRectifications = false;
			
			StringBuilder sb = new StringBuilder();
			// Counts categories that returned no messages; a count of 4 means there is nothing to
			// generate for the period.
			int noDataFound = 0;
			StringWriter sw = null;
			List<MensagemSIB> inclusionMessages = null;
			List<MensagemSIB> contractMessages = null;
			List<MensagemSIB> rectifications = null;
			List<MensagemSIB> cancelationMessages = null;
			// Only element 0 of this list is ever used; it is the accumulator whose beneficiary
			// list receives every entry.
			List<MensagemSIB> allMessages = new ArrayList<MensagemSIB>();

			// Clears the shared error collector that is read after the fetches to decide whether
			// to write the .err file.
			BusinessException.getImpl().clearErrors();

			log.info("Iniciano o processamento da geração dos dados de inclusão!");
			
			// GPS selects the batched overloads that loop on RowIdController.rowid; any other
			// value makes a single call per category.
			if (System.getProperty("sib.connector").trim().equals("GPS")) {
				inclusionMessages = generatedInclusionMessage(file, period, true);
			} else {
				inclusionMessages = generatedInclusionMessage(file, period);
			}

			log.info("Dados de inclusão recuperados com sucesso! Total de registros:" + inclusionMessages.size());

			// The first inclusion message becomes the accumulator and the entries of the rest are
			// appended to its list; for messages with 2, 5 and 1 entries the accumulator ends with
			// 8. This mutates the list inside the first returned message.
			if (!inclusionMessages.isEmpty()) {				
				allMessages = new ArrayList<MensagemSIB>();
				allMessages.add(inclusionMessages.get(0));
				for (int i = 1; i < inclusionMessages.size(); i++) {
					allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao()
							.addAll(inclusionMessages.get(i).getMensagem().getOperadoraParaANS().getBeneficiarios()
									.getInclusaoOrRetificacaoOrReativacao());
				}
				copyOfInclusionMessages = true;
			} else {
				noDataFound++;
			}

			// Resets the shared cursor before the next category is fetched.
			RowIdController.rowid = "0";
			
			log.info("Iniciano o processamento da geração dos dados de retificação!");

			if (System.getProperty("sib.connector").trim().equals("GPS")) {
				rectifications = generatedRectificationMessage(file, period, true);
			} else {
				rectifications = generatedRectificationMessage(file, period);
			}

			log.info("Dados de retificação recuperados com sucesso! Total de registros:" + rectifications.size());
			
			if (!rectifications.isEmpty()) {
				// Rectifications seed the accumulator only when inclusion returned nothing;
				// otherwise they are appended in the copy pass below.
				if(allMessages.isEmpty()) {
					allMessages = new ArrayList<MensagemSIB>();
					allMessages.add(rectifications.get(0));
					for (int i = 1; i < rectifications.size(); i++) {
						allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao()
								.addAll(rectifications.get(i).getMensagem().getOperadoraParaANS().getBeneficiarios()
										.getInclusaoOrRetificacaoOrReativacao());
					}
					copyOfRectifications = true;
				}
			} else {
				noDataFound++;
			}

			log.info("Iniciando o processamento da geração dos dados de cancelamento e reativação!");

			if (System.getProperty("sib.connector").trim().equals("GPS")) {
				cancelationMessages = generatedCancelationOrReactivationMessage(file, period, true);
			} else {
				cancelationMessages = generatedCancelationOrReactivationMessage(file, period);
			}

			log.info("Dados de cancelamento/reativação recuperados com sucesso! Total de registros:" + cancelationMessages.size());
			
			if (!cancelationMessages.isEmpty()) {
				// Seeds only when both earlier categories were empty.
				if(allMessages.isEmpty()) {
					allMessages = new ArrayList<MensagemSIB>();
					allMessages.add(cancelationMessages.get(0));
					for (int i = 1; i < cancelationMessages.size(); i++) {
						allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao()
								.addAll(cancelationMessages.get(i).getMensagem().getOperadoraParaANS().getBeneficiarios()
										.getInclusaoOrRetificacaoOrReativacao());
					}
					copyOfCancelationMessages = true;
				}
			} else {
				noDataFound++;
			}

			log.info("Iniciano o processamento da geração dos dados de contratos!");
			
			if (System.getProperty("sib.connector").trim().equals("GPS")) {
				contractMessages = generatedChangeContractMessage(file, period, true);
			} else {
				contractMessages = generatedChangeContractMessage(file, period);
			}

			log.info("Dados de contratos recuperados com sucesso! Total de registros:" + contractMessages.size());

			if (!contractMessages.isEmpty()) {
				// Seeds only when all three earlier categories were empty.
				if(allMessages.isEmpty()) {
					allMessages = new ArrayList<MensagemSIB>();
					allMessages.add(contractMessages.get(0));
					for (int i = 1; i < contractMessages.size(); i++) {
						allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao()
								.addAll(contractMessages.get(i).getMensagem().getOperadoraParaANS().getBeneficiarios()
										.getInclusaoOrRetificacaoOrReativacao());
					}
					copyOfContractMessages = true;
				}
			} else {
				noDataFound++;
			}

			log.info("Fazendo a cópia dos dados para uma lista única - Inclusão!");
			// Each pass appends every message of a category that did not seed the accumulator. The
			// loop runs only when that category has messages, and then some category seeded
			// element 0, so allMessages.get(0) is never evaluated on an empty list.
			if(!copyOfInclusionMessages) {
				for (MensagemSIB mensagemSIB : inclusionMessages) {
					allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao()
							.addAll(mensagemSIB.getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao());
				}				
			}

			log.info("Fazendo a cópia dos dados para uma lista única - Retificação!");
			if(!copyOfRectifications) {
				for (MensagemSIB mensagemSIB : rectifications) {
					allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao()
							.addAll(mensagemSIB.getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao());
				}				
			}
			
			log.info("Fazendo a cópia dos dados para uma lista única - Cancelamento!");
			if(!copyOfCancelationMessages) {
				for (MensagemSIB mensagemSIB : cancelationMessages) {
					allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao()
							.addAll(mensagemSIB.getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao());
				}				
			}

			log.info("Fazendo a cópia dos dados para uma lista única - Contrato!");
			if(!copyOfContractMessages) {
				for (MensagemSIB mensagemSIB : contractMessages) {
					allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao()
							.addAll(mensagemSIB.getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao());
				}				
			}

			if (!BusinessException.getImpl().getErrorMessage().isEmpty()) {
				log.info("Criando o arquivo com as inconsistências na base de dados!");
				// The .err file goes into the generated directory, so the zip step at the end
				// picks it up along with the .sbx files.
				fileNameErr = file + File.separator + "erro_" + System.getProperty("sib.ans")
						+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".err";
			
				
				sb.append(BusinessException.getImpl().getErrorMessage());
				try (FileOutputStream fos = new FileOutputStream(fileNameErr)) {
					// getBytes() here uses the platform default charset, unlike the ISO-8859-1
					// used for the XML.
					fos.write(sb.toString().getBytes());
				}
				
				log.info("Arquivo de inconsistências criado!");
			}
			
			// sb may already hold the error messages written to the .err file, so the alert text
			// is those errors followed by the no-data sentence.
			if (noDataFound == 4) {
				log.info("Não foi encontrado nenhuma informação para o período!");
				sb.append("Nenhuma informação para ser gerada no periodo");
				generateFileAlert(file, sb.toString(), zipFileName);
			} else {
				
				log.info("Iniciando o processo de criação dos arquivos com limitação de 100 registros por arquivo!");
				
				int size = allMessages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios()
				.getInclusaoOrRetificacaoOrReativacao().size();
				
				BigDecimal listSize = new BigDecimal(size);
				BigDecimal quantityMessages = null;
				
				if(System.getProperty("sib.split.value") != null) {
					// The rounding mode argument 0 is BigDecimal.ROUND_UP at the dividend's scale
					// of 0, so this is a ceiling division: 250 entries with a chunk size of 100
					// give 2.5, rounded up to 3 files. sib.split.value, when set, overrides
					// SibMessageConverter.LIMIT_SIZE.
					quantityMessages = listSize.divide(new BigDecimal(Integer.valueOf(System.getProperty("sib.split.value").trim())), 0);
				} else {
					quantityMessages = listSize.divide(new BigDecimal(SibMessageConverter.LIMIT_SIZE), 0);
				}
				
				List<List<Object>> aux = new ArrayList<List<Object>>();
				
				// One or zero chunks means the whole merged list is sent as a single message.
				if(quantityMessages.intValue() > 1) {
					int fromIndex = 0;
					int toIndex = 0;
					if(System.getProperty("sib.split.value") != null) {
						toIndex = Integer.valueOf(System.getProperty("sib.split.value").trim());
					} else {
						toIndex = SibMessageConverter.LIMIT_SIZE;
					}
					final int toIndexStatic = toIndex;

					// For 250 entries and chunk 100 this yields subList(0,100), subList(100,200),
					// then toIndex 300 is clamped to 250 for subList(200,250). The sublists are
					// views of the accumulator, which is not modified afterwards; their contents
					// are copied into new CtBeneficiarios below.
					for(int i = 0; i < quantityMessages.intValue(); i ++) {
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
					// Every chunk becomes its own MensagemSIB sharing the header object of the
					// first merged message; the epilogue is added per file later.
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
				
				log.info("Iniciando o loop dos registros do SIB!");
				for (MensagemSIB mensagemSIB2 : mensagemSIB) {
					CtEpilogo epilogo = new CtEpilogo();
					
					// First marshal is without an epilogue; these bytes are what the hash is
					// computed over.
					sw = (StringWriter) JaxbUtil.marshal(mensagemSIB2, new StringWriter(), "iso-8859-1", new Class[] { MensagemSIB.class });
					
					String xml = sw.toString();
									
					// The name has one-second resolution, so the pause at the end of the loop is
					// what keeps consecutive chunks from getting the same name.
					String fileName = System.getProperty("sib.ans")
							+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".sbx";									
					String fileNameComplete = file + File.separator + fileName;
									
					log.info("Criando o arquivo temporário " + fileNameComplete + ".tmp");
					try (FileOutputStream fos = new  FileOutputStream(fileNameComplete + ".tmp")) {
						// Written in ISO-8859-1 to match the encoding declared to the marshaller,
						// so the hashed bytes equal the XML content.
						fos.write(xml.getBytes("iso-8859-1"));
					}
					
					String sibConnector = System.getProperty("sib.connector").trim();
					
					// For UNICOO, the file name is recorded by a stored procedure against the
					// control number that SibStatusProcess.controlNumbers holds for the period's
					// yyyyMM key.
					if (sibConnector.equals("UNICOO")) {
						log.info("Iniciando processamento específico para o ERP UNICOO");
					
						Connection con = null;
						CallableStatement call = null;
						try {
							con = new ConexaoDb().getConnection();
							call = con.prepareCall("{call  PCK_BENEF_ANS_IN35.PR_GRAVA_CONTROLE_ARQUIVO (?, ?)}");
							call.setInt(1, SibStatusProcess.controlNumbers.get(new SimpleDateFormat("yyyyMM").format(period)));
							call.setString(2, fileName);
							log.info("Iniciando o processamento do objeto PCK_BENEF_ANS_IN35.PR_GRAVA_CONTROLE_ARQUIVO!");
							call.execute();
						} catch (Exception e) {
							log.error("Ocorreu ao executar a PCK! Erro:" + e.getMessage());
							e.printStackTrace();
						} finally {
							if (call != null) {
								call.close();
							}
							if (con != null) {
								con.close();
							}
						}
					}
					
					// O hash do epílogo é calculado sobre o XML temporário gerado sem epílogo
					String hash = XMLHash.getContentHashMD5(new File(fileNameComplete + ".tmp"));
					System.out.println(hash);

					// The epilogue is attached only after hashing, so the stored hash covers the
					// document without its own epilogue.
					epilogo.setHash(hash);
					mensagemSIB2.setEpilogo(epilogo);
					
					log.info("Gerando o XML em forma de String para ser salvo no disco");

					// Second marshal includes the epilogue and becomes the final .sbx content.
					sw = (StringWriter) JaxbUtil.marshal(mensagemSIB2, new StringWriter(), "iso-8859-1", new Class[] { MensagemSIB.class });

					xml = sw.toString();
					
					log.info("Salvando o arquivo no disco!");
					try (FileOutputStream fos = new  FileOutputStream(fileNameComplete)) {
						fos.write(xml.getBytes("iso-8859-1"));
					}
					
					log.info("Arquivo salvo com sucesso!");
					log.info("Apagando o arquivo temporário " + fileNameComplete + ".tmp");

					// The return value of delete is ignored; a leftover .tmp is not matched by the
					// zip filter.
					new File(fileNameComplete + ".tmp").delete();
					
					log.info("Sleep de 1.2SEG para liberar os recursos da máquina!");
					// Waiting over a second ensures the next chunk's yyyyMMddHHmmss timestamp
					// differs, so its .sbx file does not overwrite this one.
					Thread.sleep(1200);
				}
				
			}			
		} catch (Exception e) {
			e.printStackTrace();
			generateFileError(file, e, zipFileName);
			
			if(SibStatusProcess.removeProcess(zipFileName)) {
				try {
					log.info("Arquivos zipados com sucesso. Gerado arquivo " + zipFileName + ".zip " 
							+ "no diretório " + FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR) + " .");
				} catch (FoundationPropertiesException e1) {
					e1.printStackTrace();
				}
			}
			
			return;
		}

		// Only .sbx and .err files in the generated directory are zipped, and deleted once zipped
		// so that a later run does not pack them again.
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().trim().endsWith(".sbx") || pathname.getName().trim().endsWith(".err");
			}
		};

		// listFiles returns null when the path is not a readable directory, which the check below
		// handles.
		File[] files = file.listFiles(filter);

		if (null != files && files.length > 0) {
			try {
				// The zip is written into the same generated directory; its .zip name does not
				// match the filter, so it is never repacked.
				FileUtils.zipFiles(files, FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR),
						zipFileName);
				for (File zipped : files) {
					zipped.delete();
				}

				if(SibStatusProcess.removeProcess(zipFileName)) {
					log.info("Arquivos zipados com sucesso. Gerado arquivo " + zipFileName + ".zip " 
							+ "no diretório " + FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR) + " .");
				} else {
					log.info("O processo não foi encontrado na lista de processos em execução!");
				}
			} catch (IOException e) {
				e.printStackTrace();
				log.info("Erro ao zipar os XML´s do SIB. Causa: " + e.getMessage());
				generateFileError(file, e, zipFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Also covers runs where no files were listed or zipping threw, since the removeProcess
		// inside the zip block was then skipped.
		if(SibStatusProcess.removeProcess(zipFileName)) {
			try {
				log.info("Arquivos zipados com sucesso. Gerado arquivo " + zipFileName + ".zip " 
						+ "no diretório " + FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR) + " .");
			} catch (FoundationPropertiesException e) {
				e.printStackTrace();
			}
		}
		
		log.info("Processamento de geração do SIB finalizado!");
	}

	
	// Writes "Mensagem:" plus the exception message and "Causa:" plus its cause, with no
	// separator, to erro_<sib.ans><timestamp>.txt, then zips that file as zipFileName_ERRO in the
	// generated directory. The .txt itself stays behind and is not matched by the .sbx/.err
	// filter.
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
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// Same file naming and _ERRO zip as the error writer, but the given text is written verbatim
	// with the platform default charset.
	private void generateFileAlert(File file, String message, String zipFileName) {
		try {
			String fileName = file + File.separator + "erro_" + System.getProperty("sib.ans")
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";

			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(message.getBytes());
			fos.close();

			FileUtils.zipFiles(new File[] { new File(fileName) },
					FoundationProperties.getProperty(FoundationPropertiesEnum.SIB_GENERATED_DIR), zipFileName + "_ERRO");
		} catch (IOException e1) {
			log.error(e1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reads SIB_GENERATED_DIR, which serves both as the working directory for .sbx, .tmp and .err
	// files and as the zip destination. mkdir creates only the last path element, so its parent
	// must already exist.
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

	// Single call returning the connector's list as is; exceptions are rethrown unchanged.
	private List<MensagemSIB> generatedInclusionMessage(File file, Date period) throws Exception {

		List<MensagemSIB> inclusionMessages = new ArrayList<MensagemSIB>();
		try {
			inclusionMessages = (List<MensagemSIB>) sibEjb.inclusion(period);
			
			return inclusionMessages;

		} catch (Exception e) {

			throw e;
		}
	}

	// Resets the cursor to "0" and calls inclusion repeatedly, appending each batch, until the
	// connector leaves the rowid at "-1"; the do-while makes at least one call, so three batches
	// before "-1" mean three calls.
	private List<MensagemSIB> generatedInclusionMessage(File file, Date period, boolean isGPS) throws Exception {

		List<MensagemSIB> inclusionMessages = new ArrayList<MensagemSIB>();
		
		RowIdController.rowid = "0";

		// Busca em lotes até o conector sinalizar o fim com rowid "-1"
		do {
			try {
				inclusionMessages.addAll((List<MensagemSIB>) sibEjb.inclusion(period));
			} catch (Exception e) {
				throw e;
			}
			log.info("Controle - RowId:"+RowIdController.rowid);
		} while (!RowIdController.rowid.equals("-1"));

		return inclusionMessages;
	}

	private List<MensagemSIB> generatedCancelationOrReactivationMessage(File file, Date period, boolean b) throws Exception {
		List<MensagemSIB> cancelationMessages = new ArrayList<MensagemSIB>();
		
		// Like the other batched fetches, this one starts again from rowid "0".
		RowIdController.rowid = "0";
		do {
			try {
				// Each call returns one batch, and the loop condition relies on the connector
				// having advanced RowIdController.rowid.
				cancelationMessages.addAll((List<MensagemSIB>) sibEjb.cancelationOrReactivation(period));
			} catch (Exception e) {
				throw e;
			}
		} while (!RowIdController.rowid.equals("-1"));
	
		return cancelationMessages;
	}


	private List<MensagemSIB> generatedCancelationOrReactivationMessage(File file, Date period) throws Exception {
		// The empty list is replaced by the connector's result; a failure rethrows before anything
		// is returned.
		List<MensagemSIB> cancelationMessages = Collections.emptyList();
		try {

			cancelationMessages = (List<MensagemSIB>) sibEjb.cancelationOrReactivation(period);

			return cancelationMessages;

		} catch (Exception e) {

			throw e;

		}		
	}

	private List<MensagemSIB> generatedChangeContractMessage(File file, Date period) throws Exception {

		List<MensagemSIB> contractMessages = Collections.emptyList();
		try {

			// Single call, as in the other non-GPS fetches.
			contractMessages = (List<MensagemSIB>) sibEjb.contractChange(period);

			return contractMessages;

		} catch (Exception e) {

			throw e;
		}
	}
	
	// Batched like the other GPS fetches, restarting the shared cursor at "0" before the first
	// call.
	private List<MensagemSIB> generatedChangeContractMessage(File file, Date period, boolean isGPS) throws Exception {
		List<MensagemSIB> contractMessages = new ArrayList<MensagemSIB>();
		RowIdController.rowid = "0";
		do {
			try {
				contractMessages.addAll((List<MensagemSIB>) sibEjb.contractChange(period));
			} catch (Exception e) {
				throw e;
			}
		} while (!RowIdController.rowid.equals("-1"));
	
		return contractMessages;
	}

	private List<MensagemSIB> generatedRectificationMessage(File file, Date period, boolean isGPS) throws Exception {
		List<MensagemSIB> rectifications = new ArrayList<MensagemSIB>();
		RowIdController.rowid = "0";
		log.info("Iniciando processamento da retificação");
		do {
			try {
				// The stack trace is printed before rethrowing, and onMessage's outer handler then
				// writes the error zip.
				List<MensagemSIB> tmp = (List<MensagemSIB>) sibEjb.rectification(period);
				log.info("Adicionando retificações a lista a ser retornada para o MDB!");
				rectifications.addAll(tmp);
				log.info("Adicionado, verificando se ha mais dados no GPS para buscar!");
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} while (!RowIdController.rowid.equals("-1"));
		log.info("Terminou as buscas da retificaçao!");
		return rectifications;
	}
	
	private List<MensagemSIB> generatedRectificationMessage(File file, Date period) throws Exception {
		List<MensagemSIB> rectifications = Collections.emptyList();
		try {
			// Returns the connector's list directly, or rethrows its exception.
			rectifications = (List<MensagemSIB>) sibEjb.rectification(period);

			return rectifications;
		} catch (Exception e) {

			throw e;
		}		
	}
}
