/*
 * Logs in with a BDUSS session value plus the access token from an earlier LoginContext, and turns
 * the reply into an auto-login token of type 0 or 1. The incoming loginContext supplies the access
 * token and, for type 1, the account name. After a successful type 0 login it also names the
 * account whose saved passport is deleted. onPrepareRequestBody turns a null BDUSS into an empty
 * string and stores it back; that stored value later becomes the user's BDUSS for type 0, so body
 * preparation must run before parsing. On status 35100 and on success, a new LoginContext carrying
 * alert title and body is placed in the result's second slot.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BdussLoginRequest2 extends LoginRequest {
    private static final short actId = 0x32;
    private String bduss;
    /**
     * Context from an earlier step; it must be non-null, since the body, the 35100 branch and the
     * success path all read it.
     */
    private LoginContext loginContext;

    private BdussLoginRequest2(Context context, String url,
            ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static BdussLoginRequest2 create(Context context,
            LoginContext loginContext,
            String bduss) {
        BdussLoginRequest2 request = new BdussLoginRequest2(context,
                ProtocolConfig.baseUrl,
                ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.loginContext = loginContext;
        request.bduss = bduss;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext)
            throws JSONException {
        JSONObject body = new JSONObject();
        String bdussValue = bduss;
        if (bdussValue == null) {
            bdussValue = "";
        }
        // Writing the empty string back means setBaiduBDUSS later receives "" instead of null.
        bduss = bdussValue;
        body.put("BDUSS", bdussValue);
        body.put("AccessToken", loginContext.getAccessToken());
        return body;
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(
            LoginUser loginUser, JSONObject body) {
        super.onParseAutoLoginToken(loginUser, body);

        ProtocolResult<Boolean, String> protocolResult = new ProtocolResult<Boolean, String>(
                true, null);

        String uid = JsonUtils.getString(body, "AccountID");
        if (TextUtils.isEmpty(uid)) {
            protocolResult.first = false;
            protocolResult.second = getAbsentErrorDesc("AccountID");
            return protocolResult;
        }
        String sign = JsonUtils.getString(body, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            protocolResult.first = false;
            protocolResult.second = getAbsentErrorDesc("AutoLoginSign");
            return protocolResult;
        }

        AutoLoginToken autoLoginToken = new AutoLoginToken();

        // Unlike the other login requests here, the account type comes from the response; a
        // missing value fails the parse.
        Number accountType = JsonUtils.getNumber(body, "AccountIDType");
        if (accountType == null) {
            protocolResult.first = false;
            protocolResult.second = getAbsentErrorDesc("AccountIDType");
            return protocolResult;
        }

        int accountTypeValue = accountType.intValue();

        // 只接受账号类型0和1
        if (accountTypeValue==0 ||
                accountTypeValue==1) {
            autoLoginToken.setUidType(accountTypeValue);
        } else{
            protocolResult.first = false;
            protocolResult.second = getIllegalErrorDesc("AccountIDType");
            return protocolResult;
        }

        autoLoginToken.setUid(uid);
        autoLoginToken.setSign(sign);
        loginUser.setAutoLoginToken(autoLoginToken);
        // Type 1 stores the incoming context's account name locally; type 0 stores the BDUSS that
        // was sent instead.
        if (accountTypeValue == 1) {
            loginUser.setLocalAccountName(loginContext.getAccountName());
        }

        if (accountTypeValue == 0) {
            loginUser.setBaiduBDUSS(bduss);
        }

        return protocolResult;
    }

    @Override
    protected boolean onLoginFail(ProtocolContext protocolContext, int status,
            ProtocolResult<String, Object> protocolResult, JSONObject body) {
        // Only status 35100 produces a LoginContext, always with account type 1; other statuses
        // leave the result untouched.
        if (status == 35100) {
            LoginContext loginContext = new LoginContext();
            loginContext
                    .setAccessToken(JsonUtils.getString(body, "AccessToken"));
            loginContext.setAccountName(this.loginContext.getAccountName());
            loginContext
                    .setAccountType(1);
            LoginGuide loginGuide = new LoginGuide();
            loginGuide.setTitle(JsonUtils.getString(body,
                    "AlertMessageTitle"));
            loginGuide.setContent(JsonUtils.getString(body,
                    "AlertMessageBody"));
            loginContext.setGuide(loginGuide);
            protocolResult.second = loginContext;
        }
        return true;
    }

    @Override
    protected void onLoginSuccess(ProtocolContext protocolContext, int status,
            ProtocolResult<String, Object> protocolResult, Object data,
            JSONObject body) {
        super.onLoginSuccess(protocolContext, status, protocolResult,
                data, body);
        // Relies on the success data being the LoginUser that was filled during parsing.
        LoginUser loginUser = (LoginUser) data;

        // This local LoginContext shadows the field; the incoming one is reached through
        // this.loginContext.
        LoginContext loginContext = new LoginContext();
        loginContext.setAccessToken(loginUser.getAccessToken());
        loginContext.setAccountName(loginUser.getAccountName());
        loginContext.setAccountType(loginUser.getAutoLoginToken()
                .getUidType());
        LoginGuide loginGuide = new LoginGuide();
        loginGuide.setTitle(JsonUtils.getString(body,
                "AlertMessageTitle"));
        loginGuide.setContent(JsonUtils.getString(body,
                "AlertMessageBody"));
        loginContext.setGuide(loginGuide);
        // The type tested here is the new token's type; when it is 0, the passport matching the
        // incoming context's account type and name is deleted.
        if (loginContext.getAccountType() == 0) {
            PassportApi.deletePassportByAccount(getAppContext(), this.loginContext.getAccountType(),
                    this.loginContext.getAccountName());
        }
        protocolResult.second = loginContext;
    }
}
