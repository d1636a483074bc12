/*
 * Wraps a single triple-DES key and uses it to encrypt or decrypt byte arrays and strings in CBC
 * mode. The key is either generated at random or built from caller bytes padded to 24. Both
 * encrypt and decrypt derive the IV from the first 8 bytes of the encoded key, so any instance
 * holding the same key can decrypt what another one encrypted. The charset field controls how
 * strings are converted to and from bytes.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypt and decrypt using the tripleDES algorithm.
 * 
 */
public class DesCipher {
	/**
	 * encrypt and decrypt throw from Cipher.getInstance if the installed provider does not support
	 * this transformation name.
	 */
	private String transformation = "DESede/CBC/PKCS7Padding";
	private String charset = "utf-8";
	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;
	private SecretKey secretKey;

	/**
	 * Constructor used to create this object. Responsible for setting and
	 * initializing this object's encrypter with a random key.
	 */
	public DesCipher() {
		// The generator is given no size, so the key length is the provider default. If DESede is
		// unavailable, the error is only printed and secretKey stays null.
		try {
			KeyGenerator keygen = KeyGenerator.getInstance("DESede");
			secretKey = keygen.generateKey();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @todo :constructor with your password.
	 */
	public DesCipher(String key) {
		try {
			// Uses the charset field's initial value, utf-8, because field initialisers run before
			// this constructor body; a later setCharset does not change the key.
			initKey(key.getBytes(charset));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * @todo :constructor with your password.
	 */
	public DesCipher(byte[] key) {
		initKey(key);
	}

	/**
	 * @todo :Initialize the key,
	 */
	private void initKey(byte[] key) {
		// Any failure is only printed, leaving secretKey null for the encrypt and decrypt calls
		// that follow.
		try {
			keyFactory = SecretKeyFactory.getInstance("DESede");
			keySpec = new DESedeKeySpec(padKey(key));
			secretKey = keyFactory.generateSecret(keySpec);
		} catch (InvalidKeyException ex) {
			ex.printStackTrace();
		} catch (InvalidKeySpecException ex) {
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @todo: pad the key with zeros up to 24 bytes!
	 * @return
	 * padded key 
	 */
	private byte[] padKey(byte[] key) {
		// Example: a 16-byte key becomes those 16 bytes followed by 8 zeros. Keys of 24 bytes or
		// more pass through unchanged, and DESedeKeySpec then reads only the first 24.
		int keyLength = key.length;
		int tkeyLength = 24;
		if (key.length < tkeyLength) {
			int newEnd = tkeyLength;
			byte[] padddata = new byte[tkeyLength];
			byte[] padchars = new byte[newEnd - keyLength];
			// New Java arrays are already zero-filled, so this loop only restates the padding
			// value.
			for (int padIndex = 0; padIndex < padchars.length; padIndex++) {
				padchars[padIndex] = 0;
			}

			System.arraycopy(key, 0, padddata, 0, keyLength);
			System.arraycopy(padchars, 0, padddata, keyLength, padchars.length);
			key = padddata;
		}
		return key;
	}

	/**
	 * Encrypt data.
	 * 
	 * @return EncryptedBytes
	 */
	public byte[] encrypt(byte[] originData) throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidKeyException, BadPaddingException, IllegalBlockSizeException, Exception {

		// The IV is taken from secretKey's encoding rather than the caller's bytes, so encrypt and
		// decrypt derive the same IV even when the key was padded.
		byte[] key = secretKey.getEncoded();
		IvParameterSpec ivSpec = deriveIv(key);

		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		byte[] bytes = cipher.doFinal(originData);

		return bytes;
	}

	/**
	 * @todo:encrypt the data with default charset.
	 */
	public byte[] encrypt(String origin) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, Exception {
		return encrypt(origin.getBytes(charset));
	}

	/**
	 * @todo :derive an IvParameterSpec object from the first 8 bytes of key
	 */
	private static IvParameterSpec deriveIv(byte[] key) {
		// Eight bytes, because triple DES has an 8-byte block and CBC needs an IV of exactly that
		// size.
		byte[] iv = new byte[8];
		System.arraycopy(key, 0, iv, 0, 8);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		return ivSpec;
	}

	/**
	 * @todo Decrypt data.
	 * @return Bytes of decrypted ata.
	 */
	public byte[] decrypt(byte[] encodedData) throws Exception {

		byte[] db = null;
		byte[] key = secretKey.getEncoded();
		IvParameterSpec ivSpec = deriveIv(key);
		/*
		 * Decrypt with the same (tripleDES) algorithm
		 */
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
		db = cipher.doFinal(encodedData);
		return db;
	}

	/**
	 * @todo Decrypt and get a string format data.
	 */
	public String decryptToString(byte[] encodedData) throws Exception {
		byte[] plaint = this.decrypt(encodedData);
		// Decodes with the current charset field, which setCharset may have changed since
		// encryption; both sides must use the same charset.
		return new String(plaint, this.charset);
	}
	
	/**
	 * @todo get the encoded key bytes
	 */
	public byte[] getKeyBytes(){
		return secretKey.getEncoded();
	}

	/**
	 * @todo get the charset name 
	 * @return charset 
	 */
	public String getCharset() {
		return charset;
	}

	
	/**
	 * @todo set the charset name;
	 */
	public void setCharset(String charset) {
		// Affects only encrypt(String) and decryptToString, not a key that has already been built.
		this.charset = charset;
	}

}
