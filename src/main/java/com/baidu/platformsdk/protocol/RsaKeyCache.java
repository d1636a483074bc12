/*
 * Supplies the RSA public key the protocol uses, building it once and keeping it until saveKey
 * stores a new key. A string stored through DeviceUtil replaces only the modulus. The exponent is
 * always the built-in one, and the built-in modulus is used when nothing is stored.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.crypto.RsaUtils;
import com.baidu.platformsdk.utils.DeviceUtil;

import java.security.interfaces.RSAPublicKey;

class RsaKeyCache {

    private RSAPublicKey publicKey;

    RSAPublicKey getPublicKey(Context context) {
        if (publicKey != null) {
            return publicKey;
        }

        String s = loadStoredKey(context);
        String modulus = "B38B9F5D42DEF0BDEF067D3009B1E92475E130399C9DC7CC31F0361D6581D0245CB3AE5664D9337D9370C5CC842D9362F4F51A259DDF928080457A40E682A2BB";
        String exponent = "10001";

        if (!TextUtils.isEmpty(s)) {
            modulus = s;
        }
        publicKey = RsaUtils.createPublicKey(modulus, exponent);
        return publicKey;
    }

    void saveKey(Context context, String key) {
        // Clearing the cached key first makes the next getPublicKey rebuild from the newly stored
        // value.
        publicKey = null;
        DeviceUtil.saveRsaKey(context, key);
    }

    private static String loadStoredKey(Context context) {
        return DeviceUtil.loadRsaKey(context);
    }
}
