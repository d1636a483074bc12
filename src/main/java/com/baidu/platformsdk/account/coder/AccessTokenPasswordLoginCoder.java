/*
 * Builds an AES-encrypted account-service request with action 0x43. The request sends an existing
 * access token together with a user name and password, and the reply becomes an auto-login token
 * on the LoginUser. The constructor is private, so the static create factory is the only way to
 * get an instance. create fills all three request fields before the request body is prepared. On a
 * reply, onParseAutoLoginToken lets the base class parse first, then requires AccountID and
 * AutoLoginSign and stores them as a uid-type-1 token.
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

public class AccessTokenPasswordLoginCoder extends LoginRequest {
    private static final short actId = 0x43;
    private String accessToken;
    private String userName;
    private String password;

    private AccessTokenPasswordLoginCoder(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    public static AccessTokenPasswordLoginCoder create(Context ctx, String accessToken,
            String userName, String password) {
        AccessTokenPasswordLoginCoder protocol = new AccessTokenPasswordLoginCoder(ctx,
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
        // A null or empty configured account URL falls back to the base class URL; otherwise the
        // configured account URL is used.
        if (!TextUtils.isEmpty(ProtocolConfig.accountUrl)) {
            return ProtocolConfig.accountUrl;
        }
        return super.updateURL();
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser,
            JSONObject response) {
        // Base parsing runs first and its return value is ignored, so anything it sets on
        // loginUser can be overwritten below.
        super.onParseAutoLoginToken(loginUser, response);

        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
        String accountId = JsonUtils.getString(response, "AccountID");
        // A missing or empty AccountID fails with the absent-field message and leaves loginUser's
        // token unchanged.
        if (TextUtils.isEmpty(accountId)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }
        String sign = JsonUtils.getString(response, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }
        AutoLoginToken token = new AutoLoginToken();
        token.setUidType(1);
        token.setUid(accountId);
        token.setSign(sign);

        // The locally stored account name is the user name that was sent, not the server's
        // AccountID.
        loginUser.setLocalAccountName(userName);

        loginUser.setAutoLoginToken(token);
        return result;
    }
}
