/*
 * Logs in with a single code value and, on failure with certain error numbers, hands back a
 * LoginContext describing the account and an alert. create builds an anonymous subclass whose
 * buildRequestBody captures the code, and also copies the code into a field so the result and
 * failure hooks can use it as the account name. The constructor turns off updateNewLoginUser, so a
 * successful login neither saves a login record nor updates ProtocolContext; the caller gets the
 * LoginUser through the result instead.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CodeLoginRequest extends LoginRequest {
    private String code;

    /**
     * Private, so instances come only from the anonymous subclass in create.
     */
    private CodeLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
        setUpdateNewLoginUser(false);
    }

    public static CodeLoginRequest create(Context context, final String code) {
        CodeLoginRequest loginRequest = new CodeLoginRequest(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance()) {
            @Override
            protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
                JSONObject requestBody = new JSONObject();

                requestBody.put("code", code);

                return requestBody;
            }
        };

        loginRequest.setEncryptType(ENCRYPT_AES);
        loginRequest.setActID((short) 0x4d);
        loginRequest.code = code;

        return loginRequest;
    }

    /**
     * Supplied by the anonymous subclass in create; onPrepareRequestBody just delegates to it.
     */
    protected abstract JSONObject buildRequestBody(ProtocolContext context) throws JSONException;

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext context) throws JSONException {
        return buildRequestBody(context);
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser, JSONObject body) {
        super.onParseAutoLoginToken(loginUser, body);

        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);

        String accountID = JsonUtils.getString(body, "AccountID");
        if (TextUtils.isEmpty(accountID)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }

        String sign = JsonUtils.getString(body, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }

        AutoLoginToken autoLoginToken = new AutoLoginToken();
        // Type 4 matches the account type used when deleting passport records in onLoginFail and
        // in the returned context.
        autoLoginToken.setUidType(4);
        autoLoginToken.setUid(accountID);
        autoLoginToken.setSign(sign);

        if (!TextUtils.isEmpty(this.code)) {
            loginUser.setLocalAccountName(this.code);
        }

        loginUser.setAutoLoginToken(autoLoginToken);

        return result;
    }

    @Override
    protected boolean onLoginFail(ProtocolContext protocolContext,
                               int errno, ProtocolResult<String, Object> result, JSONObject body) {
        // For 41100 or 34100 the stored passport entry of type 4 for this code is deleted before
        // the guide is built.
        if ((errno == 41100 || errno == 34100)
                && !TextUtils.isEmpty(this.code)) {
            PassportApi.deletePassportByAccount(this.getAppContext(), 4, this.code);
        }

        // These four numbers give a LoginContext in result.second; other nonzero numbers leave
        // result untouched. Returning true either way makes onParseBody return true.
        if (errno == 41100 || errno == 34100
                || errno == 41101 || errno == 34101) {
            LoginContext loginContext = new LoginContext();
            loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
            if (!TextUtils.isEmpty(this.code)) {
                loginContext.setAccountName(this.code);
            }
            loginContext.setAccountType(4);
            LoginGuide guide = new LoginGuide();
            guide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
            guide.setContent(JsonUtils.getString(body, "AlertMessageBody"));
            loginContext.setGuide(guide);

            result.second = loginContext;
        }

        return true;
    }
}
