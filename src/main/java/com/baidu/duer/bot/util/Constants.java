/*
 * Digest algorithm name and charset used by SignChecker for SHA-256 hashing.
 */
package com.baidu.duer.bot.util;

public class Constants {

    public static final String SHA256_DIGEST_ALGORITHM_NAME = "SHA256";

    public static final String BYTE_TO_STRING_ENCODE_UTF_8 = "UTF-8";
}
