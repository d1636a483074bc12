/*
 * Converts between byte arrays and hex strings at two characters per byte, writing lowercase
 * digits and reading either case.
 */
package com.baidu.platformsdk.protocol.crypto;

public class HexCodec {

  private static char[] DIGITS =
      new char[] {
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'a',
        'b',
        'c',
        'd',
        'e',
        'f',
      };

  /**
   * @todo :convert hex String to byte array
   * @param data hex string of even length
   * @return byte[]
   * @exception IllegalArgumentException if the length is odd
   */
  public static byte[] decode(String data) throws IllegalArgumentException {
    // Non-hex characters make Integer.parseInt throw NumberFormatException, and values above 127
    // wrap in the byte cast, so "ff" gives -1. An empty string gives an empty array.
    char[] chars = data.toCharArray();
    if (chars.length % 2 != 0) {
      throw new IllegalArgumentException();
    }
    byte[] bytes = new byte[chars.length / 2];
    for (int i = 0; i < chars.length; i += 2) {
      String str = new String(chars, i, 2);
      bytes[i / 2] = (byte) Integer.parseInt(str, 16);
    }
    return bytes;
  }

  /**
   * @todo :convert byte array to hex String ex: byte array: byte[]{ 3, 2, 4, -1, } result:
   *     "030204ff"
   */
  public static String encode(byte[] data) {
    StringBuilder buf = new StringBuilder(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      // Masking before the unsigned shift keeps a negative byte's sign bits out of the index: -1 &
      // 0xf0 is 0xf0, which shifts to 15.
      buf.append(DIGITS[(data[i] & 0xf0) >>> 4]);
      buf.append(DIGITS[data[i] & 0x0f]);
    }
    return buf.toString();
  }
}
