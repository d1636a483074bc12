/*
 * Sends an access token together with the old and new password to change the account password, and
 * marks success with "ok" in the result's first slot. It extends the raw BaseProtocol type, so its
 * parse and callback methods take untyped results. The post-callback hook is routed through a
 * separate method typed with Void.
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
 * 修改帐号密码协议
 */
public class ChangePasswordRequest extends BaseProtocol {
    private static final short actId = 13;
    private String accessToken;
    private String oldPassword;
    private String newPassword;

    private ChangePasswordRequest(Context context, String url,
            ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static ChangePasswordRequest create(Context context,
            String accessToken, String oldPassword, String newPassword) {
        ChangePasswordRequest request = new ChangePasswordRequest(context,
                ProtocolConfig.baseUrl, ProtocolContext.getInstance());

        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.accessToken = accessToken;
        request.oldPassword = oldPassword;
        request.newPassword = newPassword;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        // Values go in unchecked; a null one leaves its key out, since JSONObject.put with null
        // removes the mapping.
        body.put("AccessToken", accessToken);
        body.put("OldPassword", oldPassword);
        body.put("NewPassword", newPassword);
        return body;
    }

    @Override
    protected boolean onParseBody(ProtocolContext protocolContext, int status,
            ProtocolResult protocolResult, JSONObject body) {
        super.onParseBody(protocolContext, status, protocolResult, body);
        // Any status other than 0 leaves first as the base parse set it; the method returns true
        // either way.
        if (status == 0) {
            protocolResult.first = "ok";
        }
        return true;
    }

    @Override
    protected void onPostApplyCallback(int status, String failReason, Object data) {
        // Casts data to Void and hands off to applyPostCallback, which subclasses can override to
        // change the callback.
        applyPostCallback(status, failReason, (Void)data);
    }
    
    protected void applyPostCallback(int status, String failReason, Void data) {
    	// Calls the parent's onPostApplyCallback directly, bypassing the override above, so the
    	// two methods do not call each other in a loop.
    	super.onPostApplyCallback(status, failReason, data);
    }

    @Override
    protected String updateURL() {
        // The static base URL is read at each call; an empty value falls back to the parent's URL.
        if (!TextUtils.isEmpty(ProtocolConfig.baseUrl)) {
            return ProtocolConfig.baseUrl;
        }
        return super.updateURL();
    }

}
