/*
 * Both methods print any exception and return null instead of throwing, so callers must check for
 * null. The key comes from a raw modulus and exponent given as hexadecimal text, not from an
 * encoded key.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public key from hex modulus and exponent, and PKCS#1 encryption with it.
 */
public class RsaUtils {

    public static RSAPublicKey createPublicKey(String hexModulus, String hexExponent) {
        try {
            // Parsed as unsigned base 16; for example, the exponent text "10001" gives 65537.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(hexModulus, 16),
                    new BigInteger(hexExponent, 16));
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encrypt(PublicKey key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, for example
            // 117 bytes for a 1024-bit key; longer data throws and yields null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
