/*
 * Encrypts and decrypts strings with CryptoUtils AES/CBC using the fixed KEY and IV below.
 * encrypt/decrypt work with hex text; encode/decode work with raw ciphertext bytes. Every failure
 * inside the try blocks is swallowed and returned as null.
 */
package com.baidu.platformsdk.protocol.crypto;

public class PayloadCodec {

  private static final String KEY = "YOUR_AES_KEY_16B";
  private static final String IV = "YOUR_AES_IV_16BY";

  public static String encrypt(final String sIn) {
    try {
      byte[] bytetmps = sIn.getBytes("utf-8");
      bytetmps = CryptoUtils.encrypt(IV, KEY, bytetmps);
      // Example: a 5-byte UTF-8 input pads to one 16-byte block and comes out as 32 hex
      // characters.
      String hexstr = HexCodec.encode(bytetmps);
      return hexstr;
    } catch (Exception e) {
    }
    return null;
  }

  public static String decrypt(final String sIn) {
    // Hex decoding runs outside the try, so odd-length or non-hex input throws
    // IllegalArgumentException instead of returning null.
    byte[] sInBytes = HexCodec.decode(sIn);
    try {
      byte[] enc = CryptoUtils.decrypt(IV, KEY, sInBytes);
      return new String(enc, "utf-8");
    } catch (Exception e) {
    }
    return null;
  }

  public static byte[] encode(final String sIn) {
    try {
      byte[] bytetmps = sIn.getBytes("utf-8");
      bytetmps = CryptoUtils.encrypt(IV, KEY, bytetmps);
      return bytetmps;
    } catch (Exception e) {
    }
    return null;
  }

  public static String decode(final byte[] sIn) {
    try {
      byte[] enc = CryptoUtils.decrypt(IV, KEY, sIn);
      return new String(enc, "utf-8");
    } catch (Exception e) {
    }
    return null;
  }
}
