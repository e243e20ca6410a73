/*
 * Turns the ANS processing-result message returned for a SIB submission into a SibResultVo. The
 * three-argument assemble reads the file name and protocol from the processed-file summary and
 * stores both periods as yyyyMM integers. It then maps each included record and each rejected
 * record through the two single-argument overloads. Rejected records also carry their field
 * errors, each with its own list of error codes and messages.
 */
package com.welmeren.saude.sib.assembler.v01;

import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.commom.exceptions.SibConnectorException;
import com.welmeren.saude.sib.entity.InsuranceUserRectification;
import com.welmeren.saude.sib.entity.SibResultVo;
import com.welmeren.saude.sib.entity.SibReturnEntity;
import com.welmeren.saude.sib.entity.SibReturnErrorDescription;
import com.welmeren.saude.sib.entity.SibReturnErrorField;
import com.welmeren.saude.sib.generated.CtErro;
import com.welmeren.saude.sib.generated.CtErroGenerico;
import com.welmeren.saude.sib.generated.CtResumoProcessamento;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SibReturnEntityAssembler extends SibMessageConverter<List<MensagemSIB>, List<InsuranceUserRectification>>{

	/**
	 * An included record keeps its CCO, beneficiary code and name and is marked INCLUIDO. Its
	 * movement type is not set.
	 */
	public static SibReturnEntity assemble(CtResumoProcessamento.RegistrosIncluidos.RegistroIncluido registroIncluido){
		SibReturnEntity entity = new SibReturnEntity();
        entity.setCco(registroIncluido.getCco());
        entity.setCodigoBeneficiario(registroIncluido.getCodigoBeneficiario());
        entity.setNomeBeneficiario(registroIncluido.getNomeBeneficiario());
        entity.setSituacaoRegistro(SibReturnEntity.INCLUIDO);
        return entity;
	}
	
	/**
	 * A rejected record keeps its CCO, beneficiary code and movement type and is marked REJEITADO.
	 * Its name is set to an empty string rather than left unset.
	 */
	public static SibReturnEntity assemble(CtResumoProcessamento.RegistrosRejeitados.RegistroRejeitado registroRejeitado){
		
		SibReturnEntity entity = new SibReturnEntity();
		entity.setCco(registroRejeitado.getCco());
		entity.setCodigoBeneficiario(registroRejeitado.getCodigoBeneficiario());
		entity.setTipoMovimento(registroRejeitado.getTipoMovimento());
		entity.setSituacaoRegistro(SibReturnEntity.REJEITADO);
		entity.setNomeBeneficiario("");
		
		// Each rejected field becomes one SibReturnErrorField with its code, description and
		// value. Every generic error under it is appended to that field's error list, so one field
		// can carry several messages. Null lists are skipped.
		if(registroRejeitado.getCampoErro() != null){
			for(CtErro.CampoErro campoErro : registroRejeitado.getCampoErro()){
				SibReturnErrorField error = new SibReturnErrorField();
				error.setCodigoCampo(campoErro.getCodigoCampo());
				error.setDescricaoCampo(campoErro.getDescricaoCampo());
				error.setValorCampo(campoErro.getValorCampo());
				
				if(campoErro.getErro() != null){
					for(CtErroGenerico descErro : campoErro.getErro()){
						SibReturnErrorDescription errorDescription = new SibReturnErrorDescription();
						errorDescription.setCodigoErro(descErro.getCodigoErro());
						errorDescription.setMensagemErro(descErro.getMensagemErro());
						error.getErro().add(errorDescription);
					}
				}
				
				entity.getMotivoErro().add(error);
			}
		}
		
		return entity;
	}

	public static SibResultVo assemble(MensagemSIB sibMessage, Date movimentationPeriod, Date period) throws SibConnectorException{
		SibResultVo sibResult = new SibResultVo();
		// The message must contain the AnsParaOperadora result with a processed-file protocol. Any
		// missing link in this chain throws NullPointerException.
		sibResult.setFileName(sibMessage.getMensagem().getAnsParaOperadora()
			.getResultadoProcessamento().getArquivoProcessado()
			.getProtocoloProcessamento().getNomeArquivo());
		sibResult.setProtocolCode(sibMessage.getMensagem().getAnsParaOperadora()
			.getResultadoProcessamento().getArquivoProcessado()
			.getProtocoloProcessamento().getNumeroProtocolo());

		// Example: a movimentationPeriod in month 3 of 2021 becomes the integer 202103, so only
		// the year and month survive.
		sibResult.setMovimentationPeriod(Integer.parseInt(new SimpleDateFormat("yyyyMM").format(movimentationPeriod)));
		sibResult.setPeriod(Integer.parseInt(new SimpleDateFormat("yyyyMM").format(period)));
		// The start date is the time of assembly, not a value taken from the message.
		sibResult.setStartDate(new Date());

		CtResumoProcessamento resumoProc = sibMessage.getMensagem().getAnsParaOperadora()
			.getResultadoProcessamento().getArquivoProcessado();
		
		// Either record section may be absent, and then the matching result list is left as
		// SibResultVo created it.
		if(resumoProc.getRegistrosIncluidos() != null){
			for(CtResumoProcessamento.RegistrosIncluidos.RegistroIncluido registroIncluido : resumoProc.getRegistrosIncluidos().getRegistroIncluido()){
				sibResult.getIncludedRegisters().add(assemble(registroIncluido));
			}
		}
		
		if(resumoProc.getRegistrosRejeitados() != null){
			for(CtResumoProcessamento.RegistrosRejeitados.RegistroRejeitado registroRejeitado : resumoProc.getRegistrosRejeitados().getRegistroRejeitado()){
				sibResult.getRejectedRegisters().add(assemble(registroRejeitado));
			}
		}
		return sibResult;
	}

	@Override
	public List<MensagemSIB> assembler(List<InsuranceUserRectification> message) {
		return null;
	}
		
}
