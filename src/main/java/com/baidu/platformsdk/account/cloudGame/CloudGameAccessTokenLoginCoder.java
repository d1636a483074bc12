/*
 * Builds the login request that trades a cloud game access token for an auto-login credential.
 * newInstance sets AES encryption, action ID and token. The base LoginRequest then calls
 * onPrepareRequestBody for the JSON body and onParseAutoLoginToken for the reply. The parser
 * attaches an AutoLoginToken to the LoginUser only when AccountID and AutoLoginSign are both
 * non-empty.
 */
package com.baidu.platformsdk.account.cloudGame;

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

public class CloudGameAccessTokenLoginCoder extends LoginRequest {

    /**
     * Action ID given to setActID; it tells the base request which login operation this is.
     */
    private static final short ACT_ID = 79;

    private String mAccessToken;

    private CloudGameAccessTokenLoginCoder(final Context context, final String serverURL, ProtocolContext pc) {
        super(context, serverURL, pc);
    }

    /**
     * The constructor is private, so all instances come through here with encryption, action ID
     * and token already set. The token is stored unchecked.
     */
    public static CloudGameAccessTokenLoginCoder newInstance(final Context context, String accesstoken) {
        CloudGameAccessTokenLoginCoder coder = new CloudGameAccessTokenLoginCoder(context, ProtocolConfig.SERVER_URL,
                ProtocolContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(ACT_ID);
        coder.mAccessToken = accesstoken;
        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext pc) throws JSONException {
        JSONObject body = new JSONObject();
        // The token goes under CloudGame_AccessToken; a null token makes org.json's put drop the
        // key, leaving an empty body.
        body.put("CloudGame_AccessToken", mAccessToken);
        return body;
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser instance, JSONObject json) {
        // The base parse result is ignored; the checks below alone decide success.
        super.onParseAutoLoginToken(instance, json);
        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
        String accountID = JsonUtils.getString(json, "AccountID");
        // An empty or absent AccountID returns first=false with that field's error text before
        // anything is written to instance.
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

        // Only reached after both checks pass, so a failed parse never attaches a partial token.
        AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setUidType(0);
        autoLoginToken.setUid(accountID);
        autoLoginToken.setSign(autoLoginSign);
        instance.setAutoLoginToken(autoLoginToken);

        return result;
    }
}
