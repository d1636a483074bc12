/*
 * Produces the Base64 SHA1withRSA signature of a string from a Base64 PKCS#8 RSA private key.
 */
package com.bridetra.platform.single.codec;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs an order string for the pay channel with the merchant's RSA private key (SHA1withRSA).
 */
public class PaySigner {
    /** The signature in Base64, or null when the key is not a usable PKCS#8 RSA key. */
    public static String sign(String content, String privateKey) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            // The content is signed as UTF-8 bytes; NO_WRAP keeps the Base64 output free of line
            // breaks.
            s.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
