/*
 * Looks up each movement assembler through SibMessageConverter by the record class it handles,
 * runs it on hand-built records and checks the resulting MensagemSIB objects and their ISO-8859-1
 * XML by substring. Inclusion, rectification and contract change take a list of records, while
 * cancelations and reactivations both come inside one InsuranceUserVo. The cases cover zero
 * padding to fixed widths, elements left out for blank, zero or missing values, message grouping,
 * the reactivation hash, and records whose assembly must throw.
 */
package com.welmeren.saude.sib.assembler.v01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melratro.common.util.xml.JaxbUtil;
import com.melratro.foundationws.tissws.algorithm.HashCalculator;
import com.welmeren.saude.sib.business.SibMessageConverter;
import com.welmeren.saude.sib.entity.InsuranceUserCancelation;
import com.welmeren.saude.sib.entity.InsuranceUserContractChange;
import com.welmeren.saude.sib.entity.InsuranceUserInclusion;
import com.welmeren.saude.sib.entity.InsuranceUserReactivation;
import com.welmeren.saude.sib.entity.InsuranceUserRectification;
import com.welmeren.saude.sib.entity.InsuranceUserVo;
import com.welmeren.saude.sib.generated.MensagemSIB;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The four movement assemblers, looked up and called as the connectors do, and their XML.
 */
public class AssemblerTest {

	@BeforeClass
	public static void header() {
		// Set once before every test; the header's registroANS is checked against this value in
		// the inclusion case.
		System.setProperty("sib.ans", "123456");
		System.setProperty("sib.ans.cnpj", "03589068000146");
	}

	@SuppressWarnings("unchecked")
	private static List<MensagemSIB> assemble(Class<?> type, Object movements) throws Exception {
		// getImplementation chooses the assembler by the record class, and the cast is unchecked
		// because the assembler's result is not statically a list of messages.
		return (List<MensagemSIB>) SibMessageConverter.getImplementation(type).assembler(movements);
	}

	private static String xml(MensagemSIB message) throws Exception {
		// Assertions match text like nome>VALUE</ without the opening angle bracket, so they hold
		// whether or not the marshaller puts a namespace prefix on the tag.
		return JaxbUtil.marshal(message, new StringWriter(), "iso-8859-1", new Class[] { MensagemSIB.class }).toString();
	}

