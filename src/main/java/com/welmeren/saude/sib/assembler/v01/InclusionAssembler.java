/*
 * Converts a list of new-beneficiary records into a single SIB output message, with one
 * CtInclusaoBeneficiario per record in input order. Each record combines an address from
 * buildInsuranceUserAddress, an identification block (CNS, CPF, birth date, names, PIS/PASEP, sex,
 * birth declaration) and a contract link block (contractor identifier, plan numbers, holder code,
 * dependency). Exceptions while filling identification or link data abort the whole assembly,
 * whereas address errors are only printed.
 */
package com.welmeren.saude.sib.assembler.v01;

import com.melratro.common.util.converters.TissTypeConverterUtils;
import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.commom.utils.SibUtils;
import com.welmeren.saude.sib.entity.InsuranceUserInclusion;
import com.welmeren.saude.sib.generated.CtBeneficiarios;
import com.welmeren.saude.sib.generated.CtEnderecoBeneficiarioInclusao;
import com.welmeren.saude.sib.generated.CtIdentificacaoBeneficiario;
import com.welmeren.saude.sib.generated.CtInclusaoBeneficiario;
import com.welmeren.saude.sib.generated.CtVinculoInclusao;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InclusionAssembler extends SibMessageConverter<List<MensagemSIB>, List<InsuranceUserInclusion>> {

	/**
	 * Monta as mensagens DTO Saída para a Schema de Saída SIB
	 * 
	 * @param messages
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<MensagemSIB> assembler(final List<InsuranceUserInclusion> messages) {
		// The whole list forms one chunk, so every inclusion goes into one message; an empty list
		// gives one message with no records.
		final List<List<InsuranceUserInclusion>> auxList = new ArrayList<List<InsuranceUserInclusion>>();
		auxList.add(messages);
		final List<MensagemSIB> result = new ArrayList<MensagemSIB>();

		for (final List<InsuranceUserInclusion> msgs : auxList) {

			final List<Object> objs = new ArrayList<Object>();

			for (final InsuranceUserInclusion insuranceUser : msgs) {

				CtInclusaoBeneficiario ctBeneficiario = objFactory.createCtInclusaoBeneficiario();

				// The address is built outside the try block; its own errors are caught inside the
				// helper and never reach the catch below.
				ctBeneficiario.setEndereco(buildInsuranceUserAddress(insuranceUser));

				CtIdentificacaoBeneficiario identificacaoBeneficiario = objFactory.createCtIdentificacaoBeneficiario();

				try {

					// Caso possua CNS e seja um valor diferente de ZERO, sera enviada esta informacao
					if ((insuranceUser.getCns() != null) && (!insuranceUser.getCns().trim().isEmpty()) && (!insuranceUser.getCns().equals("0"))) {

						identificacaoBeneficiario.setCns(SibUtils.formatZeroLeft(insuranceUser.getCns(), 15));
					}

					// Valida idade do beneficiario
					identificacaoBeneficiario.setCpf(SibRulesAssembler.validateInsuranceUserAge(insuranceUser.getCpf(), insuranceUser.getBornDate()));
					identificacaoBeneficiario.setDataNascimento(TissTypeConverterUtils.asDate(insuranceUser.getBornDate(), false));
					// Both names go through formatField with a 70-character limit.
					identificacaoBeneficiario.setNome(SibUtils.formatField(insuranceUser.getName(), 70, false, true));
					identificacaoBeneficiario.setNomeMae(SibUtils.formatField(insuranceUser.getMotherName(), 70, true, true));

					// Caso possua PIS PASEP e seja um valor diferente de
					// ZERO, sera
					// enviada esta informacao
					if ((insuranceUser.getPisPasep() != null) && (!insuranceUser.getPisPasep().trim().isEmpty()) && (!insuranceUser.getPisPasep().equals("0"))) {

						identificacaoBeneficiario.setPisPasep(SibUtils.formatZeroLeft(insuranceUser.getPisPasep(), 11));
					}

					// A null sex is sent as 1.
					identificacaoBeneficiario.setSexo(insuranceUser.getSex() == null ? BigInteger.valueOf(1L) : BigInteger.valueOf(insuranceUser.getSex().intValue()));

					// Se o cpf vier vazio sera
					// alterado para null
					if ((identificacaoBeneficiario.getCpf() != null) && (identificacaoBeneficiario.getCpf().compareTo("") == 0)) {

						// This check runs after the CPF validator, so an empty CPF returned by it
						// is sent as null.
						identificacaoBeneficiario.setCpf(null);
					}

					// Nascidos antes de 2010 nao enviam a declaracao
					// de nascido vivo
					final Calendar cal = Calendar.getInstance();

					// clear() zeroes every field, including the time of day, so the cutoff is
					// midnight on 1 January 2010 in the default time zone; without it, the current
					// time would carry into the cutoff.
					cal.clear();
					cal.set(Calendar.YEAR, 2010);
					cal.set(Calendar.MONTH, Calendar.JANUARY);
					cal.set(Calendar.DAY_OF_MONTH, 1);

					// Birth dates before 1 January 2010 drop the DN. A null birth date
					// falls through to the DN check instead.
					if ((insuranceUser.getBornDate() != null) && insuranceUser.getBornDate().before(cal.getTime())) {
						// For example, a birth date of 15 March 2009 lands here, and no DN is sent
						// even when one is given; dates from 2010 on fall to the check below.
						identificacaoBeneficiario.setDn(null);

					} else {
						// Caso nao obedeca a regra acima verifica se possui o
						// campo da declaracao e se possuir seja um valor
						// diferente de ZERO, sera enviada esta informacao
						if ((insuranceUser.getDeclaracaoNascidoVivo() != null) && (!insuranceUser.getDeclaracaoNascidoVivo().trim().isEmpty()) && (!insuranceUser.getDeclaracaoNascidoVivo().equals("0"))) {

							// The DN is padded to 11 digits; a DN that is "0" or blank never
							// reaches this line and leaves the field unset.
							identificacaoBeneficiario.setDn(SibUtils.formatZeroLeft(insuranceUser.getDeclaracaoNascidoVivo(), 11));
						}
					}

					ctBeneficiario.setIdentificacao(identificacaoBeneficiario);

					CtVinculoInclusao ctVinculoInclusao = objFactory.createCtVinculoInclusao();

					// Only null is checked here, not blank: a non-null CNPJ wins even when blank,
					// then CEI, and otherwise CAEPF is used, which may be null.
					if (insuranceUser.getContractorEnterpriseCnpj() != null) {

						ctVinculoInclusao.setCnpjEmpresaContratante(SibUtils.formatZeroLeft(insuranceUser.getContractorEnterpriseCnpj(), 14));

					} else if (insuranceUser.getContractorEnterpriseCei() != null) {

						ctVinculoInclusao.setCeiEmpresaContratante(insuranceUser.getContractorEnterpriseCei() == null ? null : SibUtils.formatZeroLeft(insuranceUser.getContractorEnterpriseCei(), 12));

					} else {

						ctVinculoInclusao.setCaepfEmpresaContratante(insuranceUser.getContractorEnterpriseCaepf() == null ? null : SibUtils.formatZeroLeft(insuranceUser.getContractorEnterpriseCaepf(), 14));
					}

					ctVinculoInclusao.setCoberturaParcialTemporaria(insuranceUser.getTempPartialCoverage() == null ? null : BigInteger.valueOf(insuranceUser.getTempPartialCoverage().intValue()));
					// The beneficiary code is limited to 30 characters through formatField.
					ctVinculoInclusao.setCodigoBeneficiario(SibUtils.formatField(insuranceUser.getInsuranceUserCode(), 30, false));
					// The holder code is sent as given, untrimmed; only a null or blank code
					// becomes null.
					ctVinculoInclusao.setCodigoBeneficiarioTitular(insuranceUser.getInsuranceUserCodeHolder() != null && !insuranceUser.getInsuranceUserCodeHolder().trim().isEmpty() ? insuranceUser.getInsuranceUserCodeHolder() : null);

					ctVinculoInclusao.setDataContratacao(TissTypeConverterUtils.asDate(insuranceUser.getContractDate(), false));
					ctVinculoInclusao.setItensExcluidosCobertura(insuranceUser.getExcludeItemsCoverage() == null ? null : BigInteger.valueOf(insuranceUser.getExcludeItemsCoverage().intValue()));

					// Any non-null ANS plan, even "0" or blank, selects this branch; a null one
					// sends the operator plan instead.
					if (insuranceUser.getNumberPlanAns() != null) {

						ctVinculoInclusao.setNumeroPlanoANS(SibUtils.formatZeroLeft(insuranceUser.getNumberPlanAns(), 9));
						// Portability is sent padded to 9 digits unless it is null, empty or
						// exactly "0".
						ctVinculoInclusao.setNumeroPlanoPortabilidade(insuranceUser.getNumberPlanPortability() != null && !insuranceUser.getNumberPlanPortability().isEmpty() && !insuranceUser.getNumberPlanPortability().equals("0") ? SibUtils.formatZeroLeft(insuranceUser.getNumberPlanPortability(), 9) : null);

					} else {

						// Quando null envia ZERO
						ctVinculoInclusao.setNumeroPlanoOperadora(insuranceUser.getNumberPlanCompany() == null ? "0" : insuranceUser.getNumberPlanCompany().trim());
					}

					// A null dependency relationship defaults to 0.
					ctVinculoInclusao.setRelacaoDependencia(insuranceUser.getDependenceRelationship() == null ? BigInteger.valueOf(0L) : BigInteger.valueOf(insuranceUser.getDependenceRelationship().intValue()));
					ctBeneficiario.setVinculo(ctVinculoInclusao);
					// A record is added only when every step succeeds. Any exception fails the
					// assembly, so no beneficiary is left out of the message unnoticed.
					objs.add(ctBeneficiario);

				} catch (Exception e) {

					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}

			// Assembled only after every record has converted; this message gets the inherited
			// header and no epilogue.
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

	/**
	 * Builds the address block for one record. Each field is optional: null or blank inputs leave
	 * fields null, and codes are zero-padded (CEP to 8 digits, city codes to 6). If any formatter
	 * throws, the trace is printed, and the address is returned with whatever fields were set
	 * before the failure.
	 */
	private CtEnderecoBeneficiarioInclusao buildInsuranceUserAddress(final InsuranceUserInclusion message) {

		final CtEnderecoBeneficiarioInclusao address = objFactory.createCtEnderecoBeneficiarioInclusao();

		try {

			if (message.getExternalLive() != null) {

				// The residence-abroad flag is copied as an integer only when present.
				address.setResideExterior(BigInteger.valueOf(message.getExternalLive().intValue()));
			}

			// A blank or null district is sent as null; otherwise it is limited to 30 characters.
			address.setBairro((message.getDistrict() == null || message.getDistrict().trim().isEmpty() ? null : SibUtils.formatField(message.getDistrict(), 30, true, false)));

			// Caso CEP nao seja informado nao sera enviado para a ANS
			if (message.getZipCode() != null) {

				address.setCep(SibUtils.formatZeroLeft(message.getZipCode(), 8));
			}

			address.setComplemento(SibUtils.formatField(message.getComplement(), 15, true, true));
			address.setLogradouro(SibUtils.formatField(message.getStreet(), 50, true, false));
			// A null or empty number is sent as null; otherwise it is limited to 5 characters.
			address.setNumero((message.getNumber() == null || message.getNumber().isEmpty() ? null : SibUtils.formatField(message.getNumber(), 5, false)));

			address.setCodigoMunicipio(message.getCityCode() == null ? null : SibUtils.formatZeroLeft(message.getCityCode().trim(), 6));

			// The type is trimmed so that a padded " 2 " still matches "2" below.
			address.setTipoEndereco((message.getAddressType() == null ? null : message.getAddressType().trim()));

			// Com tipo de endereco "2" o municipio de residencia nao sera enviado para a ANS
			if ((address.getTipoEndereco() != null) && (address.getTipoEndereco().equals(String.valueOf("2")))) {

				// For example, type "2" leaves the residence city null even when a house city code
				// is given; any other type, or null, pads that code to 6 digits.
				address.setCodigoMunicipioResidencia(null);

			} else {
				address.setCodigoMunicipioResidencia((message.getCityCodeHouse() == null ? null : SibUtils.formatZeroLeft(message.getCityCodeHouse().trim(), 6)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return address;
	}
}
