/*
 * Logs in with a BDUSS value and, on success, adds an auto-login token with uid type 0 plus the
 * caller's user name and BDUSS to the parsed user. create fixes AES encryption and the action id
 * and stores both arguments; only bduss is sent, while userName is kept for the local account
 * name.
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

public class BdussLoginRequest extends LoginRequest {
        private String bduss;
        private String userName;

        private static final short ACT_ID = 0x2;

        private BdussLoginRequest(Context context, String url, ProtocolContext protocolContext) {
            super(context, url, protocolContext);
        }

        public static BdussLoginRequest create(Context context, String userName, String bduss) {
            BdussLoginRequest loginRequest = new BdussLoginRequest(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance());

            loginRequest.setEncryptType(ENCRYPT_AES);
            loginRequest.setActID(ACT_ID);
            loginRequest.bduss = bduss;
            loginRequest.userName = userName;

            return loginRequest;
        }

        @Override
        protected JSONObject onPrepareRequestBody(ProtocolContext context) throws JSONException {
            JSONObject requestBody = new JSONObject();

            // A null bduss removes the key under JSONObject.put, so the body would then be empty.
            requestBody.put("BDUSS", this.bduss);

            return requestBody;
        }

        @Override
        protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser, JSONObject body) {
            super.onParseAutoLoginToken(loginUser, body);

            // first stays true unless AccountID or AutoLoginSign is missing, in which case second
            // carries the message onParseBody turns into its failure text.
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

            // Type 0 means onParseBody will not ask for HasEmail_91.
            autoLoginToken.setUidType(0);
            autoLoginToken.setUid(accountID);
            autoLoginToken.setSign(sign);

            loginUser.setLocalAccountName(this.userName);
            loginUser.setAutoLoginToken(autoLoginToken);
            // The stored BDUSS is the one sent, not a value read from the reply.
            loginUser.setBaiduBDUSS(bduss);

            return result;
        }
    }
