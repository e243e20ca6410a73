/*
 * Runs a repeating EJB timer that reconciles pending conference records and transfer records
 * through the connector implementation. Once no pending records of a kind remain, it closes the
 * ERP file tracked in ReturnSibStatusProcess with a text summary or a semicolon-separated transfer
 * report. startTimer creates one timer only when the service has none, and the static isActive
 * flag keeps ticks from overlapping. Counts and error text build up in static holders
 * (ConferenceStaticCount, BusinessException.getImpl()) across ticks and are reset here once the
 * conference summary is written. finishProcess marks files whose records hold status 66 as
 * finished with ERROR.
 */
package com.welmeren.saude.sib.business.timer;

import com.melratro.properties.FoundationProperties;
import com.melratro.properties.enumerations.FoundationPropertiesEnum;
import com.welmeren.saude.sib.business.abstracts.SibConnector;
import com.welmeren.saude.sib.business.abstracts.SibConnectorLocal;
import com.welmeren.saude.sib.commom.exceptions.BusinessException;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.conference.ConferenceStaticCount;
import com.welmeren.saude.sib.entity.SibConferencia;
import com.welmeren.saude.sib.entity.SibTransferenciaConferencia;
import com.welmeren.saude.sib.foundation.ReturnSibData;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerService;

import org.jboss.annotation.ejb.LocalBinding;

@Stateless
@LocalBinding(jndiBinding = "ejb/ConferenceFilesLocal")
public class ConferenceFilesBean implements ConferenceFilesLocal {

	/**
	 * Injected by the container; getTimers on it returns the timers of this bean, which startTimer
	 * uses to avoid creating a second one.
	 */
	@Resource
	private TimerService timerService;
	@EJB(name = "ejb/SibConnectorLocal", beanInterface = SibConnectorLocal.class)
	private SibConnectorLocal sibConnectorLocal;
	/**
	 * Static, so the guard is shared by every bean instance in this class loader; it stops a new
	 * tick from starting while a previous one is still running; it is checked and set in one step.
	 */
	private static final AtomicBoolean isActive = new AtomicBoolean(false);

	@Override
	public void startTimer(Serializable info) throws Exception {
		Collection<Timer> timers = timerService.getTimers();
		// Creating the timer only when none exists means repeated startTimer calls never stack
		// timers that fire in parallel.
		if (timers.size() == 0) {
			System.out.println("Iniciando o Processo de Conferencia de Dados...");
			Integer messageTimer = null;
			try {
				// The property holds the interval in seconds and is capped at 30; for example a
				// value of 45 becomes 30, giving a period of 30000 ms.
				messageTimer = Integer.valueOf(FoundationProperties.getProperty(FoundationPropertiesEnum.COM_WELMEREN_SIB_CONFERENCE_PROCESS_MESSAGE_TIMER));
				if (messageTimer > 30) {
					System.out.println("[SibConnectorService.findSibConferenciaByStatus()] [Reconfigurando a propriedade \"com.welmeren.sib.conference.processmessage.timer\" para 30, o valor informado é muito alto!] ");
					messageTimer = 30;
				}
			} catch (Exception e) {
				// Any failure reading or parsing the property, such as a missing or non-numeric
				// value, falls back to 10 seconds.
				messageTimer = 10;
			}
			// The first expiration is immediate (now), and the timer then repeats every
			// messageTimer seconds with info attached.
			this.timerService.createTimer(new Date(), messageTimer * 1000, info);
		}
	}

	@Override
	public void stopTimer(Serializable info) throws Exception {
	}

