package com.welmeren.saude.sib.business.abstracts;

import com.welmeren.connector.progress.appserver.progressdata.sib.SibParametersProgressData;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.entity.SibBatch;
import com.welmeren.saude.sib.entity.SibConferencia;
import com.welmeren.saude.sib.entity.SibResultVo;
import com.welmeren.saude.sib.entity.SibTransferenciaConferencia;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Base for the SIB connector backends; which subclass is used is chosen at run time from the
 * sib.connector system property.
 */
public abstract class SibConnector<T> {
	
	/**
	 * Fully qualified class names, loaded by reflection in getImplementation; the two classes are
	 * not referenced at compile time, so a wrong name only shows up at run time.
	 */
	private static final String GPS="com.welmeren.saude.sib.business.delegates.SibDeletageProgress";
	private static final String UNICOO="com.welmeren.saude.sib.business.unicoo.SibConnectorUnicoo";
	
	
	/**
	 * Os métodos inclusion, contractChange, rectification e 
	 * cancelationOrReactivation realizam apenas a montagem e envio de mensagens
	 * para o software de integração com a ANS, agrupando os dados a serem 
	 * enviados conforme suas especificidades. Esse procedimento é assíncrono
	 * e gerará o resultado em background para futura validação. Após a conclusão
	 * desses métodos, pode-se consultar o retorno através do serviço 
	 * processResult.
	 * 
	 * @param startDate - data para ínicio do processo
	 * @throws SibConnectorException
	 */
	
	public abstract T inclusion(Date startDate) throws SibConnectorException;
	/**
	 * Same contract as inclusion: it builds and sends the messages asynchronously, and the outcome
	 * is read later through processResult.
	 */
	public abstract T rectification(Date startDate) throws SibConnectorException;
	public abstract T contractChange(Date startDate) throws SibConnectorException;
	public abstract T cancelationOrReactivation(Date startDate) throws SibConnectorException;
	
	/**
	 * Retorno do processamento do SibReturnLib.
	 * Somente poderá retornar valor se todos os processos estiverem finalizados.
	 * 
	 * @return 
	 * @throws SibConnectorException
	 */
	public abstract Collection<SibResultVo> processResult(T resultProcess, Date startProcessDate, Date endProcessDate) throws SibConnectorException;
	
	/**
	 * Cria os arquivos de conferências pendentes.
	 * @param gerarNotificacoes identifica se deve gerar registros de conferência para o arquivo sendo apenas efetuada a validação   
	 * @return
	 * @throws SibConnectorException
	 */
	public abstract List<SibConferencia> processConference(List<SibConferencia> listConference, Boolean gerarNotificacoes) throws SibConnectorException;
	
	/**
	 * Returns raw bytes rather than the processed list that processConference returns.
	 */
	public abstract byte[] processConference2(List<SibConferencia> processConference2) throws SibConnectorException;
	
	/**
	 * Cria os arquivos de transferências pendentes.
	 * @param gerarNotificacoes identifica se deve gerar registros de conferência para o arquivo sendo apenas efetuada a validação   
	 * @return
	 * @throws SibConnectorException
	 */
	public abstract List<SibTransferenciaConferencia> processTransfer(List<SibTransferenciaConferencia> listTransfer, Boolean gerarNotificacoes) throws SibConnectorException;
	
	/**
	 * Processar conferência Especial : <br>
	 * 1 - Validar o arquivo, mover o arquivo para diretório whitelist e executar o STP (default) <br>
	 * 2 - Validar o arquivo, mover o arquivo para diretório whitelist e não executar a STP <br>
	 * 3 - Importar registros Contidos no XML <br>
	 * 
	 * @param listaConferencia
	 * @return
	 * @throws SibConnectorException
	 */
	public abstract byte[] processConferenceSpecific (Object[] listaConferencia) throws SibConnectorException;
	
	/**
	 * Processar transferência Especial : <br>
	 * 1 - Validar o arquivo e copiar o arquivo para diretório whitelist;<br>
	 * 2 - Validar o arquivo, mover o arquivo para diretório whitelist e não executar a STP <br>
	 * 3 - Importar registros Contidos no XML <br>
	 * 
	 * @param parameters
	 * @return
	 * @throws SibConnectorException
	 */
	public abstract byte[] processTransferSpecific(Object[] parameters)	throws SibConnectorException;
	
	/**
	 * Returns a new instance on every call; nothing is cached.
	 */
	public static <T> SibConnector<T> getImplementation() throws SibConnectorException{
		String implementation=getImplName(); 
		String className=null;
		
		// The match ignores case, so gps and Unicoo are both accepted; any other value leaves
		// className null and is rejected below.
		if (implementation.trim().equalsIgnoreCase("GPS")){
			className=GPS;
		}else if (implementation.trim().equalsIgnoreCase("UNICOO")){
			className=UNICOO;
		}
		if (null==className)
			throw new SibConnectorException("A propriedade sib.connector somente aceita os valores GPS ou UNICOO");
		
		SibConnector<T> result=null;
		try{
			// The unchecked cast means the type argument T is not verified; a mismatch only
			// surfaces when results are used.
			result=(SibConnector<T>) Class.forName(className).newInstance();
		}catch(InstantiationException e){
			throw new SibConnectorException(e.getMessage(),e);
		}catch(IllegalAccessException e){
			throw new SibConnectorException(e.getMessage(),e);
		}catch (ClassNotFoundException e) {
			// The original exception is not attached as the cause here, unlike the two catches
			// above.
			throw new SibConnectorException("Classe "+className+" n\u00e3o encontrada.");
		}
		
		return result;
	}
	
	/**
	 * Fails when the property is missing or blank, and returns the value with surrounding spaces
	 * removed.
	 */
	public static String getImplName() throws SibConnectorException  {
		String implementation=System.getProperty("sib.connector"); // GPS , UNICOO
		
		if (null==implementation || implementation.trim().isEmpty())
			throw new SibConnectorException("A propriedade sib.connector n\u00e3o foi configurada.");
		return implementation.trim();
	}
	
	public abstract boolean preValidation(HashMap<String, Object> filters) throws SibConnectorException, Exception;
	
	public abstract boolean cleanDataSibConference() throws SibConnectorException;
	
	public abstract List<SibBatch> getAllBatchs() throws SibConnectorException ;

	public abstract Date getLastBatchDate() throws SibConnectorException ;
	
	public abstract void generateBatch(SibParametersProgressData sibParametersProgressData, Object processParameter) throws Exception;

	public abstract void markBatchAsSent(Integer batchId) throws SibConnectorException;

	public abstract void deletePendingBatch(String id) throws SibConnectorException;

	public abstract void updateBeneficiary(Object beneficiary) throws SibConnectorException ;

	public abstract Object getBatchPendingSend(Date dataProcess) throws SibConnectorException ;
	
}
