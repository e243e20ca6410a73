/*
 * Builds the SIB rectification message that goes from the operator to ANS, using
 * InsuranceUserRectification records. assembler turns each record into a
 * CtRetificacaoBeneficiario. That element is made of an identification block, a contract-link
 * block and an address block from buildInsuranceUserAddress. The elements are collected in input
 * order and wrapped in one MensagemSIB, under the OperadoraParaANS beneficiary list, with the
 * inherited header. Optional text identifiers are dropped when they are null, blank or "0". Every
 * element comes from the inherited objFactory, so that factory must be ready before assembler is
 * called.
 */
package com.welmeren.saude.sib.assembler.v01;

import com.melratro.common.util.converters.TissTypeConverterUtils;
import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.commom.utils.SibUtils;
import com.welmeren.saude.sib.entity.InsuranceUserRectification;
import com.welmeren.saude.sib.generated.CtBeneficiarios;
import com.welmeren.saude.sib.generated.CtEnderecoBeneficiarioRetificacao;
import com.welmeren.saude.sib.generated.CtIdentificacaoBeneficiarioRetificacao;
import com.welmeren.saude.sib.generated.CtRetificacaoBeneficiario;
import com.welmeren.saude.sib.generated.CtVinculoRetificacao;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RetificationAssembler extends SibMessageConverter<List<MensagemSIB>, List<InsuranceUserRectification>> {

	@Override
	public List<MensagemSIB> assembler(List<InsuranceUserRectification> messages) {
		
		// Wrapping the input in a one-element list makes the outer loop run once. A normal return
		// therefore holds exactly one MensagemSIB with every record in it, and an empty input
		// gives an empty beneficiary list.
		List<List<InsuranceUserRectification>> auxList = new ArrayList<List<InsuranceUserRectification>>();
		auxList.add(messages);

		List<MensagemSIB> result = new ArrayList<MensagemSIB>();

		for (List<InsuranceUserRectification> retifications : auxList) {

			// objs gathers one CtRetificacaoBeneficiario per record, in input order, and is copied
			// into the message after the loop.
			List<Object> objs = new ArrayList<Object>();

			for (InsuranceUserRectification insuranceUser : retifications) {

				CtIdentificacaoBeneficiarioRetificacao identificacaoBeneficiario = objFactory.createCtIdentificacaoBeneficiarioRetificacao();
				// A failure on one record is printed and fails the assembly, so no record is left
				// out of the batch unnoticed.
				try { 
					
					//Identificação do beneficiário
					if (insuranceUser.getCns() != null && !insuranceUser.getCns().trim().isEmpty() && !insuranceUser.getCns().equals("0"))
						identificacaoBeneficiario.setCns(SibUtils.formatZeroLeft(insuranceUser.getCns(), 15));
					
					// validateInsuranceUserAge keeps the CPF when the birth date is null or when
					// the CPF has at least 11 characters, and returns null otherwise. With a null
					// birth date an empty CPF passes through unchanged, which is why the empty
					// check below is still needed.
					identificacaoBeneficiario.setCpf(SibRulesAssembler.validateInsuranceUserAge(insuranceUser.getCpf(), insuranceUser.getBornDate()));
					identificacaoBeneficiario.setDataNascimento(TissTypeConverterUtils.asDate(insuranceUser.getBornDate(), true));
					identificacaoBeneficiario.setNome(SibUtils.formatField(insuranceUser.getName(), 70, true, true));
					identificacaoBeneficiario.setNomeMae(SibUtils.formatField(insuranceUser.getMotherName(), 70, true, true));
					
					if (insuranceUser.getPisPasep() != null && !insuranceUser.getPisPasep().trim().isEmpty() && !insuranceUser.getPisPasep().equals("0"))
						identificacaoBeneficiario.setPisPasep(SibUtils.formatZeroLeft(insuranceUser.getPisPasep(), 11));
					
					// Sex is sent as its integer value, or left null when absent.
					identificacaoBeneficiario.setSexo(insuranceUser.getSex() == null ? null : BigInteger.valueOf(insuranceUser.getSex().intValue()));

					//Se o CPF for vazio, deve ser passado null.
					if (identificacaoBeneficiario.getCpf() != null && identificacaoBeneficiario.getCpf().compareTo("") == 0) {
						identificacaoBeneficiario.setCpf(null);
					}

					//DN não é enviado para nascidos antes da data de corte em 2010
					Calendar cal = Calendar.getInstance();
					cal.clear();
					cal.set(Calendar.YEAR, 2010);
					cal.set(Calendar.MONTH, 0);
					// The cutoff is the start of 1 January 2010.
					cal.set(Calendar.DAY_OF_MONTH, 1);
					// Example: a birth date in late 2009 is before the cutoff, so DN stays null
					// even if the record has one. A date on or after the cutoff sends DN only when
					// it is non-blank and not "0", passed to formatZeroLeft with width 11.
					if (insuranceUser.getBornDate() != null && insuranceUser.getBornDate().before(cal .getTime())) {
						identificacaoBeneficiario.setDn(null);
					} else {
						if (insuranceUser.getDeclaracaoNascidoVivo() != null && !insuranceUser.getDeclaracaoNascidoVivo().trim().isEmpty() && !insuranceUser.getDeclaracaoNascidoVivo().equals("0")) {
							identificacaoBeneficiario.setDn(SibUtils.formatZeroLeft(insuranceUser.getDeclaracaoNascidoVivo(), 11));
						}
					}
					//Vinculo do beneficiário
					CtVinculoRetificacao ctAlteracao = objFactory.createCtVinculoRetificacao();
					// Only one contracting-company identifier is sent, by precedence: CNPJ (width
					// 14), then CEI (width 12), then CAEPF (width 14). A record with both a CNPJ
					// and a CEI sends only the CNPJ. When all three are null, the CAEPF setter
					// receives null.
					if (insuranceUser.getContractorEnterpriseCnpj() != null) {
						ctAlteracao.setCnpjEmpresaContratante(insuranceUser.getContractorEnterpriseCnpj() == null ? null : SibUtils.formatZeroLeft(insuranceUser.getContractorEnterpriseCnpj(), 14));
					} else if (insuranceUser.getContractorEnterpriseCei() != null) {
						ctAlteracao.setCeiEmpresaContratante(insuranceUser.getContractorEnterpriseCei() == null ? null : SibUtils.formatZeroLeft(insuranceUser.getContractorEnterpriseCei(), 12));
					} else {
						ctAlteracao.setCaepfEmpresaContratante(insuranceUser.getContractorEnterpriseCaepf() == null ? null : SibUtils.formatZeroLeft(insuranceUser.getContractorEnterpriseCaepf(), 14));
					}
			
					// Numeric codes are converted to BigInteger for the generated types, and null
					// stays null.
					ctAlteracao.setCoberturaParcialTemporaria(insuranceUser.getTempPartialCoverage() == null ? null : BigInteger.valueOf(insuranceUser.getTempPartialCoverage().intValue()));
					ctAlteracao.setCodigoBeneficiario(SibUtils.formatField(insuranceUser.getInsuranceUserCode(), 30, true));
					// The holder code is trimmed, and a blank one becomes null.
					ctAlteracao.setCodigoBeneficiarioTitular((insuranceUser.getInsuranceUserCodeHolder() != null && !insuranceUser.getInsuranceUserCodeHolder().trim().isEmpty()) ? insuranceUser.getInsuranceUserCodeHolder().trim() : null);
					ctAlteracao.setDataContratacao(TissTypeConverterUtils.asDate(insuranceUser.getContractDate(), true));
					ctAlteracao.setItensExcluidosCobertura(insuranceUser.getExcludeItemsCoverage() == null ? null : BigInteger.valueOf(insuranceUser.getExcludeItemsCoverage().intValue()));
	
					// A cancellation reason of 0 counts as no reason, so the element is omitted.
					if (insuranceUser.getCancelationReason() != null && insuranceUser.getCancelationReason().intValue() != 0)
						ctAlteracao.setMotivoCancelamento(new BigInteger(insuranceUser.getCancelationReason().toString()));
					
					
					// The ANS plan number and the operator's own plan number are exclusive. With
					// an ANS number, the portability plan number is added when it is non-empty and
					// not "0". Without one, only the trimmed operator plan number is sent.
					if (insuranceUser.getNumberPlanAns() != null) {
						ctAlteracao.setNumeroPlanoANS(SibUtils.formatZeroLeft(insuranceUser.getNumberPlanAns(), 9));
						ctAlteracao.setNumeroPlanoPortabilidade((insuranceUser.getNumberPlanPortability() != null) && (!insuranceUser.getNumberPlanPortability().isEmpty()) && (!insuranceUser.getNumberPlanPortability().equals("0")) ? SibUtils.formatZeroLeft(insuranceUser.getNumberPlanPortability(), 9) : null);
					} else {
						ctAlteracao.setNumeroPlanoOperadora(insuranceUser.getNumberPlanCompany() == null ? null : insuranceUser.getNumberPlanCompany().trim());
					}
	
					ctAlteracao.setRelacaoDependencia(insuranceUser.getDependenceRelationship() == null ? null : BigInteger.valueOf(insuranceUser.getDependenceRelationship().intValue()));
	
					// Monta o Beneficiario
					CtRetificacaoBeneficiario ctBeneficiario = objFactory.createCtRetificacaoBeneficiario();
					// The CCO goes to formatZeroLeft with width 12.
					ctBeneficiario.setCco(SibUtils.formatZeroLeft(insuranceUser.getCco(), 12) );
					
					ctBeneficiario.setCodigoProcedimentoAdministrativo(insuranceUser.getProcedureCodeAdministrative() == null ? null : SibUtils.formatZeroLeft(insuranceUser.getProcedureCodeAdministrative(), 20));
					// Address building catches its own exceptions, so a failure there never
					// reaches the catch below. The address is attached with whatever fields were
					// set before the failure.
					ctBeneficiario.setEndereco(buildInsuranceUserAddress(insuranceUser));
					ctBeneficiario.setIdentificacao(identificacaoBeneficiario);
					ctBeneficiario.setVinculo(ctAlteracao);
					objs.add(ctBeneficiario);

					
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}

			}

			MensagemSIB sibMessage = objFactory.createMensagemSIB();

			MensagemSIB.Mensagem message = objFactory.createMensagemSIBMensagem();
	
			MensagemSIB.Mensagem.OperadoraParaANS companyToAns = objFactory.createMensagemSIBMensagemOperadoraParaANS();
			CtBeneficiarios ctInsuranceUser = objFactory.createCtBeneficiarios();
			// The list is cleared before addAll so that the beneficiary list holds only this
			// batch's records.
			ctInsuranceUser.getInclusaoOrRetificacaoOrReativacao().clear();
			ctInsuranceUser.getInclusaoOrRetificacaoOrReativacao().addAll(objs);
			
			companyToAns.setBeneficiarios(ctInsuranceUser);
			message.setOperadoraParaANS(companyToAns);
			
			// The header comes from the inherited getHeader, and the body carries only the
			// operator-to-ANS branch.
			sibMessage.setCabecalho(getHeader());
			sibMessage.setMensagem(message);
			
			result.add(sibMessage);
		}
		
		return result;
	}
	
	/**
	 * Maps the record's address fields onto a CtEnderecoBeneficiarioRetificacao. Exceptions are
	 * printed and swallowed, so a partly filled address is returned instead of the whole record
	 * failing.
	 */
	private CtEnderecoBeneficiarioRetificacao buildInsuranceUserAddress(InsuranceUserRectification message) {
		CtEnderecoBeneficiarioRetificacao address = objFactory . createCtEnderecoBeneficiarioRetificacao();
		
		try {
			
			if ( message . getExternalLive() != null )
				address . setResideExterior( BigInteger .valueOf( message . getExternalLive().intValue() ) );
			
			// District, street and complement go to formatField with lengths 30, 50 and 15. A
			// blank district becomes null instead.
			address . setBairro(  (message . getDistrict() != null && !message . getDistrict() . trim() . isEmpty()) ? SibUtils.formatField( message . getDistrict(), 30, true, false)   : null );

			if ( message . getZipCode() != null )
				address . setCep( SibUtils.formatZeroLeft( message . getZipCode(), 8 ) );
			address . setComplemento( SibUtils.formatField( message . getComplement(), 15, true, true ) );
			address . setLogradouro( SibUtils.formatField( message . getStreet(), 50, true, false ) );
			// The number goes to formatField with length 5 only when it is non-empty. The CEP and
			// the city code go to formatZeroLeft with widths 8 and 6.
			address . setNumero( message .getNumber() != null && !message . getNumber() . isEmpty() ? SibUtils.formatField( message . getNumber(), 5, false) : null);
			address . setCodigoMunicipio( message . getCityCode() == null ? null : SibUtils.formatZeroLeft(  message . getCityCode().trim(), 6) );
			
			address . setTipoEndereco(  message . getAddressType() );
			// Address type "2" clears the residence city code. Any other type, including null,
			// sends the trimmed residence city code when one is present.
			if (address.getTipoEndereco() != null && address.getTipoEndereco().equals(String.valueOf("2")))
				address . setCodigoMunicipioResidencia( null );
			else 
				address . setCodigoMunicipioResidencia( message . getCityCodeHouse() == null ? null : SibUtils.formatZeroLeft( message . getCityCodeHouse().trim(), 6) );
			
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return address;
	}
}
