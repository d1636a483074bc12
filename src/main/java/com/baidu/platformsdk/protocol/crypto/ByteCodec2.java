/*
 * Computes MD5 digests. md5 returns the 16-byte hash, or null when the runtime has no MD5
 * provider; encode turns that hash into 32 lowercase hex characters through HexCodec and passes a
 * null result on as null.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ByteCodec2 {

  public static byte[] md5(byte[] data) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(data, 0, data.length);
      return md.digest();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String encode(byte[] data) {
    byte[] r = md5(data);
    if (null != r) {
      return HexCodec.encode(r);
    }
    return null;
  }
}
