/*
 * Logs in with a single access token and, on success, attaches an auto-login token built from the
 * reply's AccountID and AutoLoginSign. create fixes AES encryption and the action id and stores
 * the token that onPrepareRequestBody sends; the inherited onParseBody calls onParseAutoLoginToken
 * only after the shared fields are parsed.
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

public class AccessTokenLoginRequest extends LoginRequest {
        private String accessToken;

        private static final short ACT_ID = 0x3;

        private AccessTokenLoginRequest(Context context, String url, ProtocolContext protocolContext) {
            super(context, url, protocolContext);
        }

        public static AccessTokenLoginRequest create(Context context, String accessToken) {
            AccessTokenLoginRequest loginRequest = new AccessTokenLoginRequest(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance());

            loginRequest.setEncryptType(ENCRYPT_AES);
            loginRequest.setActID(ACT_ID);
            loginRequest.accessToken = accessToken;

            return loginRequest;
        }

        @Override
        protected JSONObject onPrepareRequestBody(ProtocolContext context) throws JSONException {
            JSONObject requestBody = new JSONObject();

            // The token goes under Baidu_AccessToken here, not AccessToken; a null token drops the
            // key, since JSONObject.put removes a key on null.
            requestBody.put("Baidu_AccessToken", this.accessToken);

            return requestBody;
        }

        @Override
        protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser, JSONObject body) {
            super.onParseAutoLoginToken(loginUser, body);

            ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);

            // Both fields are required; a missing or empty one ends the parse with first false and
            // the absent-field message in second, which onParseBody reports as the failure.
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

            autoLoginToken.setUidType(0);
            autoLoginToken.setUid(accountID);
            autoLoginToken.setSign(sign);

            // Unlike the BDUSS variants, no local account name or BDUSS is set, so only the token
            // is added to the user.
            loginUser.setAutoLoginToken(autoLoginToken);

            return result;
        }
    }
