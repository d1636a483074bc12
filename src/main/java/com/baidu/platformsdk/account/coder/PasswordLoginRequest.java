/*
 * Logs in with a user name plus either a password or a stored auto-login sign, choosing the body
 * through two factories that each return an anonymous subclass. Both capture their arguments in
 * buildRequestBody and copy only userName into the field, which the result and failure hooks use
 * as the account name; the password itself is never kept in a field. The constructor turns off
 * updateNewLoginUser, so success neither saves a record nor updates ProtocolContext. Accounts are
 * typed 2 here, which makes the inherited onParseBody also require HasEmail_91.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PasswordLoginRequest extends LoginRequest {
    private String userName;

    private PasswordLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
        // Private, so only the two factories can create instances.
        setUpdateNewLoginUser(false);
    }

    public static PasswordLoginRequest createWithPassword(Context context, final String userName, final String password) {
        PasswordLoginRequest loginRequest = new PasswordLoginRequest(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance()) {
            @Override
            protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
                JSONObject requestBody = new JSONObject();

                requestBody.put("UserName", userName);
                requestBody.put("Password", password);

                return requestBody;
            }
        };

        loginRequest.setEncryptType(ENCRYPT_AES);
        loginRequest.setActID((short) 0x2c);

        loginRequest.userName = userName;

        return loginRequest;
    }

    public static PasswordLoginRequest createWithAutoLoginSign(Context context, final String userName, final String autoLoginSign) {
        PasswordLoginRequest loginRequest = new PasswordLoginRequest(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance()) {
            @Override
            protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
                JSONObject requestBody = new JSONObject();

                requestBody.put("UserName", userName);
                // The sign is sent under UapAutoLoginSign, not the AutoLoginSign key read back
                // from the reply.
                requestBody.put("UapAutoLoginSign", autoLoginSign);

                return requestBody;
            }
        };

        loginRequest.setEncryptType(ENCRYPT_AES);
        loginRequest.setActID((short) 0x30);

        loginRequest.userName = userName;

        return loginRequest;
    }

    /**
     * Each factory's anonymous subclass supplies this; onPrepareRequestBody only delegates.
     */
    protected abstract JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException;

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext) throws JSONException {
        return buildRequestBody(protocolContext);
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
        // Type 2 is also the account type used in onLoginFail for deletion and the returned
        // context.
        autoLoginToken.setUidType(2);
        autoLoginToken.setUid(accountID);
        autoLoginToken.setSign(sign);

        if (!TextUtils.isEmpty(this.userName)) {
            loginUser.setLocalAccountName(this.userName);
        }

        loginUser.setAutoLoginToken(autoLoginToken);

        return result;
    }

    @Override
    protected boolean onLoginFail(ProtocolContext protocolContext, int errno,
                              ProtocolResult<String, Object> result, JSONObject body) {
        // 42100 or 32100 also removes the type 2 passport entry for this user name, but only when
        // a name was given.
        if ((errno == 42100 || errno == 32100)
            && !TextUtils.isEmpty(this.userName)) {
            PassportApi.deletePassportByAccount(this.getAppContext(), 2, this.userName);
        }

        // For these four numbers the caller gets a LoginContext with the reply's access token and
        // alert; for other nonzero numbers result is left as is, and true is returned in every
        // case.
        if (errno == 42100 || errno == 32100
            || errno == 42101 || errno == 32101) {
            LoginContext loginContext = new LoginContext();
            loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
            // Without a user name the context carries no account name, only token, type and guide.
            if (!TextUtils.isEmpty(this.userName)) {
                loginContext.setAccountName(this.userName);
            }
            loginContext.setAccountType(2);
            LoginGuide guide = new LoginGuide();
            guide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
            guide.setContent(JsonUtils.getString(body, "AlertMessageBody"));
            loginContext.setGuide(guide);

            result.second = loginContext;
        }

        return true;
    }
}
