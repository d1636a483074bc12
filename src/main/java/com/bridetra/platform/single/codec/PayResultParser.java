/*
 * Splits the pay client's answer into fields and verifies the signature on its result part. A
 * caller constructs it with the raw text, sets the public key, then calls parse, after which
 * resultStatus and signOk hold the outcome. signOk is true only when the key, the sign_type marker
 * and the sign value are all present and verification succeeds.
 */
package com.bridetra.platform.single.codec;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the answer of the Alipay client, resultStatus={..};memo={..};result={..}, and checks
 * the signature its result carries (…&sign_type="RSA"&sign="…") against the public key.
 */
public class PayResultParser {
    public boolean signOk;
    public String resultStatus;
    private final String raw;
    private String publicKey;

    public PayResultParser(String raw) {
        // A null answer becomes empty, so parse yields empty fields and signOk false.
        this.raw = raw == null ? "" : raw;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void parse() {
        resultStatus = field("resultStatus");
        String result = field("result");
        // The signed content is the text before &sign_type=; a marker at index 0 would leave
        // nothing to verify, so the test needs it past the start.
        int signAt = result.indexOf("&sign_type=");
        Matcher sign = Pattern.compile("&sign=\"([^\"]*)\"").matcher(result);
        signOk = false;
        if (signAt > 0 && sign.find() && publicKey != null) {
            try {
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
                s.update(result.substring(0, signAt).getBytes("UTF-8"));
                signOk = s.verify(Base64.decode(sign.group(1), Base64.DEFAULT));
            } catch (Exception e) {
                // Any failure in decoding the key or the signature, or in verifying, leaves signOk
                // false.
                signOk = false;
            }
        }
    }

    private String field(String name) {
        // The lazy match stops at the first } followed by ; or the end; for memo={a};result={x&y}
        // the result field is x&y. A missing field gives the empty string.
        Matcher m = Pattern.compile(name + "=\\{(.*?)\\}(;|$)").matcher(raw);
        return m.find() ? m.group(1) : "";
    }
}
