/*
 * Produces a signature by MD5-hashing a random string joined to an APK signature and rendering the
 * digest byte by byte as hex text. getRandomString supplies random strings from one shared
 * SecureRandom.
 */
package com.baidu.duer.botsdk.util;

import com.baidu.duer.bot.util.SignChecker;
import com.baidu.duer.botsdk.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Signature Utils
 */
public class SignatureUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns null rather than throwing if MD5 or UTF-8 is unavailable, so sign can return null as
     * well.
     */
    private static String md5Hex(String origin) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(origin.getBytes("UTF-8"));
            return bytesToHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e(e);
        } catch (UnsupportedEncodingException e) {
            Log.e(e);
        }
        return null;
    }


    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(SignChecker.byte2HexString(b));
        }
        return builder.toString();
    }


    public static String sign(String random, String apkSignature) {
        return md5Hex(random + apkSignature);
    }

    /**
     * nextDouble lies in [0,1), so results look like "0.4821...".
     */
    public static String getRandomString() {
        return String.valueOf(RANDOM.nextDouble());
    }
}
