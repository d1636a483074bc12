/*
 * Builds the AES-encrypted action 0x4a login request, which sends an access token, mobile number
 * and SMS code. On success it stores a uid-type-1 auto-login token under the mobile number. A
 * single create factory fills every field; the private constructor leaves no other way in.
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

public class MobileCodeLoginCoder extends LoginRequest {
    private static final short actId = 0x4a;
    private String accessToken;
    private String mobileNo;
    private String code;

    private MobileCodeLoginCoder(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    public static MobileCodeLoginCoder create(Context ctx, String accessToken, String mobileNo, String code) {
        MobileCodeLoginCoder protocol = new MobileCodeLoginCoder(ctx, ProtocolConfig.accountUrl, ProtocolContext.getInstance());
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.setActID(actId);
        protocol.accessToken = accessToken;
        protocol.mobileNo = mobileNo;
        protocol.code = code;
        return protocol;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("mobileNo", mobileNo);
        body.put("code", code);
        return body;
    }

    @Override
    protected String updateURL() {
        // Uses the configured account URL whenever it is non-empty; otherwise the base class's
        // URL.
        if (!TextUtils.isEmpty(ProtocolConfig.accountUrl)) {
            return ProtocolConfig.accountUrl;
        }
        return super.updateURL();
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser, JSONObject response) {
        // Base parsing runs first and its return value is discarded.
        super.onParseAutoLoginToken(loginUser, response);

        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
        String accountId = JsonUtils.getString(response, "AccountID");
        // An empty or missing AccountID ends parsing with an absent-field failure, and no token is
        // set.
        if (TextUtils.isEmpty(accountId)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }
        String sign = JsonUtils.getString(response, "AutoLoginSign");
        // The same rule applies to AutoLoginSign.
        if (TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }
        AutoLoginToken token = new AutoLoginToken();
        // Uid type 1 with the server's AccountID and sign, matching the password login coders.
        token.setUidType(1);
        token.setUid(accountId);
        token.setSign(sign);

        // 保存用户名及auto login token信息到loginUser中
        loginUser.setLocalAccountName(mobileNo);
        loginUser.setAutoLoginToken(token);
        return result;
    }
}
