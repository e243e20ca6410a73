/*
 * Connects SIB operations to a Progress-backed `SibConnectorGPS`, creating a new connector for
 * each call so that no connector state is shared between operations. Batch generation has the
 * connector fill batches, then turns each batch's per-key inclusion, rectification, cancelation,
 * contract-change and reactivation data into `MensagemSIB` lists with `SibMessageConverter`.
 * Conference processing maps each `SibConferencia` to a `ConferenceProgressData`, sends the whole
 * list in one connector call, and then sets status 99 on every input item. The conference report
 * is built from up to three temporary text files in the system temp directory, and each file is
 * deleted once it has been read.
 */
package com.welmeren.saude.sib.business.delegates;

import com.melratro.common.util.file.FileUtils;
import com.melratro.ems.progress.ProgressBean;
import com.welmeren.connector.progress.appserver.connectors.sib.SibConnectorGPS;
import com.welmeren.connector.progress.appserver.progressdata.sib.ConferenceProgressData;
import com.welmeren.connector.progress.appserver.progressdata.sib.SibParametersProgressData;
import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.business.abstracts.SibConnector;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.entity.InsuranceUserContractChange;
import com.welmeren.saude.sib.entity.InsuranceUserInclusion;
import com.welmeren.saude.sib.entity.InsuranceUserRectification;
import com.welmeren.saude.sib.entity.InsuranceUserVo;
import com.welmeren.saude.sib.entity.SibBatch;
import com.welmeren.saude.sib.entity.SibConferencia;
import com.welmeren.saude.sib.entity.SibResultVo;
import com.welmeren.saude.sib.entity.SibTransferenciaConferencia;
import com.welmeren.saude.sib.foundation.SibBatchGenerated;
import com.welmeren.saude.sib.foundation.SibBatchMessage;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The type argument `List<MensagemSIB>` is the message form exchanged through the `SibConnector`
 * contract; `processResult` takes it as input and returns the connector's results.
 */
public class SibDeletageProgress extends SibConnector<List<MensagemSIB>> {
	
	private static Logger log = Logger.getLogger(SibDeletageProgress.class);
		
	@Override
	public List<MensagemSIB> cancelationOrReactivation(Date period) throws SibConnectorException {
		return null;
	}

	@Override
	public List<MensagemSIB> contractChange(Date period) throws SibConnectorException {
		return null;
	}

	@Override
	public List<MensagemSIB> inclusion(Date period) throws SibConnectorException {
		return null;
	}

	@Override
	public List<MensagemSIB> rectification(Date period) throws SibConnectorException {
		return null;
	}

	@Override
	public Collection<SibResultVo> processResult(List<MensagemSIB> sibMessage, Date movimentationPeriod, Date period)
			throws SibConnectorException {
		// A fresh connector is made here and by every other delegating method, so calls do not
		// depend on one another's connector state.
		SibConnectorGPS connector = new SibConnectorGPS();
		return connector.processResult(sibMessage, movimentationPeriod, period);
	}

	
	@Override	
	public byte[] processConferenceSpecific(Object[] values) throws SibConnectorException {
		
		// `values[0]` must be the `String` file name and `values[1]` a `Boolean` flag. For the
		// name "conf01" the files read are "conf01-ignored.txt", "conf01-diverg.txt" and
		// "conf01-error.txt" under the temp directory.
		String baseName = System.getProperty("java.io.tmpdir").concat(File.separator).concat((String)values[0]);
		StringBuilder report = new StringBuilder();
		
		File ignoredReport = new File(baseName.concat("-ignored.txt"));
		File divergReport = new File(baseName.concat("-diverg.txt"));
		File errorReport = new File(baseName.concat("-error.txt"));
		
		// The sections are handled in the fixed order ignored, divergence, error, and only for
		// files that exist. If a delete fails, the exception is thrown after any earlier files
		// have already been read and removed, and the partial report is not returned.
		if (ignoredReport.isFile()) {
			report.append("\n");
			report.append("Beneficiários atualizados por possuírem movimentos pendentes de retorno:\n");
			report.append(FileUtils.readFile(ignoredReport));
			if (!ignoredReport.delete()) {
				throw new SibConnectorException("Não foi possível remover arquivo temporário. Verifique as permissões do diretório.");
			}
		}
		if (divergReport.isFile()) {
			report.append("\n");
			report.append("Beneficiários com divergência entre base de dados e arquivo:\n");
			report.append(FileUtils.readFile(divergReport));
			if (!divergReport.delete()) {
				throw new SibConnectorException("Não foi possível remover arquivo temporário. Verifique as permissões do diretório.");
			}
		}
		if (errorReport.isFile()) {
			report.append("\n");
			report.append("Erros encontrados no processamento:\n");
			report.append(FileUtils.readFile(errorReport));
			if (!errorReport.delete()) {
				throw new SibConnectorException("Não foi possível remover arquivo temporário. Verifique as permissões do diretório.");
			}
		}
		
		// The header lines are only added when at least one section was found; otherwise the
		// result is an empty byte array and `values[1]` is never read. Each line is inserted at
		// position 0, so the final order is file-name line, correction-flag line, then sections.
		if (report.length() > 0) {
			if ((Boolean)values[1]) {
				report.insert(0, "Corrigir dados cadastrais no GP: Sim\n");
			} else {
				report.insert(0, "Corrigir dados cadastrais no GP: Não \n");
			}
			
			report.insert(0, String.format("Processamento arquivo de conferêncis SIB - Arquivo: %1s \n", (String)values[0]));			
		}
					
		// `getBytes()` with no argument encodes with the platform default charset.
		return report.toString().getBytes();		
	}
	
