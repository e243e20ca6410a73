package com.welmeren.saude.sib.assembler.v01;

import java.util.Calendar;
import java.util.Date;

/**
 * Rules for whether optional beneficiary fields are sent.
 */
public class SibRulesAssembler {

	/**
	 * Define o CPF a ser enviado para o beneficiário.
	 * 
	 * @param cpf - CPF recebido pelo construtor de mensagem.
	 * @param birthDate - Data de nascimento do titular
	 * @return - Retorna o cpf informado caso a data de nascimento seja nula ou o cpf possua ao menos 11
	 * 			caracteres; caso contrário, retorna null.
	 */
	public static String validateInsuranceUserAge(String cpf, Date birthDate) {
		
        // Without a birth date the CPF is passed through unchanged, with no length check.
        if(birthDate == null) {
            return cpf;
        }
        
        // These calendars are not used by the checks below, so the result never depends on age.
        Calendar actualDateCal = Calendar.getInstance();
        actualDateCal.setTime(new Date());
        Calendar birthDateCal = Calendar.getInstance();
        birthDateCal.setTime(birthDate);
        
        if (cpf == null) {
			return null;
		}
        
        //Se o cpf estiver preenchido retorna este, caso contrário retorna nulo pois a Tag é um campo opcional.
        if (cpf.length() >= 11 && cpf.compareTo("") != 0) {
			return cpf;
		} else {
			return null;
		}
        
	}
	
}
