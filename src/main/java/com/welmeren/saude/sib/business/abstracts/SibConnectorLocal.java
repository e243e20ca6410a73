package com.welmeren.saude.sib.business.abstracts;

import com.welmeren.connector.progress.appserver.progressdata.sib.SibParametersProgressData;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.entity.SibConferencia;
import com.welmeren.saude.sib.entity.SibResultVo;
import com.welmeren.saude.sib.entity.SibTransferenciaConferencia;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.ejb.Local;
import javax.jms.JMSException;

/**
 * Interface local do conector SIB.
 */
@Local
public interface SibConnectorLocal {

	/**
	 * JNDI lookup name for this local EJB interface.
	 */
	public static final String JNDI_NAME="ejb/SibConnectorLocal";
	
	/**
	 * Os métodos inclusion, contractChange, rectification e 
	 * cancelationOrReactivation realizam apenas a montagem e envio de mensagens
	 * para o software de integração com a ANS, agrupando os dados a serem 
	 * enviados conforme suas especificidades. Esse procedimento é assíncrono
	 * e gerará o resultado em background para futura validação. Após a conclusão
	 * desses métodos, pode-se consultar o retorno através do serviço 
	 * {@code #processResult}.
	 * 
	 * @param startDate - data para ínicio do processo
	 * @throws SibConnectorException
	 */
	public Object inclusion(Date startDate) throws SibConnectorException;
	/**
	 * These follow the inclusion contract above.
	 */
	public Object rectification(Date startDate) throws SibConnectorException;
	public Object contractChange(Date startDate) throws SibConnectorException;
	public Object cancelationOrReactivation(Date startDate) throws SibConnectorException;
	
	/**
	 * The return type is void and the interface declares JMSException, so the work is expected to
	 * run in the background after this call returns.
	 */
	public void createProcessBackground(String procImp, Date startProcessDate)throws JMSException;
	public void createJMSProcessResult(String procResult , String connector, String dir , String extraParameters) throws SibConnectorException;
	
	
	/**
	 * Unlike SibConnector.processResult, which takes the connector's own result type, this takes
	 * the SIB messages as a list.
	 */
	public Collection<SibResultVo> processResult(List<MensagemSIB> listMsg, Date startProcessDate, Date endProcessDate) throws SibConnectorException;
	
	/**
	 * Persiste informação de arquivo de conferência.
	 * 
	 * @param msgSib {@link MensagemSIB} arquivo capturado
	 * @param messageSha256 Checksum do arquivo
	 * @param dateCapture 
	 * @param dataIniCapture 
	 * @param dataFimCapture 
	 * @throws SibConnectorException
	 */
	public void persistConferenceFile(MensagemSIB msgSib, String messageSha256, Date dateCapture, Date dataIniCapture, Date dataFimCapture) throws SibConnectorException ;
	
	/**
	 * Persiste informação de arquivo de transferência na tabela de {@link SibTransferenciaConferencia}.
	 * 
	 * @param msgSib {@link MensagemSIB} arquivo capturado
	 * @param messageSha256 Checksum do arquivo
	 * @param dateCapture 
	 * @param dataIniCapture 
	 * @param dataFimCapture 
	 * @throws SibConnectorException 
	 */	
	public void persistTransferFile(MensagemSIB msgSib, String messageSha256, Date dateCapture, Date dataIniCapture, Date dataFimCapture) throws SibConnectorException ;
	
	public List<SibConferencia> findSibConferenciaByStatus();
	public List<SibTransferenciaConferencia> findSibTransferByStatus();
	/**
	 * Signature order is the integer origin first, then the file name.
	 */
	public List<SibConferencia> findSibConferenciaByStatusAndFile( Integer originFileName , String fileName);
	public List<SibConferencia> findSibConferenciaByFile(String fileName);
	public List<SibTransferenciaConferencia> findSibTransferByFile(String fileName);
	
	public String findProcErp();
	public List<Object[]> findStatusProcess();
	
	public boolean preValidation(HashMap<String, Object> filters) throws SibConnectorException, Exception;
	
	/**
	 * Removal is keyed by tissRandomKey, not by file name; the boolean result reports the outcome
	 * to the caller.
	 */
	public boolean removeSibConferencia(String tissRandomKey);
	public byte[]  insertReturnArq(List<SibConferencia> listSibCon );
	public boolean removeSibTransferencia(String tissRandomKey);
	
	/**
	 * Declared as Object here, while SibConnector returns typed values for these two methods;
	 * callers must cast.
	 */
	public Object getAllBatchs() throws SibConnectorException ;
	public Object getLastBatchDate() throws SibConnectorException ;
	/**
	 * Declares JMSException like createProcessBackground, so batch generation is likewise expected
	 * to run in the background.
	 */
	public void createGenerateBatchBackground(String procImp, SibParametersProgressData parameters)throws JMSException;
	
    public byte[] callpck(Object[] flow);
    public void markBatchAsSent(Integer batchId) throws SibConnectorException;
    public void deletePendingBatch(String id) throws SibConnectorException;
    public void updateBeneficiary(Object beneficiary) throws SibConnectorException;
    /**
     * Same method as on SibConnector, except the Boolean parameter here is named
     * processConferiaWhitoutProgress.
     */
    public List<SibConferencia> processConference(List<SibConferencia> listConference, Boolean processConferiaWhitoutProgress) throws SibConnectorException;
    
    public void removeMovementsFromBatch(Integer batchId, Object listId) throws SibConnectorException ;
    
    public Object getBatchPendingSend(Date dataProcess) throws SibConnectorException;
	public String findTransfErp();
	public List<Object[]> findStatusTransfProcess();


	/**
	 * Declared to throw any Exception, so callers must handle a general failure.
	 */
	public void entityMerge(Object entity) throws Exception;

}
