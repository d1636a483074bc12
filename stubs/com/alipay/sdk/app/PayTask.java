/*
 * Stand-in for the Alipay client's pay call (com.alipay.sdk.app.PayTask), a billing service that
 * cannot be had here. It pays nothing: pay() answers the way the client answers when the player
 * backs out (resultStatus 6001), unless a test has set another answer with answerWith ("9000"
 * paid, "4000" failed). Its result carries the order string signed (SHA1withRSA) with this
 * stand-in's own key, whose public half publicKey() gives to the backend stand-in to hand out
 * with the order, as the real service signs with the key whose public half the merchant holds.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

public class PayTask {
    private static String answer = "6001";
    private static KeyPair keys;

    public PayTask(Activity activity) {
    }

    /** Sets what the next payments answer; only tests call this. */
    public static void answerWith(String resultStatus) {
        answer = resultStatus;
    }

    /** The public key (X.509, Base64) that checks this stand-in's signatures. */
    public static synchronized String publicKey() {
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    private static synchronized KeyPair keys() {
        if (keys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        String status = answer;
        String result = orderInfo + "&success=\"" + "9000".equals(status) + "\"";
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys().getPrivate());
            signature.update(result.getBytes("UTF-8"));
            result += "&sign_type=\"RSA\"&sign=\"" + Base64.getEncoder().encodeToString(signature.sign()) + "\"";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return "resultStatus={" + status + "};memo={};result={" + result + "}";
    }
}
