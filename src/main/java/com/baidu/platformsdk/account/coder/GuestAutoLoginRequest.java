/*
 * Performs a guest login. The request carries no account data of its own, and the reply's
 * AccountID and AutoLoginSign become an auto-login token of type 0 on the login user. Body
 * preparation is left to the parent class.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 游客模式自动登录协议
 */
public class GuestAutoLoginRequest extends LoginRequest {

    private GuestAutoLoginRequest(Context context, String url,
            ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * 创建游客模式自动登录请求
     */
    public static GuestAutoLoginRequest create(Context context) {
        GuestAutoLoginRequest request = new GuestAutoLoginRequest(context, 
                ProtocolConfig.baseUrl, ProtocolContext.getInstance());
        // Uses raw encryption, unlike the AES-encrypted account requests, and the action id is
        // given inline rather than as a constant.
        request.setEncryptType(ENCRYPT_RAW);
        request.setActID((short) 61);
        return request;
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(
            LoginUser loginUser, JSONObject body) {
        super.onParseAutoLoginToken(loginUser, body);
        
        ProtocolResult<Boolean, String> protocolResult = new ProtocolResult<Boolean, String>(true, null);
        String uid = JsonUtils.getString(body, "AccountID");
        // A missing AccountID or AutoLoginSign stops the parse before any token is stored, with
        // first set to false and a description naming the absent field.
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
        // Guest tokens are always typed 0 and get no local account name.
        autoLoginToken.setUidType(0);
        autoLoginToken.setUid(uid);
        autoLoginToken.setSign(sign);
        loginUser.setAutoLoginToken(autoLoginToken);
        return protocolResult;
    }
}
