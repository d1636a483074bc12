/*
 * AES in CBC mode with PKCS5 padding, offered in three key forms. The first takes separate IV and
 * key strings. The second takes a raw key whose first 16 bytes also serve as the IV. The third
 * encodes a key string as UTF-8 and then uses the raw form. Each call builds a fresh Cipher, so no
 * state is kept between calls. Padding always adds 1 to 16 bytes: 20 plaintext bytes become 32
 * ciphertext bytes, and 16 also become 32.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	public static final String CHARSET_NAME = "utf-8";

	/**
	 * @todo :此处对任意字节数据进行AES加密。
	 * @param iv 初始向量 ,必须是16个字节
	 * @param key 密钥，长度须为16、24或32个字节
	 * @param data 明文数据
	 * @return 返回加密后的密文数据
	 */
	public static byte[] encrypt(String iv, String key, byte[] data) throws IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {

		// getBytes() here uses the platform default charset, unlike the String-key overloads that
		// force UTF-8. The key must come to 16, 24 or 32 bytes and the IV to 16 bytes, or init
		// throws.
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
		byte[] encrypted = cipher.doFinal(data);
		return encrypted;
	}

	/**
	 * @todo :此处对任意字节数据进行AES加密。 加密算法：AES/CBC/PKCS5Padding 初始向量IV：key的前16个字节
	 * @param key 密钥，长度须为16、24或32个字节
	 * @param data 明文数据
	 * @return 返回加密后的密文数据
	 */
	public static byte[] encrypt(byte[] key, byte[] data) throws IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		byte[] iv = new byte[16];
		// A key shorter than 16 bytes fails here with ArrayIndexOutOfBoundsException before the
		// cipher ever checks the key length.
		System.arraycopy(key, 0, iv, 0, 16);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

		byte[] encrypted = cipher.doFinal(data);
		return encrypted;
	}

	/**
	 * @todo :此处对任意字节数据进行AES加密。 加密算法：AES/CBC/PKCS5Padding 初始向量IV：key的前16个字节
	 * @param key 密钥，长度须为16、24或32个字节
	 * @param data 明文数据
	 * @return 返回加密后的密文数据
	 */
	public static byte[] encrypt(String key, byte[] data) throws IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException,
			UnsupportedEncodingException {
		// Decrypting needs the same UTF-8 key through decrypt(String, byte[]), because both the
		// key and the derived IV come from these bytes.
		return encrypt(key.getBytes(CHARSET_NAME), data);
	}

	/**
	 * @todo :此处对任意字节数据进行AES解密。
	 * @param iv 初始向量 ,必须是16个字节
	 * @param key 密钥，长度须为16、24或32个字节
	 * @param encrypted 密文数据
	 * @return 返回解密之后的明文数据
	 */
	public static byte[] decrypt(String iv, String key, byte[] encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
		// Input that is not a multiple of 16 bytes throws IllegalBlockSizeException; a wrong key
		// or IV usually fails the padding check with BadPaddingException.
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * @todo :此处对任意字节数据进行AES解密。 加密算法：AES/CBC/PKCS5Padding 初始向量IV：key的前16个字节
	 * @param key 密钥，长度须为16、24或32个字节
	 * @param encrypted 密文数据
	 * @return 返回解密之后的明文数据
	 */
	public static byte[] decrypt(byte[] key, byte[] encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		byte[] iv = new byte[16];
		// Mirrors encrypt(byte[], byte[]), taking the IV from the same key bytes, so only data
		// encrypted by that method with this key round-trips.
		System.arraycopy(key, 0, iv, 0, 16);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));

		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * @todo :此处对任意字节数据进行AES解密。 加密算法：AES/CBC/PKCS5Padding 初始向量IV：key的前16个字节
	 * @param key 密钥，长度须为16、24或32个字节
	 * @param encrypted 密文数据
	 * @return 返回解密之后的明文数据
	 */
	public static byte[] decrypt(String key, byte[] encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		return decrypt(key.getBytes(CHARSET_NAME), encrypted);
	}

	/**
	 * @todo :生成128位（16字节）的AES密钥。
	 * @return byte[] 返回生成的密钥，失败时返回null
	 */
	public static byte[] generateKey() {
		// A 128-bit key is 16 bytes, exactly enough for the IV copy in encrypt(byte[], byte[]).
		// Null is returned only when the runtime lacks AES.
		KeyGenerator kgen;
		try {
			kgen = KeyGenerator.getInstance("AES");
			kgen.init(128);
			SecretKey skey = kgen.generateKey();
			byte[] key = skey.getEncoded();
			return key;
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
