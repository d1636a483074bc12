/*
 * Builds the login request that trades an access token for an auto-login credential. newInstance
 * sets the encryption mode, action ID and token. The base LoginRequest then calls
 * onPrepareRequestBody to build the JSON body and onParseAutoLoginToken to read the reply. The
 * parser gives the LoginUser an AutoLoginToken only when both AccountID and AutoLoginSign are
 * non-empty in the reply.
 */
package com.baidu.platformsdk.account.botgame;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginRequest;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BotGameAccessTokenLoginCoder extends LoginRequest {

    /**
     * Action ID passed to setActID in newInstance; it tells the base request which login operation
     * this is.
     */
    private static final short ACT_ID = 82;

    // 此处登陆传入的是小度accesstoken
    private String mAccessToken;

    private BotGameAccessTokenLoginCoder(final Context context, final String serverURL, ProtocolContext pc) {
        super(context, serverURL, pc);
    }

    /**
     * The constructor is private, so this factory is the only way in, and it ensures encryption
     * type, action ID and token are all set before the request runs. The token is stored as given,
     * with no empty or null check.
     */
    public static BotGameAccessTokenLoginCoder newInstance(final Context context, String accesstoken) {
        BotGameAccessTokenLoginCoder coder = new BotGameAccessTokenLoginCoder(context, ProtocolConfig.SERVER_URL,
                ProtocolContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(ACT_ID);
        coder.mAccessToken = accesstoken;
        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext pc) throws JSONException {
        JSONObject body = new JSONObject();
        // With a null token, org.json's put removes the key rather than storing it, so the body
        // goes out empty.
        body.put("bdXiaoduAccessToken", mAccessToken);
        return body;
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser instance, JSONObject json) {
        // The base parse runs first, but its return value is dropped; the outcome comes only from
        // the checks below.
        super.onParseAutoLoginToken(instance, json);
        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
        String accountID = JsonUtils.getString(json, "AccountID");
        // An empty or absent AccountID ends parsing with first=false and a field-specific error
        // text, and no token is set on instance.
        if (TextUtils.isEmpty(accountID)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }

        String autoLoginSign = JsonUtils.getString(json, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }

        // Reached only when both fields passed their checks, so a failed parse never attaches a
        // partial token to instance.
        AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setUidType(0);
        autoLoginToken.setUid(accountID);
        autoLoginToken.setSign(autoLoginSign);
        instance.setAutoLoginToken(autoLoginToken);

        return result;
    }
}
