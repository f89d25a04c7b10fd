/*
 * Cuts a secret at characters 12 and 24 into three keys and passes them with the text to DesUtils;
 * a 36-character secret yields three 12-character keys.
 */
package com.yc.secret;

public class Ycoder {
	
	public static String str_encode(String originalWord, String secret) {
		String firstKey =secret.substring(0, 12);
		String secondKey=secret.substring(12, 24);
		String thirdKey=secret.substring(24);
		return DesUtils.strEnc(originalWord, firstKey, secondKey, thirdKey);
	}
	
	public static String str_decode(String originalWord, String secret) {
		String firstKey =secret.substring(0, 12);
		String secondKey=secret.substring(12, 24);
		String thirdKey=secret.substring(24);
		return DesUtils.strDec(originalWord,firstKey, secondKey, thirdKey);
	}
	
}
