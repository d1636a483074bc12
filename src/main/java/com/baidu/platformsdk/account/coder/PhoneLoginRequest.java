/*
 * Logs in with a mobile number and SMS code, optionally adding an access token. The two create
 * overloads differ only in that token: the three-argument one leaves it null, and the body then
 * omits it. A successful reply becomes an auto-login token of type 1, with the mobile number saved
 * as the local account name.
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

public class PhoneLoginRequest extends LoginRequest {
    private static final short actId = 70;
    private String mobileNo;
    private String smsCode;
    /**
     * Optional; null means no AccessToken key is sent.
     */
    private String accessToken;

    private PhoneLoginRequest(Context context, String url,
            ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * 根据手机号和验证码登录
     * @param mobileNo 手机号
     * @param smsCode 验证码
     * @param accessToken 可选的AccessToken
     */
    public static PhoneLoginRequest create(Context context, String mobileNo,
            String smsCode, String accessToken) {
        PhoneLoginRequest request = new PhoneLoginRequest(context,
                ProtocolConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.mobileNo = mobileNo;
        request.smsCode = smsCode;
        request.accessToken = accessToken;
        return request;
    }

    /**
     * 根据手机号和验证码登录
     * @param mobileNo 手机号
     * @param smsCode 验证码
     */
    public static PhoneLoginRequest create(Context context, String mobileNo,
            String smsCode) {
        PhoneLoginRequest request = new PhoneLoginRequest(context,
                ProtocolConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.mobileNo = mobileNo;
        request.smsCode = smsCode;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext)
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobileNo", mobileNo);
        body.put("code", smsCode);
        // Example: create(ctx, no, code) leaves accessToken null, so the body holds only mobileNo
        // and code.
        if (accessToken != null) {
            body.put("AccessToken", accessToken);
        }
        return body;
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(
            LoginUser loginUser, JSONObject body) {
        super.onParseAutoLoginToken(loginUser, body);

        ProtocolResult<Boolean, String> protocolResult = new ProtocolResult<Boolean, String>(
                true, null);

        // Either missing field returns first as false with the absent key's description; AccountID
        // is checked first.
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
        // Phone logins are always type 1, and the mobile number passed to create becomes the local
        // account name.
        autoLoginToken
                .setUidType(1);
        autoLoginToken.setUid(uid);
        autoLoginToken.setSign(sign);
        loginUser.setLocalAccountName(mobileNo);
        loginUser.setAutoLoginToken(autoLoginToken);
        return protocolResult;
    }

    @Override
    protected String updateURL() {
        // The static base URL is read at call time; when it is empty the parent's URL is used.
        if (!TextUtils.isEmpty(ProtocolConfig.baseUrl)) {
            return ProtocolConfig.baseUrl;
        }
        return super.updateURL();
    }

}