	private static Date date(String yyyyMMdd) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
	}

	@Test
	public void inclusionPadsNumbersAndPicksOneContractor() throws Exception {
		InsuranceUserInclusion adult = new InsuranceUserInclusion();
		// Two spaces collapse to one and the exclamation mark is dropped, so the XML carries MARIA
		// DA SILVA.
		adult.setName("MARIA  DA SILVA!");
		adult.setBornDate(date("1980-05-02"));
		adult.setContractDate(date("2015-03-01"));
		adult.setInsuranceUserCode("B1");
		adult.setCns("0");
		// Numbers are left-padded with zeros to fixed widths: PIS 123 becomes 00000000123 (11
		// digits), CNPJ 123 takes 14 digits, CEI 55 takes 12, DN 42 takes 11 and the ANS plan 4567
		// becomes 000004567.
		adult.setPisPasep("123");
		adult.setDeclaracaoNascidoVivo("42");
		adult.setContractorEnterpriseCnpj("123");
		adult.setContractorEnterpriseCei("55");
		adult.setAddressType("2");
		adult.setCityCodeHouse("3550308");
		adult.setCityCode("355030");
		InsuranceUserInclusion baby = new InsuranceUserInclusion();
		baby.setName("JOAO");
		baby.setBornDate(date("2015-01-10"));
		baby.setContractDate(date("2015-03-01"));
		baby.setInsuranceUserCode("B2");
		baby.setDeclaracaoNascidoVivo("42");
		baby.setContractorEnterpriseCei("55");
		baby.setNumberPlanAns("4567");

		List<MensagemSIB> messages = assemble(InsuranceUserInclusion.class, Arrays.asList(adult, baby));

		// Both records go into a single message, which holds two beneficiary movements.
		assertEquals(1, messages.size());
		assertEquals(2, messages.get(0).getMensagem().getOperadoraParaANS().getBeneficiarios().getInclusaoOrRetificacaoOrReativacao().size());
		String xml = xml(messages.get(0));
		assertTrue(xml.contains("nome>MARIA DA SILVA</"));
		assertTrue(xml.contains("pisPasep>00000000123</"));
		assertTrue(xml.contains("cnpjEmpresaContratante>00000000000123</"));
		assertTrue(xml.contains("ceiEmpresaContratante>000000000055</"));
		assertTrue(xml.contains("dn>00000000042</"));
		// Neither record sets an operator plan number, yet the element is written with 0.
		assertTrue(xml.contains("numeroPlanoOperadora>0</"));
		assertTrue(xml.contains("numeroPlanoANS>000004567</"));
		assertTrue(xml.contains("codigoMunicipio>355030</"));
		assertTrue(xml.contains("versaoPadrao>1.1</"));
		assertTrue(xml.contains("registroANS>123456</"));
		// A CNS of 0 produces no element, and no residence city code is written although the adult
		// sets one, while the city code 355030 is kept as given.
		assertFalse(xml.contains("cns>"));
		assertFalse(xml.contains("codigoMunicipioResidencia>"));
		// only the baby sends its DN: one element, so one opening and one closing tag
		assertEquals(2, xml.split("dn>", -1).length - 1);
	}

	@Test
	public void rectificationSendsOnlyWhatItHas() throws Exception {
		InsuranceUserRectification rectification = new InsuranceUserRectification();
		rectification.setCco("987");
		rectification.setName("ANA");
		rectification.setContractorEnterpriseCaepf("77");
		// A cancelation reason of 0 counts as absent, so no motivoCancelamento element appears.
		rectification.setCancelationReason(0);

		List<MensagemSIB> messages = assemble(InsuranceUserRectification.class, Arrays.asList(rectification));

		String xml = xml(messages.get(0));
		// The CCO pads to 12 digits and the CAEPF to 14; fields never set, such as sex and birth
		// date, are left out rather than sent empty.
		assertTrue(xml.contains("cco>000000000987</"));
		assertTrue(xml.contains("caepfEmpresaContratante>00000000000077</"));
		assertFalse(xml.contains("motivoCancelamento>"));
		assertFalse(xml.contains("sexo>"));
		assertFalse(xml.contains("dataNascimento>"));
		assertFalse(xml.contains("codigoBeneficiario>"));
	}

	@Test
	public void contractChangeTreatsBlankAndZeroAsAbsent() throws Exception {
		InsuranceUserContractChange change = new InsuranceUserContractChange();
		change.setCco("5");
		// A CNPJ of only spaces is left out, while the CEI is sent padded to 12 digits.
		change.setContractorEnterpriseCnpj("  ");
		change.setContractorEnterpriseCei("66");
		// An ANS plan number of 0 is left out, and the operator plan number is trimmed to PLANO1.
		change.setNumberPlanAns("0");
		change.setNumberPlanCompany(" PLANO1 ");
		change.setContractDate(date("2015-03-07"));

		String xml = xml(assemble(InsuranceUserContractChange.class, Arrays.asList(change)).get(0));

		assertTrue(xml.contains("cco>000000000005</"));
		assertTrue(xml.contains("ceiEmpresaContratante>000000000066</"));
		assertFalse(xml.contains("cnpjEmpresaContratante>"));
		assertTrue(xml.contains("numeroPlanoOperadora>PLANO1</"));
		assertFalse(xml.contains("numeroPlanoANS>"));
		// The dependency relation is never set here and still comes out as 0; the contract date is
		// written as yyyy-MM-dd.
		assertTrue(xml.contains("relacaoDependencia>0</"));
		assertTrue(xml.contains("dataContratacao>2015-03-07</"));
	}

	@Test
	public void cancelationsAndReactivationsGoInSeparateMessagesAndOnlyReactivationsCarryAHash() throws Exception {
		InsuranceUserCancelation cancelation = new InsuranceUserCancelation();
		cancelation.setCco("11");
		cancelation.setCancelationDate(date("2015-03-10"));
		InsuranceUserReactivation reactivation = new InsuranceUserReactivation();
		reactivation.setCco("12");
		InsuranceUserVo vo = new InsuranceUserVo();
		vo.setCancelation(Arrays.asList(cancelation));
		vo.setReactivation(Arrays.asList(reactivation));

		List<MensagemSIB> messages = assemble(InsuranceUserVo.class, vo);

		// Cancelations and reactivations are kept in two messages, cancelations first.
		assertEquals(2, messages.size());
		String cancel = xml(messages.get(0));
		assertTrue(cancel.contains("cco>000000000011</"));
		assertTrue(cancel.contains("motivoCancelamento>0</"));
		assertTrue(cancel.contains("dataCancelamento>2015-03-10</"));
		// Only the reactivation message gets an epilogue; the cancelation message has none.
		assertNull(messages.get(0).getEpilogo());
		String reactivate = xml(messages.get(1));
		assertTrue(reactivate.contains("cco>000000000012</"));
		assertFalse(reactivate.contains("dataReativacao>"));
		assertNotNull(messages.get(1).getEpilogo().getHash());
		// Recomputing with HashCalculator's alternative transformer factory over the finished
		// message gives the stored hash.
		assertEquals(HashCalculator.calculateHash(messages.get(1), HashCalculator.getAlternativeTransformerFactoryName()),
				messages.get(1).getEpilogo().getHash());
		// An InsuranceUserVo with neither list filled gives an empty list, not an exception.
		assertTrue(assemble(InsuranceUserVo.class, new InsuranceUserVo()).isEmpty());
	}

	@Test
	public void aRecordThatCannotBeBuiltFailsTheAssembly() throws Exception {
		InsuranceUserInclusion noName = new InsuranceUserInclusion();
		noName.setInsuranceUserCode("B3");
		InsuranceUserRectification noCco = new InsuranceUserRectification();
		noCco.setName("SEM CCO");
		InsuranceUserContractChange letters = new InsuranceUserContractChange();
		letters.setCco("5");
		letters.setNumberPlanAns("4567");
		// Each record lacks something its movement needs: a name, a CCO, a numeric portability
		// plan number, or any data at all for the cancelation and the reactivation.
		letters.setNumberPlanPortability("ABC");
		InsuranceUserVo cancelation = new InsuranceUserVo();
		cancelation.setCancelation(Arrays.asList(new InsuranceUserCancelation()));
		InsuranceUserVo reactivation = new InsuranceUserVo();
		reactivation.setReactivation(Arrays.asList(new InsuranceUserReactivation()));
		Object[][] cases = { { InsuranceUserInclusion.class, Arrays.asList(noName) }, { InsuranceUserRectification.class, Arrays.asList(noCco) },
				{ InsuranceUserContractChange.class, Arrays.asList(letters) }, { InsuranceUserVo.class, cancelation }, { InsuranceUserVo.class, reactivation } };
		// fail throws AssertionError, which is not a RuntimeException, so an assembly that
		// succeeds still fails the test instead of being swallowed by the catch.
		for (Object[] movements : cases) {
			try {
				assemble((Class<?>) movements[0], movements[1]);
				fail("assembled " + movements[1]);
			} catch (RuntimeException expected) {
			}
		}
	}
}
