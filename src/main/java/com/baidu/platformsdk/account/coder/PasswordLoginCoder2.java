/*
 * Builds the AES-encrypted action 0x4b request, which logs in with a user name and password while
 * sending the current access token. On success it records a uid-type-1 auto-login token. Its body
 * keys and reply parsing are the same as the access-token password login coder in this package;
 * only the action id differs.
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

public class PasswordLoginCoder2 extends LoginRequest {
    private static final short actId = 0x4b;
    private String accessToken;
    private String userName;
    private String password;

    private PasswordLoginCoder2(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    /**
     * The private constructor makes this factory the only entry point; it sets encryption and
     * action before storing the fields.
     */
    public static PasswordLoginCoder2 create(Context ctx, String accessToken,
            String userName, String password) {
        PasswordLoginCoder2 protocol = new PasswordLoginCoder2(ctx,
                ProtocolConfig.accountUrl, ProtocolContext.getInstance());
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.setActID(actId);
        protocol.accessToken = accessToken;
        protocol.userName = userName;
        protocol.password = password;
        return protocol;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("userName", userName);
        body.put("password", password);
        return body;
    }

    @Override
    protected String updateURL() {
        // The configured account URL is used when non-empty; otherwise the base URL.
        if (!TextUtils.isEmpty(ProtocolConfig.accountUrl)) {
            return ProtocolConfig.accountUrl;
        }
        return super.updateURL();
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser,
            JSONObject response) {
        // Base parsing runs first; its result is discarded, and success depends only on the checks
        // below.
        super.onParseAutoLoginToken(loginUser, response);

        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
        String accountId = JsonUtils.getString(response, "AccountID");
        // A missing AccountID gives a failure with absent-field text, and the token is not set.
        if (TextUtils.isEmpty(accountId)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }
        String sign = JsonUtils.getString(response, "AutoLoginSign");
        // AutoLoginSign is equally required.
        if (TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }
        AutoLoginToken token = new AutoLoginToken();
        token.setUidType(1);
        token.setUid(accountId);
        token.setSign(sign);

        // The local account name is the user name that was sent, rather than AccountID.
        loginUser.setLocalAccountName(userName);

        loginUser.setAutoLoginToken(token);
        return result;
    }
}
