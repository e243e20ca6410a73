/*
 * Stateless bean with bean-managed transactions that drives the SIB import and export flow. It
 * passes message building, batch work and conference processing to
 * SibConnector.getImplementation(). It sends JMS messages that start background generation or
 * return-file processing. It stores imported conference and transfer files as rows at status 0,
 * committed in chunks of 1000 through the injected UserTransaction. The find methods read those
 * pending rows in capped pages, the Erp methods inspect per-file status counts to pick a finished
 * file, and the remove methods delete a file's rows by its name stem.
 */
package com.welmeren.saude.sib.business.implementation;

import com.melratro.properties.FoundationProperties;
import com.melratro.properties.enumerations.FoundationPropertiesEnum;
import com.welmeren.connector.progress.appserver.progressdata.sib.SibParametersProgressData;
import com.welmeren.saude.sib.business.abstracts.SibConnector;
import com.welmeren.saude.sib.business.abstracts.SibConnectorLocal;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.entity.SibBatch;
import com.welmeren.saude.sib.entity.SibConferencia;
import com.welmeren.saude.sib.entity.SibResultVo;
import com.welmeren.saude.sib.entity.SibTransferenciaConferencia;
import com.welmeren.saude.sib.entity.SibTransferenciaTab;
import com.welmeren.saude.sib.foundation.ReturnSibData;
import com.welmeren.saude.sib.foundation.ReturnSibStatusProcess;
import com.welmeren.saude.sib.generated.CtConferencia;
import com.welmeren.saude.sib.generated.CtConferenciaTransferencia;
import com.welmeren.saude.sib.generated.CtTab;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.ApplicationException;
import javax.ejb.EJBContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;
import org.jboss.annotation.ejb.LocalBinding;

/**
 * Under bean-managed transactions no container transaction wraps these methods, so each method
 * that writes here begins and commits its own transaction through ut.
 */
@ApplicationException(rollback = true)
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "ejb/SibConnectorLocal")
@LocalBinding(jndiBinding = "ejb/SibConnectorLocal")
public class SibConnectorService implements SibConnectorLocal {

	/**
	 * Demarcates every write in this bean; each begin must be matched by a commit or a rollback,
	 * and rollbackOpenTransaction checks its status before rolling back.
	 */
	@Resource
	private UserTransaction ut;
	
	/**
	 * Supplies the caller principal whose name createGenerateBatchBackground writes into the
	 * progress data.
	 */
	@Resource
	private EJBContext context;
	
	/**
	 * Destination of createProcessBackground.
	 */
	@Resource(mappedName="queue/GenerationSIBQueue")
	private Queue generationSibQueue;

	/**
	 * Destination of createGenerateBatchBackground.
	 */
	@Resource(mappedName="queue/GenerationNewSIBQueue")
	private Queue generationNewSibQueue;
	
	/**
	 * Destination of createJMSProcessResult.
	 */
	@Resource(mappedName="queue/ReturnSIBQueue")
	private Queue returnSibQueue;

	/**
	 * Each send opens its own connection from this factory and closes it in finally.
	 */
	@Resource(mappedName="java:/XAConnectionFactory")
	private ConnectionFactory jmsConnectionFactory;	
	
	/**
	 * Entity manager for the SIB tables; its inserts, deletes and merges become durable only when
	 * ut commits.
	 */
	@PersistenceContext(unitName = "DSFoundationAutorizadorEJB")
	private EntityManager em;

	private static Logger logger = Logger.getLogger(SibConnectorService.class);
	
	/**
	 * Delegates to the implementation and casts its result to the list of messages the interface
	 * returns.
	 */
	@Override
	public List<MensagemSIB> cancelationOrReactivation(final Date period) throws SibConnectorException {
		return (List<MensagemSIB>) SibConnector.getImplementation().cancelationOrReactivation(period);
	}

	/**
	 * Same delegation as cancelationOrReactivation, for contract changes in the given period.
	 */
	@Override
	public List<MensagemSIB> contractChange(final Date period) throws SibConnectorException {
		return (List<MensagemSIB>) SibConnector.getImplementation().contractChange(period);
	}

	/**
	 * Same delegation, for inclusions in the given period.
	 */
	@Override
	public List<MensagemSIB> inclusion(final Date period) throws SibConnectorException {
		return (List<MensagemSIB>) SibConnector.getImplementation().inclusion(period);
	}

	/**
	 * Same delegation, for rectifications in the given period.
	 */
	@Override
	public List<MensagemSIB> rectification(final Date period) throws SibConnectorException {
		return (List<MensagemSIB>) SibConnector.getImplementation().rectification(period);
	}

