/*
 * Builds strings of the given length by drawing each character independently and uniformly from 36
 * digits and lower-case letters, using one shared SecureRandom.
 */
package com.bridetra.platform.single.util;

import java.security.SecureRandom;

/**
 * Random ids for new orders.
 */
public class RandomUtil {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** length random digits and lower-case letters. */
    public static String randomString(int length) {
        StringBuilder b = new StringBuilder(length);
        // A length of 0 skips the loop and gives an empty string.
        for (int i = 0; i < length; i++) {
            b.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return b.toString();
    }
}