	public byte[] generateConferenceFailReport(String fileName)
			throws SibConnectorException {
		return null;
	}


	@Override
	public boolean preValidation(HashMap<String, Object> parameters)
			throws SibConnectorException {
		boolean result = true;

		return result;
	}


	@Override
	public boolean cleanDataSibConference() throws SibConnectorException{		
		boolean result = true;
		return result;
		
	}

	@Override
	public List<SibBatch> getAllBatchs() throws SibConnectorException {
		SibConnectorGPS connector = new SibConnectorGPS(); 
		List<SibBatch> result = connector.getAllBatchs();
		// A null or empty connector result is replaced by a new empty list, so callers always
		// receive a non-null list.
		if (null != result && !result.isEmpty()) {
			return result;
		}
		return new ArrayList<SibBatch>();		
	}

	@Override
	public Date getLastBatchDate() throws SibConnectorException {
		SibConnectorGPS connector = new SibConnectorGPS();
		// Any exception from the connector is logged and rethrown wrapped in
		// `SibConnectorException`.
		try {
			return connector.getLastBatchDate();
		} catch (Exception e) {
			log.error(e);
			throw new SibConnectorException(e);
		}		
	}
	
	/**
	 * `batchMessage` is cast to `List<SibBatchMessage>` before each add, so it must be a mutable
	 * list of that type. The method adds one `SibBatchMessage` per generated batch.
	 */
	@Override
	public void generateBatch(SibParametersProgressData sibProgressData, Object batchMessage) throws Exception {
		
		SibConnectorGPS connector = new SibConnectorGPS(); 
		List<SibBatchGenerated> lstBatch = new ArrayList<SibBatchGenerated>();
		// The connector fills `lstBatch` as an out-parameter; the loop below only sees what this
		// call added.
		connector.generateBatch2(sibProgressData, lstBatch);							
		
		//percorrendo lote gerado		
		for (SibBatchGenerated batch : lstBatch) {
			SibBatchMessage batchMsg = new SibBatchMessage();
			batchMsg.setBatchId(batch.getBatchId());
			batchMsg.setEndDate(batch.getEndDate());
			batchMsg.setGenerationDate(batch.getGenerationDate());
			batchMsg.setInStatus(batch.getInStatus());
			batchMsg.setfName(batch.getfName());
			Set<String> keys = batch.getMessages().keySet();					
			
			// A batch with no message keys is still reported, carrying only its header fields and
			// no messages.
			if (keys.size() == 0) {
				((List<SibBatchMessage>)batchMessage).add(batchMsg);
				continue;
			}						
					
			//monta msgs incluir
			for(String key:keys) {
				if (null != batch.getMessages().get(key).getInclusion() &&				
					!batch.getMessages().get(key).getInclusion().isEmpty()) {
					// A conversion failure is logged and wrapped. Batches added to `batchMessage`
					// in earlier iterations stay there, while the current batch is not added.
					try {												
						@SuppressWarnings("rawtypes")
						List<MensagemSIB> messages = (List<MensagemSIB>) SibMessageConverter.getImplementation(
								InsuranceUserInclusion.class).assembler(batch.getMessages().get(key).getInclusion());
						
						batchMsg.getInclusionMessages().addAll(messages);
						
					} catch (Exception e) {
						log.error(e);
						throw new SibConnectorException(e);
					}
				}

				//monta msgs retificacao
				if (null != batch.getMessages().get(key).getRectification() &&
					!batch.getMessages().get(key).getRectification().isEmpty()) {
					try {												
						@SuppressWarnings("rawtypes")
						List<MensagemSIB> messages = (List<MensagemSIB>) SibMessageConverter.getImplementation(
								InsuranceUserRectification.class).assembler(batch.getMessages().get(key).getRectification());
						batchMsg.getRectificationMessages().addAll(messages);
						
					} catch (Exception e) {
						log.error(e);
						throw new SibConnectorException(e);
					}
				}				
				
				//montar msgs cancelamento				
				if (null != batch.getMessages().get(key).getCancelation() &&				
					!batch.getMessages().get(key).getCancelation().isEmpty()) {
					// Cancelation data is wrapped in a new `InsuranceUserVo` that holds only
					// cancelation, because the `InsuranceUserVo` converter also serves
					// reactivation. The separate instance at reactivation keeps the two kinds
					// apart.
					InsuranceUserVo calcelOrReactv = new InsuranceUserVo();
					calcelOrReactv.setCancelation(batch.getMessages().get(key).getCancelation());
					try {												
						@SuppressWarnings("rawtypes")
						List<MensagemSIB> messages = (List<MensagemSIB>) SibMessageConverter.getImplementation(
								InsuranceUserVo.class).assembler(calcelOrReactv);
						batchMsg.getCancelationMessages().addAll(messages);
						
					} catch (Exception e) {
						log.error(e);
						throw new SibConnectorException(e);
					}
				}
				
				//montar msgs alteracao contrato
				if (null != batch.getMessages().get(key).getContractChange() &&				
					!batch.getMessages().get(key).getContractChange().isEmpty()) {
					try {												
						@SuppressWarnings("rawtypes")
						List<MensagemSIB> messages = (List<MensagemSIB>) SibMessageConverter.getImplementation(
								InsuranceUserContractChange.class).assembler(batch.getMessages().get(key).getContractChange());
						batchMsg.getContractMessages().addAll(messages);
						
					} catch (Exception e) {
						log.error(e);
						throw new SibConnectorException(e);
					}
				}
				
				//monta msgs de reativacao				
				if (null != batch.getMessages().get(key).getReactivation() &&				
					!batch.getMessages().get(key).getReactivation().isEmpty()) {
					InsuranceUserVo calcelOrReactv = new InsuranceUserVo();
					calcelOrReactv.setReactivation(batch.getMessages().get(key).getReactivation());
					try {												
						@SuppressWarnings("rawtypes")
						List<MensagemSIB> messages = (List<MensagemSIB>) SibMessageConverter.getImplementation(
								InsuranceUserVo.class).assembler(calcelOrReactv);
						batchMsg.getReactivationMessages().addAll(messages);
						
					} catch (Exception e) {
						log.error(e);
						throw new SibConnectorException(e);
					}
				}	
			}
			((List<SibBatchMessage>)batchMessage).add(batchMsg);		
		}
	}

	
	@Override	
	public void markBatchAsSent(Integer batchId) throws SibConnectorException {
		SibConnectorGPS connector = new SibConnectorGPS();
		connector.markBatchAsSent(batchId);		
	}

