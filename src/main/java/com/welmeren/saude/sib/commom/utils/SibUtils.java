package com.welmeren.saude.sib.commom.utils;

/**
 * Regras de formatação dos campos da mensagem SIB.
 */
public class SibUtils {

	/**
	 * Completa o valor com zeros à esquerda até o tamanho informado, por exemplo "123" com 6 dá
	 * "000123". Espaços das pontas são removidos antes e um valor maior que o tamanho é mantido
	 * inteiro. Um valor nulo lança NullPointerException.
	 */
	public static String formatZeroLeft(String value, int size) {
		// The trim happens first, so " 12 " with size 4 gives "0012"; a null value fails here.
		StringBuilder result = new StringBuilder(value.trim());
		while (result.length() < size) {
			result.insert(0, '0');
		}
		return result.toString();
	}

	/**
	 * Remove os espaços das pontas e corta o valor no tamanho máximo do campo. Um valor nulo ou em
	 * branco dá null quando o campo é opcional; num campo obrigatório lança
	 * IllegalArgumentException.
	 */
	public static String formatField(String value, int size, boolean optional) {
		if (value == null || value.trim().isEmpty()) {
			if (optional) {
				return null;
			}
			throw new IllegalArgumentException("Campo obrigatório do SIB não informado.");
		}
		String result = value.trim();
		// The cut text is trimmed again, so the result can be shorter than size: "AB CD" with 3
		// gives "AB".
		return result.length() > size ? result.substring(0, size).trim() : result;
	}

	/**
	 * Como formatField, e com removeSpecialCharacters mantém só letras, dígitos e um espaço entre
	 * as palavras, como pedem os campos de nome e complemento.
	 */
	public static String formatField(String value, int size, boolean optional, boolean removeSpecialCharacters) {
		if (removeSpecialCharacters && value != null) {
			// Other characters are dropped, not replaced, so "D'ÁVILA" becomes "DÁVILA"; runs of
			// spaces then collapse to one.
			value = value.replaceAll("[^\\p{L}\\p{Nd} ]", "").replaceAll(" +", " ");
		}
		return formatField(value, size, optional);
	}
}
