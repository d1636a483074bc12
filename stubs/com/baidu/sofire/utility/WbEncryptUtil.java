// Stand-in for the security SDK's white-box cipher, whose key lives in the SDK's native code and is
// known to its face server; neither can be had here. This seals with AES-GCM under a key made once
// per process: the data is sealed, but no server here opens it. Output: the 12-byte IV, then the
// ciphertext.
package com.baidu.sofire.utility;

import android.content.Context;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class WbEncryptUtil {
    private static SecretKey sKey;

    public static synchronized byte[] wbEncrypt(Context context, byte[] data) throws Exception {
        if (sKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            sKey = generator.generateKey();
        }
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, sKey, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }
}
