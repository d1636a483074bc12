/*
 * Logs in with an access token plus a BDUSS value and, on success, records an auto-login token
 * built from the reply. create is the only way to build an instance: it fixes AES encryption and
 * the action id and stores its three arguments, which the two hooks read later. The inherited
 * onParseBody calls onParseAutoLoginToken only after the shared checks pass, so this class just
 * adds fields to an already filled LoginUser.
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

public class AccessTokenBdussLoginRequest extends LoginRequest {
        private String userName;
        private String accessToken;
        private String bduss;

        /**
         * Given to setActID in create; each login request class shown uses a different value.
         */
        private static final short ACT_ID = 0x44;

        private AccessTokenBdussLoginRequest(Context context, String url, ProtocolContext protocolContext) {
            super(context, url, protocolContext);
        }

        public static AccessTokenBdussLoginRequest create(Context context, String accessToken, String userName, String bduss) {
            AccessTokenBdussLoginRequest loginRequest = new AccessTokenBdussLoginRequest(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance());

            loginRequest.setEncryptType(ENCRYPT_AES);
            loginRequest.setActID(ACT_ID);
            loginRequest.accessToken = accessToken;
            loginRequest.userName = userName;
            loginRequest.bduss = bduss;

            return loginRequest;
        }

        @Override
        protected JSONObject onPrepareRequestBody(ProtocolContext context) throws JSONException {
            JSONObject requestBody = new JSONObject();

            // JSONObject.put with a null value removes the key, so a null token or BDUSS is left
            // out of the body rather than sent as null.
            requestBody.put("AccessToken", this.accessToken);
            requestBody.put("BDUSS", this.bduss);

            return requestBody;
        }

        @Override
        protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser, JSONObject body) {
            super.onParseAutoLoginToken(loginUser, body);

            // Starts as success; a missing field sets first to false and second to the error text,
            // which onParseBody copies into its own result before failing.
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

            // With type 0, onParseBody skips its HasEmail_91 check, which it runs only for type 2.
            autoLoginToken.setUidType(0);
            autoLoginToken.setUid(accountID);
            autoLoginToken.setSign(sign);

            // userName is never sent; it only labels the account locally, and the BDUSS stored
            // here is the one passed to create, not a value from the reply.
            loginUser.setLocalAccountName(this.userName);
            loginUser.setAutoLoginToken(autoLoginToken);
            loginUser.setBaiduBDUSS(bduss);

            return result;
        }

        @Override
        protected String updateURL() {
            if (!TextUtils.isEmpty(ProtocolConfig.loginUrl)) {
                return ProtocolConfig.loginUrl;
            }
            return super.updateURL();
        }
    }
