/*
 * Converts ints, shorts and floats to and from 2- or 4-byte arrays in either byte order, plus a
 * few string and array helpers. LE methods put the least significant byte at index 0; BE methods
 * put it last. The reverse* methods swap byte order by writing in one order and reading back in
 * the other. Decoders read only the first 2 or 4 entries and throw ArrayIndexOutOfBoundsException
 * on shorter arrays.
 */
package com.baidu.platformsdk.protocol.crypto;

public class ByteCodec {

  /**
   * Uses the raw bit pattern, so a NaN payload survives a round trip through bytesToFloat*.
   */
  public static byte[] floatToBytesLE(float f) {
    return intToBytesLE(Float.floatToRawIntBits(f));
  }

  public static byte[] floatToBytesBE(float f) {
    return intToBytesBE(Float.floatToRawIntBits(f));
  }

  /**
   * Appends single spaces until the default-charset encoding reaches len bytes. Input that is
   * already at least len bytes long is returned unchanged and never truncated.
   */
  public static byte[] padToLength(String s, int len) {
    String tmp = s;
    while (tmp.getBytes().length < len) {
      tmp += " ";
    }
    return tmp.getBytes();
  }

  public static byte[] stringToBytes(String s) {
    return s.getBytes();
  }

  /**
   * Maps each byte to the char with the same unsigned value 0-255, so -1 becomes U+00FF. This is
   * not a UTF-8 decode.
   */
  public static String bytesToString(byte[] b) {
    StringBuffer buf = new StringBuffer("");
    for (byte c : b) {
      buf.append((char) (0x00FF & c));
    }
    return buf.toString();
  }

  /**
   * Example: 0x01020304 is written LE as {04,03,02,01} and read back BE as 0x04030201.
   */
  public static int reverseInt(int i) {
    return bytesToIntBE(intToBytesLE(i));
  }

  public static short reverseShort(short s) {
    return bytesToShortBE(shortToBytesLE(s));
  }

  public static float reverseFloat(float f) {
    return bytesToFloatBE(floatToBytesLE(f));
  }

  /**
   * Returns a new array and leaves the input unchanged.
   */
  public static byte[] reverse(byte[] b) {
    int l = b.length;
    byte[] r = new byte[l];
    for (int i = 0; i < l; i++) {
      r[l - i - 1] = b[i];
    }
    return r;
  }

  /**
   * Example: 0x01020304 gives {0x04,0x03,0x02,0x01}; masking with 0xFF keeps only the low 8 bits
   * of each shift.
   */
  public static byte[] intToBytesLE(int value) {
    byte[] src = new byte[4];
    src[0] = (byte) (value & 0xFF);
    src[1] = (byte) ((value >> 8) & 0xFF);
    src[2] = (byte) ((value >> 16) & 0xFF);
    src[3] = (byte) ((value >> 24) & 0xFF);
    return src;
  }

  public static byte[] intToBytesBE(int value) {
    byte[] src = new byte[4];
    src[3] = (byte) (value & 0xFF);
    src[2] = (byte) ((value >> 8) & 0xFF);
    src[1] = (byte) ((value >> 16) & 0xFF);
    src[0] = (byte) ((value >> 24) & 0xFF);
    return src;
  }

  public static byte[] shortToBytesLE(short value) {
    byte[] src = new byte[2];
    src[0] = (byte) (value & 0xFF);
    src[1] = (byte) ((value >> 8) & 0xFF);
    return src;
  }

  public static byte[] shortToBytesBE(short value) {
    byte[] src = new byte[2];
    src[1] = (byte) (value & 0xFF);
    src[0] = (byte) ((value >> 8) & 0xFF);
    return src;
  }

  /**
   * Turns each signed byte into 0-255 and accumulates b[3]·2^24 + b[2]·2^16 + b[1]·2^8 + b[0].
   * When b[3] >= 0x80 the int overflows, and the wrap yields the expected negative value. Example:
   * {04,03,02,01} gives 0x01020304.
   */
  public static int bytesToIntLE(byte[] b) {
    int val = 0;
    for (int i = 0; i < 3; ++i) {
      val += ((b[3 - i] >= 0 ? b[3 - i] : (256 + b[3 - i])));
      val *= 256;
    }
    val += ((b[0] >= 0 ? b[0] : (256 + b[0])));
    return val;
  }

  /**
   * The same accumulation, read from b[0] to b[3]: {01,02,03,04} gives 0x01020304.
   */
  public static int bytesToIntBE(byte[] b) {
    int val = 0;
    for (int i = 0; i < 3; ++i) {
      val += ((b[i] >= 0 ? b[i] : (256 + b[i])));
      val *= 256;
    }
    val += ((b[3] >= 0 ? b[3] : (256 + b[3])));
    return val;
  }

  /**
   * The (short) cast keeps only the low 16 bits, so {0x00,0x80} gives -32768.
   */
  public static short bytesToShortLE(byte[] b) {
    int val = 0;
    val += ((b[1] >= 0 ? b[1] : (b[1] + 256)));
    val *= 256;
    val += ((b[0] >= 0 ? b[0] : (256 + b[0])));
    return (short) val;
  }

  public static short bytesToShortBE(byte[] b) {
    int val = 0;
    val += ((b[0] >= 0 ? b[0] : (256 + b[0])));
    val *= 256;
    val += ((b[1] >= 0 ? b[1] : (256 + b[1])));
    return (short) val;
  }

  public static float bytesToFloatBE(byte[] b) {
    // Masking each byte with 0xFF stops sign extension from setting the upper bits before the
    // shift.
    int val = (b[0] & 0xFF);
    val = (val << 8) | (b[1] & 0xFF);
    val = (val << 8) | (b[2] & 0xFF);
    val = (val << 8) | (b[3] & 0xFF);
    return Float.intBitsToFloat(val);
  }

  public static float bytesToFloatLE(byte[] b) {
    int val = (b[3] & 0xFF);
    val = (val << 8) | (b[2] & 0xFF);
    val = (val << 8) | (b[1] & 0xFF);
    val = (val << 8) | (b[0] & 0xFF);
    return Float.intBitsToFloat(val);
  }
}
