/*
 * Hex-encodes the MD5 digest of a byte array, which is always 32 characters.
 */
package com.bridetra.platform.single.util;

import java.security.MessageDigest;

/**
 * Digest helpers for order signatures.
 */
public class BytesUtil {
    /** The MD5 digest of data in hex, in upper case when upperCase is set. */
    public static String encode(byte[] data, boolean upperCase) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as ff or FF
                // instead of a negative value.
                b.append(String.format(upperCase ? "%02X" : "%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
