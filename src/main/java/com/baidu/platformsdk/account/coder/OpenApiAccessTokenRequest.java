/*
 * Logs in with an OpenAPI access token. create stores the token, and onPrepareRequestBody sends it
 * under OpenApi_AccessToken. onParseAutoLoginToken then turns the reply's AccountID and
 * AutoLoginSign into a type 0 auto-login token on the login user. No failure or success hook is
 * overridden, so those cases follow the parent LoginRequest.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  OpenApiAccessToken登录协议
 * */
public class OpenApiAccessTokenRequest extends LoginRequest {
    private static final short actId = 80;
    /**
     * The token sent to the server; a null value leaves the key out of the body, since
     * JSONObject.put with null removes it.
     */
    private String openApiAccessToken;

    private OpenApiAccessTokenRequest(Context context,
            String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /** 创建OpenApiAccessToken登录协议
     */
    public static OpenApiAccessTokenRequest create(
            Context context, String openApiAccessToken) {
        OpenApiAccessTokenRequest request = new OpenApiAccessTokenRequest(context, 
                ProtocolConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.openApiAccessToken = openApiAccessToken;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext)
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put("OpenApi_AccessToken", openApiAccessToken);
        return body;
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(
            LoginUser loginUser, JSONObject body) {
        super.onParseAutoLoginToken(loginUser, body);
        
        ProtocolResult<Boolean, String> protocolResult = new ProtocolResult<Boolean, String>(true, null);
        // Fields are checked in order, so when both are missing only AccountID is reported.
        String uid = JsonUtils.getString(body, "AccountID");
        if (TextUtils.isEmpty(uid)) {
            protocolResult.first = false;
            protocolResult.second = getAbsentErrorDesc("AccountID");
            return protocolResult;
        }
        String sign = JsonUtils.getString(body, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            protocolResult.first = false;
            protocolResult.second = getAbsentErrorDesc("AutoLoginSign");
            return protocolResult;
        }
        AutoLoginToken autoLoginToken = new AutoLoginToken();
        // The token is always typed 0 and no local account name is set, the same shape a guest
        // login produces.
        autoLoginToken.setUidType(0);
        autoLoginToken.setUid(uid);
        autoLoginToken.setSign(sign);
        loginUser.setAutoLoginToken(autoLoginToken);
        return protocolResult;
    }
    

}
