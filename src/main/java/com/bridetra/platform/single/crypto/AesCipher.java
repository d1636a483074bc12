/*
 * A singleton AES helper that turns strings into Base64 ciphertext and back, using one shared
 * Cipher and whichever key was selected last. usePrimaryKey or useSecondaryKey must run before
 * encrypt or decrypt; with no key, init fails and both return an empty string, as they do on any
 * other error.
 */
package com.bridetra.platform.single.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	
	private static AesCipher instance = null ;
	private SecretKey key = null ;
	private Cipher cipher = null ;
	
	private String primaryKey = "PLACEHOLDER_KEY1";
	private String secondaryKey = "PLACEHOLDER_KEY2";

	
	
	private AesCipher(){
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized AesCipher getInstance(){
		if(instance == null ){
			instance = new AesCipher();
		}
		return instance ;
	}
	
	public void usePrimaryKey(){
		// Key bytes come from the platform default charset, and their count must be 16, 24 or 32,
		// or cipher init throws.
		key = new SecretKeySpec(primaryKey.getBytes(), "AES") ;
	}
	
	public void useSecondaryKey(){
		key = new SecretKeySpec(secondaryKey.getBytes(), "AES") ;
	}
	
	
	public synchronized String encrypt(String sourceData){
		String result = "";
		try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(sourceData.getBytes("UTF-8"));
            // Base64 flag 0 wraps output with newlines, which stripLineBreaks removes to give a
            // single line.
            result = stripLineBreaks(new String(Base64.encode(encrypted, 0)));
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return result;
	}
	
	public synchronized String decrypt(String sourceData){
		String result = "";
		try{
			byte[] encrypted = Base64.decode(sourceData, 0);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(encrypted);
            result = new String(decrypted, "UTF-8");
		} catch (Exception e) {
        	e.printStackTrace();
        }
		return result;
	}


	/**
	 * Copies every character except carriage return and newline; an empty input returns an empty
	 * string.
	 */
	public static synchronized String stripLineBreaks(String inputStr) {
		StringBuffer outputStringBuffer = new StringBuffer();
		for (int i = 0; i < inputStr.length(); i++) {
			char c = inputStr.charAt(i);
			if (c != '\n' && c != '\r')
				outputStringBuffer.append(inputStr.subSequence(i, i + 1));
		}
		return new String(outputStringBuffer);
	}
}
