/*
 * Computes an HMAC-SHA256 of a string under a secret and returns the digest as Base64 text; main
 * signs a sample request line, a URL followed by its JSON body, and prints the result.
 */
package com.yc.secret;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Hash256 {

	
	public static void main(String args[]) {
		
		String originalWord ="http://203.0.113.10:8380/user/devicesummary{\"appId\":\"YOUR_APP_ID\",\"nodeId\":\"ED-03_CD_IE_05\",\"version\":\"5\",\"userId\":\"10000000000\",\"deviceId\":\"00000000-0000-0000-0000-000000000000\",\"timestamp\":1533001505828}";
		String secret="YOUR_SECRET";
		try{
		System.out.println(encode(originalWord,secret));	
		}catch (InvalidKeyException e) {
		   e.printStackTrace();
		} catch (UnsupportedEncodingException e){
	   e.printStackTrace();
		}catch (Exception e){
			   e.printStackTrace();	
		}
	}
	
	//Using HMAC-SHA256 with a secret ,this value should be
	//a long , complicated string and which cannot be guessed 
	
	public static String encode(String originalWord, String secret)
			throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
		// Both inputs are turned into UTF-8 bytes, so anyone reproducing the value must encode the
		// same way.
		byte[] secretBytes = secret.getBytes("UTF-8");
		byte[] originalWordBytes = originalWord.getBytes("UTF-8");
		Mac mac = Mac.getInstance("HmacSHA256");
		// An empty secret gives zero key bytes, and SecretKeySpec rejects that with
		// IllegalArgumentException.
		SecretKey secretKey = new SecretKeySpec(secretBytes, "HmacSHA256");
		mac.init(secretKey);
		byte[] encryptedWordBytes = mac.doFinal(originalWordBytes);
		// The 32-byte MAC always encodes to 44 Base64 characters ending in one "=".
		return new String(new Base64().encode(encryptedWordBytes));
	}
   

}
