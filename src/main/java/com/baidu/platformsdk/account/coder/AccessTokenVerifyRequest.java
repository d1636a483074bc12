/*
 * Sends an access token to the server to be checked and reports success as the string "ok" in the
 * result's first slot. No data object comes back, hence the Void type parameter; callers build the
 * request through create, which fixes encryption and action id.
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

/**
 * 验证AccessToken
 */
public class AccessTokenVerifyRequest extends BaseProtocol<Void> {
    private static final short actId = 9;
    private String accessToken;

    private AccessTokenVerifyRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * The token is stored unchecked; a null token leaves the AccessToken key out of the body,
     * since JSONObject.put with a null value removes the mapping.
     */
    public static AccessTokenVerifyRequest create(Context context, 
            String accessToken) {
        AccessTokenVerifyRequest request = new AccessTokenVerifyRequest(context, ProtocolConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.accessToken = accessToken;
        return request;
    }
    

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        return body;
    }

    @Override
    protected boolean onParseBody(ProtocolContext protocolContext, int status,
            ProtocolResult<String, Void> protocolResult, JSONObject body) {
        super.onParseBody(protocolContext, status, protocolResult, body);
        
        // Only status 0 sets "ok"; any other status leaves first as the base parse set it, and the
        // method returns true either way.
        if (status == 0) {
            protocolResult.first = "ok";
        }
        return true;
    }

    @Override
    protected String updateURL() {
        // The static base URL is read at each call, so a value set after create still takes
        // effect; an empty one falls back to the parent's URL.
        if (!TextUtils.isEmpty(ProtocolConfig.baseUrl)) {
            return ProtocolConfig.baseUrl;
        }
        return super.updateURL();
    }

}
