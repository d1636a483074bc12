/*
 * Logs in with a BDUSS value and the access token held by a prior LoginContext, and answers with a
 * fresh LoginContext on success and on error 33100. create stores both arguments;
 * onPrepareRequestBody reads the context's access token, so the context must not be null. Unlike
 * the other variants, the reply must state AccountIDType, and only 0 or 2 are accepted; the type
 * then decides whether the context's account name or the BDUSS is kept on the user.
 * updateNewLoginUser stays true, so the inherited onParseBody saves and publishes the user before
 * onLoginSuccess replaces the returned data with a LoginContext.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginContextBdussRequest extends LoginRequest {
        private LoginContext loginContext;
        private String bduss;

        private static final short ACT_ID = 0x2d;

        private LoginContextBdussRequest(Context context, String url, ProtocolContext protocolContext) {
            super(context, url, protocolContext);
        }

        public static LoginContextBdussRequest create(Context context, LoginContext loginContext, String bduss) {
            LoginContextBdussRequest loginRequest = new LoginContextBdussRequest(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance());

            loginRequest.setEncryptType(ENCRYPT_AES);
            loginRequest.setActID(ACT_ID);
            loginRequest.loginContext = loginContext;
            loginRequest.bduss = bduss;

            return loginRequest;
        }

        @Override
        protected JSONObject onPrepareRequestBody(ProtocolContext context) throws JSONException {
            JSONObject requestBody = new JSONObject();

            // Written back to the field so onParseAutoLoginToken also stores an empty string, not
            // null, as the BDUSS; the key is then always present in the body.
            this.bduss = this.bduss == null ? "" : this.bduss;

            requestBody.put("BDUSS", this.bduss);
            requestBody.put("AccessToken", this.loginContext.getAccessToken());

            return requestBody;
        }

        @Override
        protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser, JSONObject body) {
            super.onParseAutoLoginToken(loginUser, body);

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

            // A missing number fails with the absent message; a present value outside 0 and 2
            // fails with the illegal message, e.g. 1 hits the default branch.
            Number number = JsonUtils.getNumber(body, "AccountIDType");
            if (number == null) {
                result.first = false;
                result.second = getAbsentErrorDesc("AccountIDType");
                return result;
            }
            int uidType = number.intValue();
            switch (uidType) {
                case 0:
                case 2:
                    break;
                default:
                    result.first = false;
                    result.second = getIllegalErrorDesc("AccountIDType");
                    return result;
            }
            autoLoginToken.setUidType(uidType);
            autoLoginToken.setUid(accountID);
            autoLoginToken.setSign(sign);

            loginUser.setAutoLoginToken(autoLoginToken);
            // Type 2 takes the account name from the incoming context and makes onParseBody
            // require HasEmail_91; type 0 keeps the BDUSS instead.
            if (uidType == 2) {
                loginUser.setLocalAccountName(this.loginContext.getAccountName());
            }
            if (uidType == 0) {
                loginUser.setBaiduBDUSS(bduss);
            }

            return result;
        }

        @Override
        protected boolean onLoginFail(ProtocolContext protocolContext,  int errno,
                                   ProtocolResult<String, Object> result, JSONObject body) {

            switch (errno) {
                // Only 33100 builds a context, typed 2 and named after the incoming context; every
                // error returns true so onParseBody returns true too.
                case 33100:
                    LoginContext loginContext = new LoginContext();
                    loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
                    loginContext.setAccountName(this.loginContext.getAccountName());
                    loginContext.setAccountType(2);
                    LoginGuide guide = new LoginGuide();
                    guide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
                    guide.setContent(JsonUtils.getString(body, "AlertMessageBody"));
                    loginContext.setGuide(guide);

                    result.second = loginContext;

                    break;
                default: break;
            }

            return true;
        }

        @Override
        protected void onLoginSuccess(ProtocolContext protocolContext,
                                   int errno, ProtocolResult<String, Object> result, Object data, JSONObject body) {
            // super sets first to ok and second to the user; second is then overwritten below, so
            // callers receive the LoginContext, not the LoginUser.
            super.onLoginSuccess(protocolContext, errno, result, data, body);

            LoginUser loginUser = (LoginUser)data;

            LoginContext loginContext = new LoginContext();
            loginContext.setAccessToken(loginUser.getAccessToken());
            loginContext.setAccountName(loginUser.getAccountName());
            // getAutoLoginToken is non-null here because onParseBody calls this only after
            // onParseAutoLoginToken returned success, and that path always sets the token.
            loginContext.setAccountType(loginUser.getAutoLoginToken().getUidType());
            LoginGuide guide = new LoginGuide();
            guide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
            guide.setContent(JsonUtils.getString(body, "AlertMessageBody"));
            loginContext.setGuide(guide);


            // When the new login came back as type 0, the passport entry matching the incoming
            // context's type and name is deleted.
            if (loginContext.getAccountType() == 0) {
                PassportApi.deletePassportByAccount(this.getAppContext(), this.loginContext.getAccountType(), this.loginContext.getAccountName());
            }

            result.second = loginContext;
        }
    }
