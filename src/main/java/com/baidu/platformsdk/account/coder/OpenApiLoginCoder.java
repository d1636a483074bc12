/*
 * Builds the AES-encrypted action 0x51 login. It sends an OpenApi access token alongside the
 * current access token and takes back a platform auto-login token. Unlike the password and mobile
 * coders, successful parsing stores a uid-type-0 token and sets no local account name itself. The
 * local name is left to the base parsing.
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

public class OpenApiLoginCoder extends LoginRequest {
    private static final short actId = 0x51;
    private String accessToken;
    private String openApiAccessToken;

    private OpenApiLoginCoder(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    /**
     * The private constructor makes this the only entry point; both tokens are stored for
     * onPrepareRequestBody.
     */
    public static OpenApiLoginCoder create(Context ctx, String accessToken, String openApiAccessToken) {
        OpenApiLoginCoder protocol = new OpenApiLoginCoder(ctx, ProtocolConfig.accountUrl, ProtocolContext.getInstance());
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.setActID(actId);
        protocol.accessToken = accessToken;
        protocol.openApiAccessToken = openApiAccessToken;
        return protocol;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        // The third-party token goes under OpenApi_AccessToken, kept separate from the platform
        // AccessToken.
        body.put("OpenApi_AccessToken", openApiAccessToken);
        return body;
    }

    @Override
    protected String updateURL() {
        // A non-empty configured account URL takes precedence over the base class URL.
        if (!TextUtils.isEmpty(ProtocolConfig.accountUrl)) {
            return ProtocolConfig.accountUrl;
        }
        return super.updateURL();
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser, JSONObject response) {
        // Base parsing runs first; its outcome is ignored.
        super.onParseAutoLoginToken(loginUser, response);

        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
        String accountId = JsonUtils.getString(response, "AccountID");
        // Both AccountID and AutoLoginSign must be non-empty; otherwise the result is false with
        // an absent-field message.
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
        // Uid type 0, as in the bind coder, rather than the type 1 used by the password and mobile
        // logins.
        token.setUidType(0);
        token.setUid(accountId);
        token.setSign(sign);
        loginUser.setAutoLoginToken(token);
        return result;
    }
}