	@Override
	public void deletePendingBatch(String fileName) throws SibConnectorException {
		SibConnectorGPS connector = new SibConnectorGPS();
		connector.deletePendingBatch(fileName);
	}
    
	@Override
	public void updateBeneficiary(Object beneficiary) throws SibConnectorException {
		SibConnectorGPS connector = new SibConnectorGPS();
		// `beneficiary` is cast to a raw `List`, so callers must pass a list of the type the
		// connector expects.
		connector.updateBeneficiary((List)beneficiary);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<SibConferencia> processConference(List<SibConferencia> list, Boolean updateRegister) throws SibConnectorException {
		SibConnectorGPS connector = new SibConnectorGPS(); 
		ArrayList<ProgressBean> listTmp = new ArrayList<ProgressBean>(); 
		
		for (SibConferencia sibConferencia : list) {
			// A new data object per item keeps each element of the list sent to the connector
			// distinct.
			ConferenceProgressData conferenceProgressData = new ConferenceProgressData();//cada conferencia deve ser instanciada separadamente			
			conferenceProgressData.setCpf(sibConferencia.getCpf());
			
			// A null PIS/PASEP becomes zero; a null or blank CNS also becomes zero instead of
			// being parsed.
			conferenceProgressData.setPisPasep(sibConferencia.getPisPasep() == null? BigDecimal.valueOf(0l) :new BigDecimal(sibConferencia.getPisPasep()));
			conferenceProgressData.setCns((sibConferencia.getCns() != null && !(sibConferencia.getCns().trim().isEmpty()))? 
					new BigDecimal( sibConferencia.getCns() ) : BigDecimal.valueOf(0l));
			conferenceProgressData.setNome((sibConferencia.getNome()));
			
			// A code of 1 maps to "M" and any other non-null code to "F"; a missing code also
			// yields "M". For example, 2 gives "F".
			if (sibConferencia.getSexo() != null) {
				conferenceProgressData.setSexo(sibConferencia.getSexo().intValue() ==1?"M":"F");	
			} else {
				conferenceProgressData.setSexo("M");	
			}
			
			// The millisecond value is kept when converting to `java.sql.Date`; a null date stays
			// null.
			conferenceProgressData.setDtNascimento(sibConferencia.getDataNascimento() == null
					 ? null : new java.sql.Date(sibConferencia.getDataNascimento().getTime()));
			
			conferenceProgressData.setNmMae((sibConferencia.getNomeMae()));
			conferenceProgressData.setLogradouro(sibConferencia.getLogradouro());
			conferenceProgressData.setComplemento(sibConferencia.getComplemento());
			conferenceProgressData.setBairro(sibConferencia.getBairro());
			conferenceProgressData.setCdMunicipio(sibConferencia.getCodigoMunicipio());
			conferenceProgressData.setCdMunicipioResidencia(0);
			conferenceProgressData.setCep(sibConferencia.getCep());
			// The address type is parsed as an integer: "2" gives true, null gives null, and any
			// other number gives false. A non-numeric value throws `NumberFormatException`.
			if(sibConferencia.getTipoEndereco() != null && Integer.parseInt(sibConferencia.getTipoEndereco()) == 2){
				conferenceProgressData.setEndResidencial(true);
			}else if(sibConferencia.getTipoEndereco() == null){
				conferenceProgressData.setEndResidencial(null);
			}else{
				conferenceProgressData.setEndResidencial(false);
			}
			//RESIDE_EXTERIOR
			if(sibConferencia.getResideExterior() != null){
				int resid = sibConferencia.getResideExterior().intValue();
				if(resid == 1)
					conferenceProgressData.setEndResideExterior(true);
				else
					conferenceProgressData.setEndResideExterior(false);
			}else{
				conferenceProgressData.setEndResideExterior(false);
			}
			conferenceProgressData.setCdBeneficiario(sibConferencia.getCodigoBeneficiario());
			conferenceProgressData.setRelacaoDependencia(sibConferencia.getRelacaoDependencia());
			conferenceProgressData.setCdBenefTitular("");
			
			conferenceProgressData.setDtContratacao(sibConferencia.getDataContratacao() == null
					 ? null : new java.sql.Date(sibConferencia.getDataContratacao().getTime()));
			
			
			// A null plan number becomes 0; non-null values must be integer strings or `parseInt`
			// throws.
			conferenceProgressData.setNrPlanoANS(sibConferencia.getNumeroPlanoANS() == null ? 0: Integer.parseInt(sibConferencia.getNumeroPlanoANS()));
			conferenceProgressData.setNrPlanoPortabilidade(sibConferencia.getNumeroPlanoPortabilidade() == null ? 0 
					: Integer.parseInt(sibConferencia.getNumeroPlanoPortabilidade()));
			conferenceProgressData.setNrPlanoOperadora(sibConferencia.getNumeroPlanoOperadora());
			
			// The partial temporary coverage flag and the excluded-items flag below follow the
			// same rule: 1 is true, null or anything else is false.
			if(sibConferencia.getCoberturaParcialTemp() != null){
			int coberturaParcial = sibConferencia.getCoberturaParcialTemp().intValue();
			conferenceProgressData.setCoberturaParcialTemporaria(coberturaParcial == 1);
			}else{
				conferenceProgressData.setCoberturaParcialTemporaria(false);
			}
			//ITEM_EXCLUIDO_COBERTURA
			if(sibConferencia.getItemExcluidoCobertura() != null){
				int itemExcluidoCobertura = sibConferencia.getItemExcluidoCobertura().intValue();
				conferenceProgressData.setItensExcluidosCobertura(itemExcluidoCobertura == 1);
			}else{
				conferenceProgressData.setItensExcluidosCobertura(false);
			}
            conferenceProgressData.setCnpjEmpresaContratante(sibConferencia.getCnpjEmpContratante());
			conferenceProgressData.setCeiEmpresaContratante(sibConferencia.getCeiEmpresaContrat());
			conferenceProgressData.setCns(sibConferencia.getCns() == null || sibConferencia.getCns().trim().isEmpty()? BigDecimal.valueOf(0l): new BigDecimal(sibConferencia.getCns()));
			// A null cancelation reason becomes 0; otherwise the string must parse as an integer.
			conferenceProgressData.setMovivoCancelamento(sibConferencia.getMotivoCancelamento() == null? 0 : Integer.parseInt(sibConferencia.getMotivoCancelamento()));
			// The CCO is trimmed before parsing, so surrounding spaces are accepted; null becomes
			// zero.
			conferenceProgressData.setCco(sibConferencia.getCco() == null ? BigDecimal.valueOf(0l) : new BigDecimal(sibConferencia.getCco().trim()));
			conferenceProgressData.setSituacao(sibConferencia.getSituacao());
			((ArrayList) listTmp).add(conferenceProgressData);
			// DNS is set after the object is already in `listTmp`, which still works because the
			// list holds the same reference.
			conferenceProgressData.setDns(sibConferencia.getDn());
		}
		
		// The whole converted list goes to the connector in one call, and the `updateRegister`
		// flag is passed through unchanged.
		connector.processConference(listTmp, updateRegister);
		
		// Status 99 is set on every input item only after the connector call returns; the same
		// input list is returned, mutated in place.
		for (SibConferencia sibConf : list) {
			sibConf.setStatus(99);
		}
		return list;
	}

	@Override
	public List<SibBatch> getBatchPendingSend(Date endDate) throws SibConnectorException {
		SibConnectorGPS connector = new SibConnectorGPS();
		// As in `getAllBatchs`, a null or empty result from the connector becomes a new empty
		// list.
		List<SibBatch> result = connector.getBatchPendingSend(endDate);
		if (null != result && !result.isEmpty()) {
			return result;
		}
		return new ArrayList<SibBatch>();
	}

	@Override
	public List<SibTransferenciaConferencia> processTransfer(List<SibTransferenciaConferencia> sibConferenciaList, Boolean updateRegister)
			throws SibConnectorException {
		
		// Each transfer item gets status 99 with no other processing, and the caller's own list is
		// returned.
		for(SibTransferenciaConferencia item : sibConferenciaList) {
			item.setStatus(99);
		}
		
		return sibConferenciaList;
	}

	@Override
	public byte[] processTransferSpecific(Object[] values)
			throws SibConnectorException {
				
		return null;
	}

	@Override
	public byte[] processConference2(List<SibConferencia> sibConferencia)
			throws SibConnectorException {
		return null;
	}

}
