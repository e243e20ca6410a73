/*
 * Converts a list of contract-change records into SIB output and returns exactly one message,
 * whose beneficiary list holds one CtMudancaContratual per record in input order. Each record gets
 * a 12-digit CCO, at most one contractor identifier, plan numbers chosen by whether an ANS plan is
 * given, and defaults for missing dependency data. An empty input still yields one message with no
 * records.
 */
package com.welmeren.saude.sib.assembler.v01;

import com.melratro.common.util.converters.TissTypeConverterUtils;
import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.commom.utils.SibUtils;
import com.welmeren.saude.sib.entity.InsuranceUserContractChange;
import com.welmeren.saude.sib.generated.CtBeneficiarios;
import com.welmeren.saude.sib.generated.CtMudancaContratual;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ContractChangeAssembler extends SibMessageConverter<List<MensagemSIB>, List<InsuranceUserContractChange>> {

	/**
	 * Monta as mensagens DTO Saída para a Schema de Saída SIB
	 * 
	 * @param messages
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<MensagemSIB> assembler(final List<InsuranceUserContractChange> messages) {

		// The input is wrapped as one chunk, so no size limit is applied to contract changes.
		final List<List<InsuranceUserContractChange>> auxList = new ArrayList<List<InsuranceUserContractChange>>();
		auxList.add(messages);

		final List<MensagemSIB> result = new ArrayList<MensagemSIB>();

		for (final List<InsuranceUserContractChange> retifications : auxList) {
			final List<Object> objs = new ArrayList<Object>();

			for (final InsuranceUserContractChange insuranceUser : retifications) {
				final CtMudancaContratual ctBeneficiario = objFactory.createCtMudancaContratual();
				try {
					// Any exception while filling a record fails the assembly, so no record is
					// left out unnoticed.
					ctBeneficiario.setCco(SibUtils.formatZeroLeft(insuranceUser.getCco(), 12));

					// Identifiers are tried in the order CNPJ (14 digits), CEI (12), CAEPF (14).
					// The first non-blank one is sent and the rest are dropped; if all are blank,
					// none is set.
					if (insuranceUser.getContractorEnterpriseCnpj() != null && !insuranceUser.getContractorEnterpriseCnpj().trim().equals("")) {
						ctBeneficiario.setCnpjEmpresaContratante(SibUtils.formatZeroLeft(insuranceUser.getContractorEnterpriseCnpj(), 14));
					} else if (insuranceUser.getContractorEnterpriseCei() != null && !insuranceUser.getContractorEnterpriseCei().trim().equals("")) {
						ctBeneficiario.setCeiEmpresaContratante(SibUtils.formatZeroLeft(insuranceUser.getContractorEnterpriseCei(), 12));
					} else if (insuranceUser.getContractorEnterpriseCaepf() != null && !insuranceUser.getContractorEnterpriseCaepf().trim().equals("")) {
						ctBeneficiario.setCaepfEmpresaContratante(SibUtils.formatZeroLeft(insuranceUser.getContractorEnterpriseCaepf(), 14));
					}

					// Null coverage and excluded-items values stay null rather than defaulting to
					// 0.
					ctBeneficiario.setCoberturaParcialTemporaria(insuranceUser.getTempPartialCoverage() == null ? null : BigInteger.valueOf(insuranceUser.getTempPartialCoverage().intValue()));
					// The holder code is trimmed; a blank or null code is sent as null.
					ctBeneficiario.setCodigoBeneficiarioTitular(insuranceUser.getInsuranceUserCodeHolder() != null && !insuranceUser.getInsuranceUserCodeHolder().trim().isEmpty() ? insuranceUser.getInsuranceUserCodeHolder().trim() : null);
					ctBeneficiario.setDataContratacao(TissTypeConverterUtils.asDate(insuranceUser.getContractDate(), true));
					ctBeneficiario.setItensExcluidosCobertura(insuranceUser.getExcludeItemsCoverage() == null ? null : BigInteger.valueOf(insuranceUser.getExcludeItemsCoverage().intValue()));

					// A plan ANS that is "0", blank or null counts as absent. For example, "0"
					// skips this branch, and the operator plan number is sent instead.
					if ((insuranceUser.getNumberPlanAns() != null) && (!insuranceUser.getNumberPlanAns().trim().isEmpty()) && (!insuranceUser.getNumberPlanAns().equalsIgnoreCase("0"))) {

						// The ANS plan is padded to 9 digits. The portability number that follows
						// is sent only if it parses to a nonzero integer, so "000" passes the
						// string checks but becomes null.
						ctBeneficiario.setNumeroPlanoANS(SibUtils.formatZeroLeft(insuranceUser.getNumberPlanAns(), 9));
						// Integer.parseInt throws on a non-numeric portability value, which
						// fails the assembly.
						ctBeneficiario.setNumeroPlanoPortabilidade((insuranceUser.getNumberPlanPortability() != null) && (!insuranceUser.getNumberPlanPortability().isEmpty()) && (insuranceUser.getNumberPlanPortability().toString() != "0") && (Integer.parseInt(insuranceUser.getNumberPlanPortability()) != 0) ? SibUtils.formatZeroLeft(insuranceUser.getNumberPlanPortability(), 9) : null);

					} else {

						// Without an ANS plan, the operator plan is sent trimmed, or as "0" when
						// null.
						ctBeneficiario.setNumeroPlanoOperadora(insuranceUser.getNumberPlanCompany() == null ? String.valueOf("0") : insuranceUser.getNumberPlanCompany().trim());
					}

					// A missing dependency relationship defaults to 0.
					ctBeneficiario.setRelacaoDependencia(insuranceUser.getDependenceRelationship() == null ? BigInteger.valueOf(0L) : BigInteger.valueOf(insuranceUser.getDependenceRelationship().intValue()));

					objs.add(ctBeneficiario);

				} catch (final Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}

			// Built once after all records are converted, so a failure on any record means no
			// message is returned at all.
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

		return result;
	}

}
