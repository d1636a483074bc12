/*
 * Submits an access token and a security code as an AES-encrypted body under action ID 17.
 * onParseBody writes "ok" into parse.first for a zero result code and otherwise keeps the parent's
 * result. updateURL prefers a non-empty configured account URL. The body and parsing match
 * SecurityCodeVerifyCoder; only the action ID differs.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseProtocol;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 提交安全码协议
 */
public class SecurityCodeCheckCoder extends BaseProtocol<Void> {

    private static final short actId = 17;

    private String accessToken;
    private String securityCode;

    private SecurityCodeCheckCoder(Context context, String url,
            ProtocolContext protocolCtx) {
        super(context, url, protocolCtx);
    }

    public static SecurityCodeCheckCoder create(Context context,
            String accessToken, String securityCode) {
        ProtocolContext protocolCtx = ProtocolContext.getInstance();
        String url = ProtocolConfig.accountUrl;
        SecurityCodeCheckCoder coder = new SecurityCodeCheckCoder(context,
                url, protocolCtx);

        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(actId);
        coder.accessToken = accessToken;
        coder.securityCode = securityCode;

        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolCtx)
            throws JSONException {
        JSONObject sub = new JSONObject();
        sub.put("AccessToken", accessToken);
        // No checks are made here, so empty strings are sent as given.
        sub.put("SecurityCode", securityCode);
        return sub;
    }

    @Override
    protected boolean onParseBody(ProtocolContext protocolCtx, int rval,
            ProtocolResult<String, Void> parse, JSONObject body) {
        super.onParseBody(protocolCtx, rval, parse, body);
        // Success is judged only by rval; no field of the reply body is read.
        if (rval == 0) {
            parse.first = "ok";
        }
        return true;
    }

    @Override
    protected String updateURL() {
        // Reread on each call, so changes made after construction apply; empty falls back to the
        // parent.
        String userSetUrl = ProtocolConfig.accountUrl;
        if (!TextUtils.isEmpty(userSetUrl)) {
            return userSetUrl;
        }
        return super.updateURL();
    }
}
