/*
 * Turns an InsuranceUserVo's cancelations and reactivations into SIB output messages. All
 * cancelations go into one message, each record as a CtExclusaoBeneficiario with a 12-digit CCO.
 * Reactivations are split into chunks of at most LIMIT_SIZE records, and each chunk becomes its
 * own message with a hash epilogue computed over its header and body. Cancelation messages come
 * first in the returned list, and a null or empty side adds none, so an input with neither yields
 * an empty list.
 */
package com.welmeren.saude.sib.assembler.v01;

import com.melratro.common.util.converters.TissTypeConverterUtils;
import com.melratro.foundationws.tissws.algorithm.HashCalculator;
import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.commom.utils.SibUtils;
import com.welmeren.saude.sib.entity.InsuranceUserCancelation;
import com.welmeren.saude.sib.entity.InsuranceUserReactivation;
import com.welmeren.saude.sib.entity.InsuranceUserVo;
import com.welmeren.saude.sib.generated.CtBeneficiarios;
import com.welmeren.saude.sib.generated.CtEpilogo;
import com.welmeren.saude.sib.generated.CtExclusaoBeneficiario;
import com.welmeren.saude.sib.generated.CtReativacao;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CancelationOrReactivationAssembler extends SibMessageConverter<List<MensagemSIB>, InsuranceUserVo> {

	/**
	 * Used only to record hashing failures.
	 */
	private static Logger log = Logger.getLogger(CancelationOrReactivationAssembler.class);
	
	/**
	 * Monta as mensagens DTO Saída para a Schema de Saída SIB
	 * 
	 * @param messages
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<MensagemSIB> assembler(final InsuranceUserVo messages) {
		final List<MensagemSIB> result = new ArrayList<MensagemSIB>();

		// Null lists are replaced by empty ones so the isEmpty checks below decide which message
		// kinds are built.
		List<InsuranceUserCancelation> cancelations = (messages.getCancelation() == null ? new ArrayList<InsuranceUserCancelation>() : messages.getCancelation());
		List<InsuranceUserReactivation> reactivation = (messages.getReactivation() == null ? new ArrayList<InsuranceUserReactivation>() : messages.getReactivation());
		
		// Caso hajam cancelamento
		if (!cancelations.isEmpty()) {

			// Wrapping the whole list as a single chunk means every cancelation lands in one
			// message, whatever its size.
			List<List<InsuranceUserCancelation>> auxListCancelation = new ArrayList<List<InsuranceUserCancelation>>();
			auxListCancelation.add(cancelations);

			for (List<InsuranceUserCancelation> msgs : auxListCancelation) {

				final List<Object> objs = new ArrayList<Object>();

				for (final InsuranceUserCancelation insuranceUser : msgs) {
					// A new CtExclusaoBeneficiario is created for each record, so the records
					// never share an element.
					final CtExclusaoBeneficiario ctExclusao = objFactory.createCtExclusaoBeneficiario();

					try {

						// The CCO is zero-padded to 12 characters. If formatting throws, the trace
						// is printed and the assembly fails, as a cancelation needs its CCO.
						ctExclusao.setCco(SibUtils.formatZeroLeft(insuranceUser.getCco(), 12));
					} catch (Exception e) {

						e.printStackTrace();
						throw new RuntimeException(e);
					}

					// A missing reason is sent as 0.
					ctExclusao.setMotivoCancelamento(insuranceUser.getCancelationReason() == null ? BigInteger.valueOf(0L) : BigInteger.valueOf(insuranceUser.getCancelationReason().intValue()));
					ctExclusao.setDataCancelamento(TissTypeConverterUtils.asDate(insuranceUser.getCancelationDate(), true));
					objs.add(ctExclusao);
				}

				// The message tree is built from the inside out: the record list goes into
				// CtBeneficiarios, that into OperadoraParaANS, that into Mensagem, which joins the
				// inherited header in MensagemSIB; clearing before addAll leaves exactly this
				// chunk's records.
				final MensagemSIB sibMessage = objFactory.createMensagemSIB();
				final MensagemSIB.Mensagem message = objFactory.createMensagemSIBMensagem();
				final MensagemSIB.Mensagem.OperadoraParaANS companyToAns = objFactory.createMensagemSIBMensagemOperadoraParaANS();
				final CtBeneficiarios ctInsuranceUser = objFactory.createCtBeneficiarios();
				ctInsuranceUser.getInclusaoOrRetificacaoOrReativacao().clear();
				ctInsuranceUser.getInclusaoOrRetificacaoOrReativacao().addAll(objs);
				companyToAns.setBeneficiarios(ctInsuranceUser);
				message.setOperadoraParaANS(companyToAns);
				sibMessage.setCabecalho(getHeader());
				sibMessage.setMensagem(message);
				result.add(sibMessage);
			}

		}

		// Caso hajam reativacao
		if (!reactivation.isEmpty()) {

			BigDecimal listSize = new BigDecimal(reactivation.size());
			// Rounding mode 0 is BigDecimal.ROUND_UP at scale 0, so the count is the ceiling: if
			// LIMIT_SIZE were 100, 250 records would give 3 messages and 100 records would give 1.
			BigDecimal quantityMessages = listSize.divide(new BigDecimal(LIMIT_SIZE), 0); // Arredonda pra cima
			List<List<InsuranceUserReactivation>> auxListReactivation = new ArrayList<List<InsuranceUserReactivation>>();

			// A single message needs no splitting, so the whole list is used as is; only counts
			// above one are cut.
			if (quantityMessages.intValue() > 1) {

				int fromIndex = 0;
				int toIndex = LIMIT_SIZE;

				// Chunks are subList views of the reactivation list. For 250 records and a limit
				// of 100, the ranges are [0,100), [100,200) and [200,250), with the last toIndex
				// clamped to the list size.
				for (int i = 0; i < quantityMessages.intValue(); i++) {

					auxListReactivation.add(reactivation.subList(fromIndex, toIndex));
					fromIndex = toIndex;
					toIndex = toIndex + LIMIT_SIZE;
					toIndex = (toIndex > reactivation.size() ? reactivation.size() : toIndex);
				}

			} else {

				auxListReactivation.add(reactivation);
			}

			for (List<InsuranceUserReactivation> msgs : auxListReactivation) {

				final List<Object> objs = new ArrayList<Object>();

				for (final InsuranceUserReactivation insuranceUser : msgs) {

					final CtReativacao ctReativacao = objFactory.createCtReativacao();

					// A CCO formatting exception here aborts the whole assembly, just as it does
					// for cancelations.
					try {

						ctReativacao.setCco(SibUtils.formatZeroLeft(insuranceUser.getCco(), 12));

					} catch (Exception e) {

						e.printStackTrace();
						throw new RuntimeException(e);
					}

					ctReativacao.setDataReativacao(TissTypeConverterUtils.asDate(insuranceUser.getReactivationDate(), true));
					objs.add(ctReativacao);
				}

				final MensagemSIB sibMessage = objFactory.createMensagemSIB();
				final MensagemSIB.Mensagem message = objFactory.createMensagemSIBMensagem();
				final MensagemSIB.Mensagem.OperadoraParaANS companyToAns = objFactory.createMensagemSIBMensagemOperadoraParaANS();
				final CtBeneficiarios ctInsuranceUser = objFactory.createCtBeneficiarios();
				ctInsuranceUser.getInclusaoOrRetificacaoOrReativacao().clear();
				ctInsuranceUser.getInclusaoOrRetificacaoOrReativacao().addAll(objs);
				companyToAns.setBeneficiarios(ctInsuranceUser);
				message.setOperadoraParaANS(companyToAns);
				sibMessage.setCabecalho(getHeader());
				sibMessage.setMensagem(message);

				CtEpilogo epilogo = objFactory.createCtEpilogo();
				
				try {
					
					String transformerfactoryName = HashCalculator.getAlternativeTransformerFactoryName();
					// The hash covers the header and the message body set above.
					String msgHash = HashCalculator.calculateHash(sibMessage, transformerfactoryName);
										 
					// If hashing fails, the error is logged and the assembly fails.
					epilogo.setHash(msgHash);
				} catch (Exception e) {
					
					log.error(e);
					throw new RuntimeException(e);
				}		
				
				// The epilogue is attached only after hashing, so the hashed object carries no
				// epilogue of its own.
				sibMessage.setEpilogo(epilogo);
				result.add(sibMessage);
			}

		}

		return result;
	}

}
