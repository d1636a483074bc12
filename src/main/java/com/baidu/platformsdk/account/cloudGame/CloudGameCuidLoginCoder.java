/*
 * Builds the login request that trades a cloud game CUID for an auto-login credential. newInstance
 * sets AES encryption, action ID and CUID. The base LoginRequest then calls onPrepareRequestBody
 * to build the body and onParseAutoLoginToken to read the reply. A LoginUser gets an
 * AutoLoginToken only when AccountID and AutoLoginSign are both non-empty.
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

public class CloudGameCuidLoginCoder extends LoginRequest {

    /**
     * Action ID given to setActID; it tells the base request which login operation this is.
     */
    private static final short ACT_ID = 80;

    private String mCuid;

    private CloudGameCuidLoginCoder(final Context context, final String serverURL, ProtocolContext pc) {
        super(context, serverURL, pc);
    }

    /**
     * The constructor is private, so every instance is made here with encryption, action ID and
     * CUID set before use. The CUID is stored without checks.
     */
    public static CloudGameCuidLoginCoder newInstance(final Context context, String cuid) {
        CloudGameCuidLoginCoder coder = new CloudGameCuidLoginCoder(context, ProtocolConfig.SERVER_URL,
                ProtocolContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(ACT_ID);
        coder.mCuid = cuid;
        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext pc) throws JSONException {
        JSONObject body = new JSONObject();
        // The CUID goes under CloudGame_Cuid; if it is null, org.json's put removes the key and
        // the body is empty.
        body.put("CloudGame_Cuid", mCuid);
        return body;
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser instance, JSONObject json) {
        // The base parse result is dropped; success depends only on the checks below.
        super.onParseAutoLoginToken(instance, json);
        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
        String accountID = JsonUtils.getString(json, "AccountID");
        // An empty or absent AccountID yields first=false and that field's error text, and
        // instance gets no token.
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

        // Only reached once both fields are present, so a partial token is never attached on
        // failure.
        AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setUidType(0);
        autoLoginToken.setUid(accountID);
        autoLoginToken.setSign(autoLoginSign);
        instance.setAutoLoginToken(autoLoginToken);

        return result;
    }
}
