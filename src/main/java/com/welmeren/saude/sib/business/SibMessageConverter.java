/*
 * Picks and builds converters that turn SIB entity objects into generated message types, and
 * builds the transaction header that messages share. A static initializer maps each entity class
 * to an assembler class name. getImplementation looks a class up in that map and creates a new
 * instance by reflection on every call. Subclasses do the conversion in assembler, and getHeader
 * fills the header from tiss.properties, system properties and the current time.
 */
package com.welmeren.saude.sib.business;

import com.melratro.common.util.converters.TissTypeConverterUtils;
import com.melratro.common.util.file.FileUtils;
import com.welmeren.saude.sib.commom.SibMessageVersion;
import com.welmeren.saude.sib.entity.InsuranceUserContractChange;
import com.welmeren.saude.sib.entity.InsuranceUserInclusion;
import com.welmeren.saude.sib.entity.InsuranceUserRectification;
import com.welmeren.saude.sib.entity.InsuranceUserVo;
import com.welmeren.saude.sib.entity.SibResultVo;
import com.welmeren.saude.sib.generated.CtCabecalhoTransacao;
import com.welmeren.saude.sib.generated.CtIdentificacaoSoftwareGerador;
import com.welmeren.saude.sib.generated.ObjectFactory;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * T is the produced message type and U the input entity; getImplementation casts the created
 * assembler to these without checking them.
 */
public abstract class SibMessageConverter<T,U> {
	
	protected static final String TRANSACTION_TYPE = "Atualizacao SIB";
	public static final int LIMIT_SIZE = 100000;
	
	/**
	 * Set once by the static initializer and used by getHeader; being protected, subclasses can
	 * use it too.
	 */
	protected static ObjectFactory objFactory = null;

	/**
	 * Values are fully qualified class names that are resolved only when getImplementation runs,
	 * so a wrong name fails then rather than when this class loads.
	 */
	private static Map<Class<?>, String> defaultMap = null;
	static {

		objFactory = new ObjectFactory();
		
		defaultMap = new HashMap<Class<?>, String>();
		defaultMap.put(InsuranceUserInclusion.class, "com.welmeren.saude.sib.assembler.v01.InclusionAssembler");
		defaultMap.put(InsuranceUserRectification.class,
				"com.welmeren.saude.sib.assembler.v01.RetificationAssembler");
		defaultMap.put(InsuranceUserContractChange.class,
				"com.welmeren.saude.sib.assembler.v01.ContractChangeAssembler");
		defaultMap.put(InsuranceUserVo.class,
				"com.welmeren.saude.sib.assembler.v01.CancelationOrReactivationAssembler");
		defaultMap.put(SibResultVo.class,
				"com.welmeren.saude.sib.assembler.v01.SibReturnEntityAssembler");

		
	}

	/**
	 * Efetua conversao
	 * 
	 * @param insuranceUser
	 * @return
	 */
	public abstract T assembler(U insuranceUser);

	/**
	 * Obtem cabecalho para mensagem
	 * 
	 * @return
	 */
	public static CtCabecalhoTransacao getHeader() {

		// One timestamp feeds both the registration date-time and the sequence number, so the two
		// agree.
		Calendar today = Calendar.getInstance();
		CtCabecalhoTransacao header = objFactory
				.createCtCabecalhoTransacao();

		// identificacao do software gerador
		CtIdentificacaoSoftwareGerador generatedSoftware = objFactory.createCtIdentificacaoSoftwareGerador();
		// Any exception while reading the properties is swallowed, so the fields not yet set stay
		// unset and the header is still built.
		try {
			
			generatedSoftware.setFabricanteAplicativo(
				FileUtils.getValueOfFileProperties(null, "tiss.properties", "application.factory" ));
			generatedSoftware.setNomeAplicativo(
				FileUtils.getValueOfFileProperties(null, "tiss.properties", "application.name" ));
			generatedSoftware.setVersaoAplicativo(
				FileUtils.getValueOfFileProperties(null, "tiss.properties", "application.version" ));
		} catch (Exception e) {
		}
		
		// identificacao do destino
		CtCabecalhoTransacao.Destino destiny = objFactory
				.createCtCabecalhoTransacaoDestino();
		// The destination CNPJ and the origin ANS registry come from JVM system properties; an
		// unset property yields null.
		destiny.setCnpj(System.getProperty("sib.ans.cnpj"));

		// identificacao da origem 
		CtCabecalhoTransacao.Origem source = objFactory
				.createCtCabecalhoTransacaoOrigem();
		source.setRegistroANS(System.getProperty("sib.ans"));

		TissTypeConverterUtils conversor = new TissTypeConverterUtils();
		
		CtCabecalhoTransacao.IdentificacaoTransacao transaction = objFactory
				.createCtCabecalhoTransacaoIdentificacaoTransacao();
		transaction.setTipoTransacao(TRANSACTION_TYPE);
		transaction.setDataHoraRegistroTransacao(conversor.getAsFullDate(today));
		// Joins the year, the 1-based month and the day without zero padding, so month 11 and day
		// 7 append 117 after the year digits.
		transaction
				.setSequencialTransacao(new BigInteger(String.valueOf(today
						.get(Calendar.YEAR))
						+ String.valueOf(today.get(Calendar.MONTH) + 1)
						+ String.valueOf(today.get(Calendar.DAY_OF_MONTH))));

		header.setDestino(destiny);
		header.setIdentificacaoSoftwareGerador(generatedSoftware);
		header.setIdentificacaoTransacao(transaction);
		header.setOrigem(source);
		header.setVersaoPadrao(SibMessageVersion.Version_1_1.getVersionString());

		return header;
	}

	public static <T, U> SibMessageConverter<T, U> getImplementation(
			Class<T> clz) throws Exception {

		// The lookup uses the exact class, so a subclass of a mapped entity is rejected.
		if (!defaultMap.containsKey(clz)) {
			throw new IllegalArgumentException(
					"N\u00e3o h\u00e1 implementa\u00e7\u00e3o para o objeto " + clz.getName());
		}
		String className = defaultMap.get(clz);
		SibMessageConverter<T, U> implementation = null;
		try {
			// Needs an accessible no-arg constructor; instantiation and access failures become
			// RuntimeException, while a missing class becomes IllegalArgumentException, as an
			// unmapped key does.
			implementation = (SibMessageConverter<T, U>) Class.forName(className)
					.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		return implementation;
	}

}