	@Timeout
	public void timeOut(Timer timer) {
		
		// When the configured connector is UNICOO the tick returns at once and neither
		// reconciliation runs.
		if (System.getProperty("sib.connector").trim().equals("UNICOO")) {
			return;
		}
		
		// Only one tick at a time gets past this check; a tick that finds the flag already true
		// skips the whole run rather than waiting.
		if (isActive.compareAndSet(false, true)) {
			try {
				List<SibConferencia> listTmp = Collections.emptyList();
				List<SibConferencia> list = this.sibConnectorLocal.findSibConferenciaByStatus();
				if ((list != null) && (list.size() > 0)) {
					try {
						// The shared update flag from ConferenceStaticCount goes to the connector;
						// it is set back to false only after a conference summary is written.
						listTmp = SibConnector.getImplementation().processConference(list, ConferenceStaticCount.getUpdate());

						for (SibConferencia item : listTmp) {
							// A record still at status 0 after processing was not touched by the
							// ERP layer, so it is saved as status 88 with that message; every
							// returned record is merged.
							if (item.getStatus() == 0) {
								item.setStatus(88);
								item.setErro("Registro nao foi atualizado pela camada do ERP");
							}
							this.sibConnectorLocal.entityMerge(item);
						}

					} catch (SibConnectorException e) {
						// A connector failure is only printed, so the summary and transfer steps
						// below still run on this tick.
						e.printStackTrace();
					}
				} else {
					// With nothing pending, finishProcess closes any file whose records ended at
					// status 66.
					this.finishProcess();
				}

				// The summary is written only on a tick that finds no pending conference records,
				// that is, after the last batch of the file has been processed.
				if ((list == null) || (list.size() == 0)) {
					String fileName = this.sibConnectorLocal.findProcErp();
					if (fileName != null) {
						ReturnSibData returnSibData = ReturnSibStatusProcess.getProcess(fileName);
						// The summary is written when the file has no tracked process yet or its
						// process is still RUNNING.
						if ((returnSibData == null) || (returnSibData.getStatus().equals(ReturnSibData.StatusProcess.RUNNING))) {
							try {
								StringBuilder sb = new StringBuilder();
								String listErros = "";

								// Builds a header with the divergent and business-error counts
								// gathered across ticks, followed by blank lines before the
								// accumulated error text.
								listErros = "Resumo processamento arquivo de conferencia SIB" + System.getProperty("line.separator") + System.getProperty("line.separator") + "Registros Divergentes : " + ConferenceStaticCount.getDiverCount() + System.getProperty("line.separator") + "Registros Erro Negocio: " + (ConferenceStaticCount.getErrorCount() + System.getProperty("line.separator")) + System.getProperty("line.separator") + System.getProperty("line.separator") + System.getProperty("line.separator");

								listErros = listErros.concat(System.getProperty("line.separator") + System.getProperty("line.separator"));

								sb.append(listErros);

								sb.append(BusinessException.getImpl().getErrorMessage());

								ReturnSibStatusProcess.finishProcess(fileName, sb.toString(), ReturnSibData.StatusProcess.COMPLETE);

								// These resets come after finishProcess; if it throws IOException
								// they are skipped and the counts and messages carry over to the
								// next tick.
								ConferenceStaticCount.cleanConferenceCounts();
								ConferenceStaticCount.setUpdate(false);
								BusinessException.getImpl().setErrorMessage("");

								// Deletes the file's conference records, so later ticks do not
								// find them again.
								this.sibConnectorLocal.removeSibConferencia(fileName);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				List<SibTransferenciaConferencia> listTmpTransf = Collections.emptyList();
				isActive.set(true);
				// The transfer pass runs on every tick, whatever the conference pass found.
				List<SibTransferenciaConferencia> listTransfer = this.sibConnectorLocal.findSibTransferByStatus();
				if ((listTransfer != null) && (listTransfer.size() > 0)) {
					try {
						listTmpTransf = SibConnector.getImplementation().processTransfer(listTransfer, false);

						for (SibTransferenciaConferencia item : listTmpTransf) {
							if (item.getStatus() == 0) {
								item.setStatus(88);
								item.setErro("Registro nao foi atualizado pela camada do ERP");
							}
							this.sibConnectorLocal.entityMerge(item);
						}

					} catch (SibConnectorException e) {
						e.printStackTrace();
					}
				} else {
					// Runs the same status-66 sweep as the conference pass.
					this.finishProcess();
				}

				if ((listTransfer == null) || (listTransfer.size() == 0)) {
					String fileName = this.sibConnectorLocal.findTransfErp();
					if (fileName != null) {
						ReturnSibData returnSibData = ReturnSibStatusProcess.getProcess(fileName);
						// Unlike the conference summary, the report is written only when a tracked
						// process exists and is still RUNNING.
						if ((returnSibData != null) && (returnSibData.getStatus().equals(ReturnSibData.StatusProcess.RUNNING))) {
							try {
								StringBuilder sb = new StringBuilder();
								
								// Header row of 22 quoted, semicolon-terminated columns followed
								// by two line separators; each data row below writes the same 22
								// fields in the same order.
								sb.append("\"CCO\";");
								sb.append("\"Código do Beneficiário\";");
								sb.append("\"CPF\";");
								sb.append("\"Nome\";");
								sb.append("\"Sexo\";");
								sb.append("\"Data de Nascimento\";");
								sb.append("\"Nome da Mãe\";");
								sb.append("\"Situação\";");
								sb.append("\"Logradouro\";");
								sb.append("\"Número\";");
								sb.append("\"Bairro\";");
								sb.append("\"CEP\";");
								sb.append("\"Reside Exterior\";");
								sb.append("\"Relação de Dependencia\";");
								sb.append("\"Data de Contratação\";");
								sb.append("\"Número Plano ANS\";");
								sb.append("\"Cobertura Parcial Temporária\";");
								sb.append("\"Itens Excluidos da Cobertura\";");
								sb.append("\"CNPJ Empresa Contratante\";");
								sb.append("\"CEI Empresa Contratante\";");
								sb.append("\"Situação de Transferência\";");
								sb.append("\"Data de Atualização\";");
								sb.append(System.getProperty("line.separator") + System.getProperty("line.separator"));

								// Birth, contract and update dates are written as
								// day/month/four-digit year.
								SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
								
								List<SibTransferenciaConferencia> listFiles = this.sibConnectorLocal.findSibTransferByFile(fileName);
								for (SibTransferenciaConferencia sibTransferenciaConferencia : listFiles) {
									
									// Each field is wrapped in double quotes and ends with a
									// semicolon; a null value is written as an empty quoted field
									// so columns stay aligned.
									if (sibTransferenciaConferencia.getCco() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getCco() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getCodigobeneficiario() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getCodigobeneficiario() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getCpf() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getCpf() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getNome() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getNome() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getSexo() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getSexo() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getDatanascimento() != null) {
										sb.append("\"" + df.format(sibTransferenciaConferencia.getDatanascimento()) + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getNomemae() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getNomemae() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getSituacao() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getSituacao()+ "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getLogradouro() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getLogradouro() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getNumero() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getNumero() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getBairro() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getBairro() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getCep() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getCep() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getResideexterior() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getResideexterior() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getRelacaodependencia() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getRelacaodependencia() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getDatacontratacao() != null) {
										sb.append("\"" + df.format(sibTransferenciaConferencia.getDatacontratacao()) + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getNumeroplanoans() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getNumeroplanoans() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getCoberturaparcialtemp() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getCoberturaparcialtemp() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getItemexcluidocobertura() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getItemexcluidocobertura() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getCnpjempcontratante() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getCnpjempcontratante() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getCeiempresacontrat() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getCeiempresacontrat() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getSituacaotransferencia() != null) {
										sb.append("\"" + sibTransferenciaConferencia.getSituacaotransferencia() + "\";");
									} else {
										sb.append("\"\";");
									}
									
									if (sibTransferenciaConferencia.getDataatualizacao() != null) {
										sb.append("\"" + df.format(sibTransferenciaConferencia.getDataatualizacao()) + "\";");
									} else {
										sb.append("\"\";");
									}
									
									// One line separator ends each record row.
									sb.append(System.getProperty("line.separator"));
								}

								// Marks the transfer file COMPLETE and hands over the full report
								// text.
								ReturnSibStatusProcess.finishGPSTransferProcess(fileName, sb.toString(), ReturnSibData.StatusProcess.COMPLETE);
								
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			} catch (Exception e) {
				// Any other exception is printed; the finally block still releases the guard.
				e.printStackTrace();
			} finally {
				// Releasing the flag here lets the next tick run even after a failure.
				isActive.set(false);
			}
		}
	}

	/**
	 * Each row from findStatusProcess is read as status at index 1 (an Integer) and file name at
	 * index 2. The loop stops at the first row with status 0, so rows after it are not examined
	 * and their order matters.
	 */
	private void finishProcess() {
		List<Object[]> objectArr = this.sibConnectorLocal.findStatusProcess();
		for (Object[] objects : objectArr) {
			if (((Integer) objects[1]).intValue() == 0) {
				break;
			}
			if (((Integer) objects[1]).intValue() == 66) {
				String fileName = (String) objects[2];
				// Files the status tracker already knows are left alone; only untracked ones are
				// closed here.
				if (!ReturnSibStatusProcess.searchProcess(fileName)) {
					List<SibConferencia> listTmp = this.sibConnectorLocal.findSibConferenciaByStatusAndFile(Integer.valueOf(66), fileName);
					StringBuilder sb = new StringBuilder();
					for (SibConferencia sibConferencia : listTmp) {
						// Each record's error text goes on its own line; for example errors A and
						// B give "A\nB\n", and a null error is appended as the word null.
						sb.append(sibConferencia.getErro()).append("\n");
					}
					try {
						// Closes the file with ERROR and the joined error lines.
						ReturnSibStatusProcess.finishProcess(fileName, sb.toString(), ReturnSibData.StatusProcess.ERROR);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
