/*
 * Flips every bit of each default-charset byte and hex-encodes the result. decode reverses this
 * because XOR with 0xff twice restores the byte; for example, 'A' (0x41) encodes as "be". decode,
 * unlike encode, does not accept null.
 */
package com.baidu.platformsdk.protocol.crypto;

public class XorCodec {

  public static String encode(String sIn) {
    if (null == sIn) {
      return null;
    }
    byte[] bytes = sIn.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) (bytes[i] ^ 0xff);
    }
    return HexCodec.encode(bytes);
  }

  public static String decode(String sIn) {
    byte[] bytes = HexCodec.decode(sIn);
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) (bytes[i] ^ 0xff);
    }
    return new String(bytes);
  }
}