    /**
     * Starts background SIB generation with one message that carries two string properties and no
     * body: the period as dd/MM/yyyy, so 7 March 2020 becomes 07/03/2020, and the zip file name. A
     * JMSException is logged and rethrown unchanged.
     */
    @Override
    public void createProcessBackground(String zipFileName, Date date) throws JMSException {
        
        Connection connection = null;
        Destination dest = generationSibQueue;
        
        try {
            connection = jmsConnectionFactory.createConnection();

            // Create the session
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(dest);
            ObjectMessage objMessage = session.createObjectMessage();
            // A new SimpleDateFormat is built on each call, so no formatter is shared between
            // threads.
            objMessage.setStringProperty("period", (new SimpleDateFormat("dd/MM/yyyy")).format(date));
            objMessage.setStringProperty("zipFileName", zipFileName);
            producer.send(objMessage);


            session.close();
            connection.close();
            
        } catch (JMSException e) {
            logger.error("Erro ao iniciar processamento do SIB.");
            e.printStackTrace();
            throw e;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    
    /**
     * Queues processing of a returned file; all four arguments travel as string properties of an
     * otherwise empty message. A send failure is wrapped in a SibConnectorException that keeps the
     * JMS message text.
     */
    @Override
    public void createJMSProcessResult(String tempDirectory, String fileName, String period, String periodMovimentation) 
    		throws SibConnectorException{
        
        Destination dest = returnSibQueue;

        Connection connection = null;
        try {
            connection = jmsConnectionFactory.createConnection();

            // Create the session
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(dest);
            
            // Send message
            ObjectMessage message = session.createObjectMessage();
            message.setStringProperty("tempDirectory", tempDirectory);
            message.setStringProperty("fileName", fileName);
            message.setStringProperty("period", period);
            message.setStringProperty("periodMovimentation", periodMovimentation);
            
            producer.send(message);
            session.close();
            connection.close();
            
        } catch (JMSException e) {
        	logger.error("Erro ao iniciar o processo de upload do SIB");
            e.printStackTrace();
            throw new SibConnectorException(e.getMessage(), e);
        } finally {
            // This close also runs when the send threw; an error from it is only printed, so the
            // SibConnectorException already thrown is not replaced.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (JMSException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Pure delegation; both period dates go to the implementation as given.
	 */
	@Override
	public Collection<SibResultVo> processResult(final List<MensagemSIB> mensagemSib, final Date period, final Date periodMovimentation)
			throws SibConnectorException {
		return SibConnector.getImplementation().processResult(mensagemSib, period, periodMovimentation);
	}

	@Override
	public void persistConferenceFile(final MensagemSIB mensagemSIB, final String fileName, final Date startPeriod, 
			final Date movimentPeriod, final Date dtImportation) throws SibConnectorException {
		// Each beneficiary becomes one SibConferencia row with status 0, which
		// findSibConferenciaByStatus later picks up. Rows go in chunks of 1000, each committed on
		// its own, so a failure part way through rolls back only the open chunk and leaves the
		// earlier chunks stored. The failure is then passed on to the caller.
		final List<CtConferencia.Beneficiario> list = mensagemSIB.getMensagem().getAnsParaOperadora().getConferencia().getBeneficiario();
		// Dates inside the message are read as yyyy-MM-dd, and the period columns are written as
		// yyyyMM integers, so a start period in March 2020 is stored as 202003.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final SimpleDateFormat sdfPeriod = new SimpleDateFormat("yyyyMM");
		// Counts rows persisted since the last commit and goes back to 0 at each chunk boundary.
		int cont = 0;
		try {
			// Opens the first chunk's transaction; an empty beneficiary list still reaches the
			// final flush and commit and stores no rows.
			ut.begin();
			for (final CtConferencia.Beneficiario beneficiario : list) {
				final SibConferencia entity = new com.welmeren.saude.sib.entity.SibConferencia();
				entity.setArquivo(fileName);
				entity.setStatus(0);
				entity.setCco(beneficiario.getCco());
				// The residence municipality is copied without parsing, while the municipality
				// code further down is parsed to an int.
				entity.setCodigoMunicipioResidencia(beneficiario.getEndereco() != null ? beneficiario.getEndereco().getCodigoMunicipioResidencia() : null);
				entity.setCcoBeneficiarioTitular(beneficiario.getVinculo() != null ? beneficiario.getVinculo().getCcoBeneficiarioTitular() : null);
				try {
					// dataAtualizacao arrives as text; a ParseException is printed and leaves the
					// field unset, so a bad date never stops the import.
					entity.setDataAtualizacao(beneficiario.getDataAtualizacao() != null ? sdf.parse(beneficiario.getDataAtualizacao()) : null);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				entity.setSituacao(beneficiario.getSituacao());
				// When the beneficiary has no vinculo, every contract field of the row stays
				// unset.
				if (beneficiario.getVinculo() != null) {
					try {
						if (beneficiario.getVinculo().getDataCancelamento() != null) {
							// The year, month and day parts are joined with dashes before parsing,
							// so parts 2019, 3 and 7 give the text 2019-3-7, which the yyyy-MM-dd
							// pattern still reads because single-digit fields are accepted when
							// parsing.
							entity.setDataCancelamento(sdf.parse(beneficiario.getVinculo().getDataCancelamento().getYear() + "-"
									+ beneficiario.getVinculo().getDataCancelamento().getMonth() + "-"
									+ beneficiario.getVinculo().getDataCancelamento().getDay()));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						if (beneficiario.getVinculo().getDataContratacao() != null) {
							entity.setDataContratacao(sdf.parse(beneficiario.getVinculo().getDataContratacao().getYear() + "-"
									+ beneficiario.getVinculo().getDataContratacao().getMonth() + "-"
									+ beneficiario.getVinculo().getDataContratacao().getDay()));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						if (beneficiario.getVinculo().getDataReativacao() != null) {
							entity.setDataReativacao(sdf.parse(beneficiario.getVinculo().getDataReativacao().getYear() + "-"
									+ beneficiario.getVinculo().getDataReativacao().getMonth() + "-"
									+ beneficiario.getVinculo().getDataReativacao().getDay()));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					entity
							.setItemExcluidoCobertura(beneficiario.getVinculo().getItensExcluidosCobertura() != null ? beneficiario.getVinculo()
									.getItensExcluidosCobertura().intValue() : null);
					// The cancellation reason is stored as its text form, not as a number.
					entity.setMotivoCancelamento(beneficiario.getVinculo().getMotivoCancelamento() != null ? beneficiario.getVinculo()
							.getMotivoCancelamento().toString() : null);
					entity.setCodigoBeneficiario(beneficiario.getVinculo().getCodigoBeneficiario());
					entity
							.setCoberturaParcialTemp(beneficiario.getVinculo().getCoberturaParcialTemporaria() != null ? beneficiario.getVinculo()
									.getCoberturaParcialTemporaria().intValue() : null);
					entity.setCnpjEmpContratante(beneficiario.getVinculo().getCnpjEmpresaContratante());
					entity.setCeiEmpresaContrat(beneficiario.getVinculo().getCeiEmpresaContratante());
					// A non-empty ANS plan number is stored together with the portability plan
					// number; only when it is null or empty is the operator plan number stored
					// instead.
					if (beneficiario.getVinculo().getNumeroPlanoANS() != null && !beneficiario.getVinculo().getNumeroPlanoANS().equals("")) {
						entity.setNumeroPlanoANS(beneficiario.getVinculo().getNumeroPlanoANS());
						entity.setNumeroPlanoPortabilidade(beneficiario.getVinculo().getNumeroPlanoPortabilidade());
					} else {
						entity.setNumeroPlanoOperadora(beneficiario.getVinculo().getNumeroPlanoOperadora());
					}
					entity.setRelacaoDependencia(beneficiario.getVinculo().getRelacaoDependencia() != null ? beneficiario.getVinculo()
							.getRelacaoDependencia().intValue() : null);
				}
				if (beneficiario.getEndereco() != null) {
					// A missing municipality code or CEP is stored as 0. Text that is not numeric
					// throws NumberFormatException, which rolls back the open chunk and fails the import.
					entity.setCodigoMunicipio(beneficiario.getEndereco().getCodigoMunicipio() != null ? Integer.valueOf(
							beneficiario.getEndereco().getCodigoMunicipio()).intValue() : 0);
					entity.setCep(beneficiario.getEndereco().getCep() != null ? Integer.valueOf(beneficiario.getEndereco().getCep()).intValue()
							: 0);
					entity.setBairro(beneficiario.getEndereco().getBairro());
					entity.setLogradouro(beneficiario.getEndereco().getLogradouro());
					// A missing street number is stored as an empty string rather than null.
					entity.setNumero(beneficiario.getEndereco().getNumero() != null ? beneficiario.getEndereco().getNumero() : "");
					entity.setResideExterior(beneficiario.getEndereco().getResideExterior() != null ? beneficiario.getEndereco()
							.getResideExterior().intValue() : null);
					entity.setTipoEndereco(beneficiario.getEndereco().getTipoEndereco());
					entity.setComplemento(beneficiario.getEndereco().getComplemento());
				}
				if (beneficiario.getIdentificacao() != null) {
					entity.setCns(beneficiario.getIdentificacao().getCns());
					entity.setCpf(beneficiario.getIdentificacao().getCpf());
					try {
						if (beneficiario.getIdentificacao().getDataNascimento() != null) {
							entity.setDataNascimento(sdf.parse(beneficiario.getIdentificacao().getDataNascimento().getYear() + "-"
									+ beneficiario.getIdentificacao().getDataNascimento().getMonth() + "-"
									+ beneficiario.getIdentificacao().getDataNascimento().getDay()));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					entity.setNome(beneficiario.getIdentificacao().getNome());
					entity.setNomeMae(beneficiario.getIdentificacao().getNomeMae());
					entity.setPisPasep(beneficiario.getIdentificacao().getPisPasep());
					// getSexo is read with no null check, so identification data without a sex
					// value throws NullPointerException here; the outer catch then rolls back the
					// open chunk and throws SibConnectorException.
					entity.setSexo(beneficiario.getIdentificacao().getSexo().intValue());
					entity.setDn(beneficiario.getIdentificacao().getDn());
				}

				// Every row of a file gets the same two period values, recomputed per row from the
				// argument dates.
				entity.setPeriodo(Integer.valueOf(sdfPeriod.format(startPeriod)));
				entity.setPeriodoMovimentacao(Integer.valueOf(sdfPeriod.format(movimentPeriod)));
				entity.setDataImportacao(dtImportation);
				em.persist(entity);
				// commit in batches of 1000 records
				if (++cont >= 1000) {
					// Flushing before the commit sends this chunk's inserts inside its own
					// transaction; a new transaction then opens for the next chunk. With 2500
					// beneficiaries, commits happen at 1000 and 2000, and the last 500 go in the
					// final commit.
					em.flush();
					ut.commit();
					cont = 0;
					ut.begin();
				}
			}
			// Commits the last partial chunk; when the count is an exact multiple of 1000 this
			// commits an empty transaction.
			em.flush();
			ut.commit();
		} catch (final Exception e) {
			try {
				// Rolls back only the open chunk. If no transaction is active, as after a failed
				// begin or commit, the rollback's own exception is printed and the original
				// failure is still thrown.
				ut.rollback();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (SystemException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new SibConnectorException(e.getMessage(), e);
		}
	}

	/**
	 * Reads one page of pending conference rows, those at status 0. The page size comes from a
	 * foundation property capped at 3000: a value of 5000 becomes 3000, and a missing or
	 * non-numeric value falls back to 100.
	 */
	@Override
	public List<SibConferencia> findSibConferenciaByStatus() {
	    Integer messageCount = null;
	    try {
	        messageCount = Integer.valueOf(FoundationProperties.getProperty(FoundationPropertiesEnum.COM_WELMEREN_SIB_CONFERENCE_PROCESS_MESSAGE_COUNT));
	        if(messageCount > 3000) {
    	           System.out.println("[SibConnectorService.findSibConferenciaByStatus()] " +
    	               "[Reconfigurando a propriedade \"com.welmeren.sib.conference.processmessage.count\" " +
    	               "para 3000, o valor informado é muito alto!] ");
    	           messageCount = 3000;
    	       }
	    } catch(Exception e) {
	        messageCount = 100;
	    }
	       
		// The query has no ordering, so the database decides which pending rows fill the page; a
		// row keeps coming back in later pages until its status leaves 0.
		return em.createQuery("select sc from SibConferencia sc where sc.status=0").setMaxResults(messageCount).getResultList();
	}
	
	/**
	 * Pages pending transfer rows the same way, but the size comes from a JVM system property that
	 * defaults to 100, with the same 3000 cap.
	 */
	@Override
	public List<SibTransferenciaConferencia> findSibTransferByStatus() {
	    Integer messageCount = null;
        try {
            messageCount = Integer.valueOf(System.getProperty("com.welmeren.sib.transfer.processmessage.count", "100"));
            if(messageCount > 3000) {
                System.out.println("[SibConnectorService.findSibTransferByStatus()] " +
                    "[Reconfigurando a propriedade \"com.welmeren.sib.transfer.processmessage.count\" " +
                    "para 3000, o valor informado é muito alto!] ");
                messageCount = 3000;
            }
        } catch(Exception e) {
            messageCount = 100;
        }
		return em.createQuery("select sc from SibTransferenciaConferencia sc where sc.status=0").setMaxResults(messageCount).getResultList();
	}

	/**
	 * Returns at most 100 rows for the given status and file; the file name must match exactly,
	 * case included.
	 */
	@Override
	public List<SibConferencia> findSibConferenciaByStatusAndFile(final Integer status, final String fileName) {
		return em.createQuery("select sc from SibConferencia sc where sc.status=?1 and sc.arquivo=?2").setParameter(1, status)
				.setParameter(2, fileName).setMaxResults(100).getResultList();
	}

	/**
	 * Returns one row per status and file pair, in the form count, status, file name, lowest
	 * status first; findProcErp depends on that order.
	 */
	@Override
	public List<Object[]> findStatusProcess() {
		return em.createQuery("select count(*), s.status, s.arquivo from SibConferencia s group by s.status, s.arquivo order by s.status")
				.getResultList();
	}

	/**
	 * Returns the name of a conference file whose rows have all been processed, or null. For
	 * example, if file A holds 40 rows at status 99 and 10 at 88, total is 50, the per-file
	 * grouping gives A with 50, and A is returned.
	 */
	@Override
	public String findProcErp() {
		List<Object[]> list = findStatusProcess();
		// Row count per file regardless of status; these counts are read as Long below.
		List<Object[]> listTwo = em.createQuery("select count(*), s.arquivo from SibConferencia s group by s.arquivo").getResultList();
		// total counts every row whose status is not 0 of the first group's file. It is compared
		// with each file's full row count.
		int total = 0;
		for (Object[] objects : list) {
			// list.get(0) is reached only when list is non-empty, so an empty table skips both
			// loops and ends in the final return null.
			if (((Integer) objects[1]).intValue() != 0 && objects[2].equals(list.get(0)[2])) {
				total += Integer.valueOf(String.valueOf(objects[0])).intValue();
			}
		}

		// The rows are ordered by status, so a low status group such as 0 returns null at once.
		// Otherwise every row is finished, and the first status group's file is returned.
		for (Object[] objects : list) {
			if (((Integer) objects[1]).intValue() != 99 && ((Integer) objects[1]).intValue() != 88) {
				return null;
			}

			// Any file whose full row count equals total passes this check, and the name returned
			// is the one of the current status group.
			for (Object[] objects2 : listTwo) {
				if (((Long) objects2[0]).longValue() == total) {
					return (String) objects[2];
				}
			}
		}
		return null;
	}

	/**
	 * Same grouping as findStatusProcess, over the transfer conference rows and keyed by
	 * nomearquivo.
	 */
	@Override
	public List<Object[]> findStatusTransfProcess() {
		return em
				.createQuery("select count(*), s.status, s.nomearquivo from SibTransferenciaConferencia s group by s.status, s.nomearquivo order by s.status")
				.getResultList();
	}

	/**
	 * Returns a transfer file whose rows are all at status 99 and whose return process is either
	 * not tracked yet or still RUNNING, or null otherwise. Because the groups are ordered by
	 * status, any group below 99 ends the search with null. For example, file T with 30 rows, all
	 * at 99, matching a per-file total of 30, is returned unless ReturnSibStatusProcess reports it
	 * in another state.
	 */
	@Override
	public String findTransfErp() {
		List<Object[]> list = findStatusTransfProcess();
		List<Object[]> listTwo = em.createQuery("select count(*), s.nomearquivo from SibTransferenciaConferencia s group by s.nomearquivo")
				.getResultList();

		for (Object[] objects : list) {
			if (((Integer) objects[1]).intValue() != 99) {
				return null;
			}

			for (Object[] objects2 : listTwo) {
				// The lookup uses only the outer group's file, so each inner pass gets the same
				// answer.
				ReturnSibData returnSibData = ReturnSibStatusProcess.getProcess((String) objects[2]);
				if (((Long) objects2[0]).longValue() == ((Long) objects[0]).longValue()) {
					if (returnSibData == null || returnSibData.getStatus().equals(ReturnSibData.StatusProcess.RUNNING)) {
						return (String) objects[2];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Failures are not thrown. The error text, encoded with the platform default charset, is
	 * returned instead of the file bytes, so the caller receives a byte array either way.
	 */
	@Override
	public byte[] insertReturnArq(List<SibConferencia> sibConferencia) {
		try {
			return SibConnector.getImplementation().processConference2(sibConferencia);
		} catch (SibConnectorException e) {
			System.out.println("Erro ao inserir arquivo na tabela SIB_RETORNO_CONFERENCIA_ARQ");
			e.printStackTrace();
			return ("Erro ao inserir arquivo na tabela SIB_RETORNO_CONFERENCIA_ARQ: " + e.getMessage()).getBytes();
		}
	}
	
	/**
	 * Same error handling as insertReturnArq; only the message prefix in the returned bytes
	 * differs.
	 */
	@Override
	public byte[] callpck(Object[] objArr) {
		try {
			return SibConnector.getImplementation().processConferenceSpecific(objArr);
		} catch (SibConnectorException e) {
			System.out.println("Erro ao inserir arquivo na tabela SIB_RETORNO_CONFERENCIA_ARQ");
			e.printStackTrace();
			return ("Erro ao processar a conferência: " + e.getMessage()).getBytes();
		}
	}
	
	/**
	 * Delegation; any exception from the implementation reaches the caller unchanged.
	 */
	@Override
	public boolean preValidation(HashMap<String, Object> parameters) throws Exception {
		return SibConnector.getImplementation().preValidation(parameters);
	}

	/**
	 * Deletes every conference row of a file and then runs the implementation's cleanup in the
	 * same transaction. It returns true only when the commit succeeds.
	 */
	@Override
	public boolean removeSibConferencia(String fileName) {
		try {
			ut.begin();
			// The file name is upper-cased and its extensions are stripped. The remaining stem
			// then matches the files named after it, the stem followed by an extension.
			fileName = fileName.toUpperCase().replace(".ZIP", "").replace(".RPX", "").replace(".CNX", "").replace(".TXT", "")
					.replace(".TRANSF", "");

			// For example, lote.zip becomes LOTE, and the pattern LOTE.% matches stored names
			// LOTE.RPX or lote.txt alike, because the stored name is upper-cased too. Each
			// extension is removed wherever it appears, so A.TXT.ZIP also becomes A.
			em.createQuery("delete from SibConferencia sc where upper(sc.arquivo) LIKE ?1").setParameter(1, fileName + ".%")
					.executeUpdate();
			// Cleanup runs inside the same user transaction as the delete. After a failure the
			// error is printed, the transaction is rolled back and false is returned.
			SibConnector.getImplementation().cleanDataSibConference();
			ut.commit();
			return true;
		} catch (SibConnectorException e) {
			e.printStackTrace();
		} catch (NotSupportedException e) {
			e.printStackTrace();
		} catch (SystemException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RollbackException e) {
			e.printStackTrace();
		} catch (HeuristicMixedException e) {
			e.printStackTrace();
		} catch (HeuristicRollbackException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions; it ends whatever transaction is still
		// open.
		rollbackOpenTransaction();
		return false;
	}

	/**
	 * Removes a transfer file's conference and tab rows using the same name-stem rule as
	 * removeSibConferencia, with no further cleanup call.
	 */
	@Override
	public boolean removeSibTransferencia(String fileName) {
		try {
			ut.begin();
			fileName = fileName.toUpperCase().replace(".ZIP", "").replace(".RPX", "").replace(".CNX", "").replace(".TXT", "")
					.replace(".TRANSF", "");
			// Conference rows are deleted before their tab rows, both matched by the same name
			// stem followed by an extension.
			em.createQuery("delete from SibTransferenciaConferencia sc where upper(sc.nomearquivo) LIKE ?1")
					.setParameter(1, fileName + ".%").executeUpdate();
			em.createQuery("delete from SibTransferenciaTab sc where upper(sc.nomearquivo) LIKE ?1").setParameter(1, fileName + ".%")
					.executeUpdate();

			ut.commit();
			return true;
		} catch (NotSupportedException e) {
			e.printStackTrace();
		} catch (SystemException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RollbackException e) {
			e.printStackTrace();
		} catch (HeuristicMixedException e) {
			e.printStackTrace();
		} catch (HeuristicRollbackException e) {
			e.printStackTrace();
		}
		// A failed delete is rolled back and reported as false.
		rollbackOpenTransaction();
		return false;
	}

	/**
	 * Rolls back only while a transaction is associated, so a failed begin, or a commit that
	 * already ended the transaction, does not cause a second error. Any error from the status
	 * check or the rollback is printed and dropped.
	 */
	private void rollbackOpenTransaction() {
		try {
			if (ut.getStatus() != Status.STATUS_NO_TRANSACTION) {
				ut.rollback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike findSibConferenciaByStatusAndFile, this returns every row of the exact file name,
	 * with no page limit and no status filter.
	 */
	@Override
	public List<SibConferencia> findSibConferenciaByFile(String fileName) {
		return em.createQuery("select sc from SibConferencia sc where sc.arquivo=?1").setParameter(1, fileName).getResultList();
	}

	/**
	 * Returns all transfer conference rows of the exact file name, unpaged.
	 */
	@Override
	public List<SibTransferenciaConferencia> findSibTransferByFile(String fileName) {
		return em.createQuery("select sc from SibTransferenciaConferencia sc where sc.nomearquivo=?1").setParameter(1, fileName)
				.getResultList();
	}

	/**
	 * Delegation to the implementation's full batch list.
	 */
	@Override
	public List<com.welmeren.saude.sib.entity.SibBatch> getAllBatchs() throws SibConnectorException {
		List<com.welmeren.saude.sib.entity.SibBatch> result = SibConnector.getImplementation().getAllBatchs();
		return result;
	}

	@Override
	public Date getLastBatchDate() throws SibConnectorException {
		return SibConnector.getImplementation().getLastBatchDate();
	}

	/**
	 * Starts generation of a new batch. The progress data goes as the message body and the process
	 * name as a string property; a JMSException is logged and rethrown.
	 */
	@Override
	public void createGenerateBatchBackground(String processName, SibParametersProgressData sibProgressData) throws JMSException {

		Connection connection = null;
		Destination dest = generationNewSibQueue;

		try {
			connection = jmsConnectionFactory.createConnection();

			// Create the session
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(dest);

			// Create the progress message
			ObjectMessage objMessage = session.createObjectMessage();
			objMessage.setStringProperty("processName", processName);
			// The argument object is changed in place, so after the call the caller's instance
			// also carries the generation user name.
			sibProgressData.setGenerationUser(context.getCallerPrincipal().getName());
			// setObject takes a Serializable, so the progress data type must be one to compile
			// here.
			objMessage.setObject(sibProgressData);
			producer.send(objMessage);

			// If sending fails the exception is rethrown and the connection, with its session,
			// is closed in finally.
			session.close();
			connection.close();
		} catch (JMSException e) {
			logger.error("Erro ao iniciar processamento do SIB.");
			e.printStackTrace();
			throw e;
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	@Override
	public void markBatchAsSent(Integer batchId) throws SibConnectorException {
		// Delegation; the batch id is passed unchanged.
		SibConnector.getImplementation().markBatchAsSent(batchId);
	}

	@Override
	public void deletePendingBatch(String fileName) throws SibConnectorException {
		// Delegation; the file name is passed as given, with none of the stem handling used by the
		// remove methods.
		SibConnector.getImplementation().deletePendingBatch(fileName);
	}

	@Override
	public void updateBeneficiary(Object beneficiary) throws SibConnectorException {
		SibConnector.getImplementation().updateBeneficiary(beneficiary);
	}
	
	/**
	 * updateRegister is passed through as given, null included.
	 */
	@Override
	public List<SibConferencia> processConference(List<SibConferencia> sibConferenciaList, Boolean updateRegister) throws SibConnectorException {
	    return SibConnector.getImplementation().processConference(sibConferenciaList, updateRegister);
	}

	@Override
	public void removeMovementsFromBatch(Integer batchId, Object beneficiary) throws SibConnectorException {
		SibConnector.getImplementation().updateBeneficiary(beneficiary);

	}

	/**
	 * The implementation's result is cast to a list of batches and returned typed as Object.
	 */
	@Override
	public Object getBatchPendingSend(Date endDate) throws SibConnectorException {
		List<com.welmeren.saude.sib.entity.SibBatch> result = (List<com.welmeren.saude.sib.entity.SibBatch>) SibConnector.getImplementation().getBatchPendingSend(endDate);
		return result;
	}
	
	/**
	 * Stores a transfer file as one SibTransferenciaTab row for its header, then one
	 * SibTransferenciaConferencia row at status 0 per beneficiary, which findSibTransferByStatus
	 * later picks up. Rows commit in chunks of 1000, the header within the first chunk. A failure
	 * rolls back only the open chunk and is rethrown as SibConnectorException.
	 */
	@Override
	public void persistTransferFile(final MensagemSIB mensagemSIB, final String fileName, final Date startPeriod,
			final Date movimentPeriod, final Date dtImportation) throws SibConnectorException {
		final List<CtConferenciaTransferencia.Beneficiario> list=mensagemSIB.getMensagem().getAnsParaOperadora().getTransferencia().getConferencia().getBeneficiario();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final SimpleDateFormat sdfPeriod = new SimpleDateFormat("yyyyMM");
		int cont = 0;
		try{
			ut.begin();
			CtTab tabela = mensagemSIB.getMensagem().getAnsParaOperadora().getTransferencia().getTab();
			SibTransferenciaTab entityTab = new SibTransferenciaTab();
			// The header id is set only when present, converted through BigInteger.valueOf.
			if (tabela.getId()!=null){
				entityTab.setId(BigInteger.valueOf(tabela.getId()));
			}
			try {
				if (tabela.getDataExecucaoProcesso() != null) {
					entityTab.setDataexecucaoprocesso(sdf.parse(tabela.getDataExecucaoProcesso().getYear() + "-"
							+ tabela.getDataExecucaoProcesso().getMonth()
							+ "-" + tabela.getDataExecucaoProcesso().getDay()));
				}
			} catch (ParseException e) {
					e.printStackTrace();
			}
			try{ 
				if (tabela.getDataEfetivaTransferencia() != null) {
					entityTab.setDataefetivatransferencia(sdf.parse(tabela.getDataEfetivaTransferencia().getYear() + "-"
							+ tabela.getDataEfetivaTransferencia().getMonth()
							+ "-" + tabela.getDataEfetivaTransferencia().getDay()));
				}
			} catch (ParseException e) {		
					e.printStackTrace();
			}
			entityTab.setOperadoracedente(tabela.getRegsAnsOperadoraCedente());
			entityTab.setOperadoraadquirente(tabela.getRegsAnsOperadoraAdquirente());
			entityTab.setPeriodo(Integer.valueOf(sdfPeriod.format(startPeriod)));
			entityTab.setPeriodomovimentacao(Integer.valueOf(sdfPeriod.format(movimentPeriod)));
			entityTab.setDataimportacao(dtImportation);
			entityTab.setNomearquivo(fileName);
			// The header is persisted before any beneficiary, so each row can copy the sequence
			// number the header holds after persist.
			em.persist(entityTab);
			for (final CtConferenciaTransferencia.Beneficiario beneficiario : list) {
				final SibTransferenciaConferencia entity = new com.welmeren.saude.sib.entity.SibTransferenciaConferencia();
				
				entity.setSeqTransferencia(entityTab.getNrsequencial());
				entity.setStatus(0);
				entity.setCco(beneficiario.getCco());
				entity.setSituacao(beneficiario.getSituacao());
				try {
					entity.setDataatualizacao(beneficiario.getDataAtualizacao()!=null?sdf.parse(beneficiario.getDataAtualizacao()):null);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				entity.setSituacaotransferencia(beneficiario.getSituacaoTransferencia());
				
				if (beneficiario.getIdentificacao()!=null){
					entity.setCpf(beneficiario.getIdentificacao().getCpf());
					entity.setDn(beneficiario.getIdentificacao().getDn());
					entity.setPispasep(beneficiario.getIdentificacao().getPisPasep());
					entity.setCns(beneficiario.getIdentificacao().getCns());
					entity.setNome(beneficiario.getIdentificacao().getNome());
					// As in persistConferenceFile, identification data without a sex value throws
					// here and fails the open chunk.
					entity.setSexo(beneficiario.getIdentificacao().getSexo().intValue());
					try {
						if (beneficiario.getIdentificacao().getDataNascimento() != null) {
							entity.setDatanascimento(sdf.parse(beneficiario.getIdentificacao().getDataNascimento().getYear() + "-" + 
									beneficiario.getIdentificacao().getDataNascimento().getMonth()
									+ "-" + beneficiario.getIdentificacao().getDataNascimento().getDay()));
						}
					} catch (ParseException e) {	
						e.printStackTrace();
					}
					entity.setNomemae(beneficiario.getIdentificacao().getNomeMae());		
				}
				if (beneficiario.getEndereco()!=null){
					entity.setLogradouro(beneficiario.getEndereco().getLogradouro());
					entity.setNumero(beneficiario.getEndereco().getNumero()!=null?beneficiario.getEndereco().getNumero():"");
					entity.setComplemento(beneficiario.getEndereco().getComplemento());
					entity.setBairro(beneficiario.getEndereco().getBairro());
					// Here both municipality codes and the CEP are parsed to int, with 0 for a
					// missing value; non-numeric text throws and fails the open chunk.
					entity.setCodigomunicipio(beneficiario.getEndereco().getCodigoMunicipio()!=null?Integer.valueOf(beneficiario.getEndereco().getCodigoMunicipio()).intValue():0);
					entity.setCodigomunicipioresidencia(beneficiario.getEndereco().getCodigoMunicipioResidencia()!=null?Integer.valueOf(beneficiario.getEndereco().getCodigoMunicipioResidencia()).intValue():0);
					entity.setCep(beneficiario.getEndereco().getCep()!=null?Integer.valueOf(beneficiario.getEndereco().getCep()).intValue():0);
					entity.setTipoendereco(beneficiario.getEndereco().getTipoEndereco());
					entity.setResideexterior(beneficiario.getEndereco().getResideExterior()!=null?beneficiario.getEndereco().getResideExterior().intValue():null);
				}
				if (beneficiario.getVinculo() != null) {
					entity.setCodigobeneficiario(beneficiario.getVinculo().getCodigoBeneficiario());
					entity.setRelacaodependencia(beneficiario.getVinculo().getRelacaoDependencia() != null ? 
							beneficiario.getVinculo().getRelacaoDependencia().intValue() : null);
					entity.setCcobeneficiariotitular(beneficiario.getVinculo().getCcoBeneficiarioTitular());
					try {
						if (beneficiario.getVinculo().getDataContratacao() != null) {
							entity.setDatacontratacao(sdf.parse(beneficiario.getVinculo().getDataContratacao().getYear() + "-" 
									+ beneficiario.getVinculo().getDataContratacao().getMonth() + "-"
									+ beneficiario.getVinculo().getDataContratacao().getDay()));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						if (beneficiario.getVinculo().getDataReativacao() != null) {
							entity.setDatareativacao(sdf.parse(beneficiario.getVinculo().getDataReativacao().getYear() + "-" 
									+ beneficiario.getVinculo().getDataReativacao().getMonth() + "-"
									+ beneficiario.getVinculo().getDataReativacao().getDay()));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						if (beneficiario.getVinculo().getDataCancelamento() != null) {
							entity.setDatacancelamento(sdf.parse(beneficiario.getVinculo().getDataCancelamento().getYear() + "-" 
									+ beneficiario.getVinculo().getDataCancelamento().getMonth() + "-"
									+ beneficiario.getVinculo().getDataCancelamento().getDay()));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					entity.setMotivocancelamento(beneficiario.getVinculo().getMotivoCancelamento() != null ? 
							beneficiario.getVinculo().getMotivoCancelamento().intValue() : null);
					// A non-empty ANS plan number is stored in place of the portability plan
					// number. The operator plan number below is stored in both cases, unlike in
					// persistConferenceFile.
					if (beneficiario.getVinculo().getNumeroPlanoANS() != null && !beneficiario.getVinculo().getNumeroPlanoANS().equals("")) {
						entity.setNumeroplanoans(beneficiario.getVinculo().getNumeroPlanoANS());
					} else {
						entity.setNumeroplanoportabilidade(beneficiario.getVinculo().getNumeroPlanoPortabilidade());
					}
					entity.setNumeroplanooperadora(beneficiario.getVinculo().getNumeroPlanoOperadora());
					entity.setCoberturaparcialtemp(beneficiario.getVinculo().getCoberturaParcialTemporaria() != null ?
							beneficiario.getVinculo().getCoberturaParcialTemporaria().intValue() : null);
					entity.setItemexcluidocobertura(beneficiario.getVinculo().getItensExcluidosCobertura() != null ?
							beneficiario.getVinculo().getItensExcluidosCobertura().intValue() : null);
					entity.setCnpjempcontratante(beneficiario.getVinculo().getCnpjEmpresaContratante());
					entity.setCeiempresacontrat(beneficiario.getVinculo().getCeiEmpresaContratante());
				}
				entity.setNomearquivo(fileName);
				em.persist(entity);
				
				// commit in batches of 1000 records
				if (++cont>=1000) {
				    // Same chunking as the conference import, so the header row commits together
				    // with the first 1000 beneficiaries.
				    em.flush();
				    ut.commit();
				    cont = 0;
				    ut.begin();
				}
			}		
			em.flush();
			ut.commit();
		}catch(Exception e){
			try {
				ut.rollback();
			} catch (IllegalStateException e1) {		
				e1.printStackTrace();
			} catch (SecurityException e1) {			
				e1.printStackTrace();
			} catch (SystemException e1) {			
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new SibConnectorException(e.getMessage(), e);
		}
		
	}

    /**
     * Merges one entity in a transaction of its own. Exceptions from begin, merge, flush or commit
     * reach the caller as thrown.
     */
    @Override
    public void entityMerge(final Object entity) throws Exception {
        ut.begin();
        em.merge(entity);
        em.flush();
        ut.commit();
    }
}
