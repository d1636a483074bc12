/*
 * Logs in again with a stored auto-login token. create keeps the account name and token, and
 * onPrepareRequestBody sends the token's type, id and sign. On success onParseAutoLoginToken swaps
 * in the fresh id and sign from the server while keeping the old type. On failure onLoginFail
 * handles two status codes: it invalidates the token, or it deletes the saved passport and hands
 * back a LoginContext for a follow-up step.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用账号登录
 */
public class AutoLoginRequest extends LoginRequest {
    private static final short actId = 62;
    
    private String userAccount;
    /**
     * The token this request logs in with; its uid type is reused in the replacement token and
     * decides how failures are handled.
     */
    private AutoLoginToken autoLoginToken;
    
    private AutoLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * 创建自动登录协议
     * @param accountName 账号名
     * @param autoLoginToken 自动登录令牌
     */
    public static AutoLoginRequest create(Context context, String accountName, AutoLoginToken autoLoginToken) {
        AutoLoginRequest request = new AutoLoginRequest(context, ProtocolConfig.baseUrl, ProtocolContext.getInstance());
        
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.userAccount = accountName;
        request.autoLoginToken = autoLoginToken;
        
        // autoLoginToken must not be null, because it is dereferenced here before anything is
        // sent.
        if (autoLoginToken.getUidType() != 0) {
            //账号类型不为0时不更新新登录用户
            request.setUpdateNewLoginUser(false);
        }
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        // The type is sent as a string, so type 1 becomes "1".
        body.put("AccountIDType", String.valueOf(autoLoginToken.getUidType()));
        body.put("AccountIDValue", autoLoginToken.getUid());
        body.put("guestAutoLoginSign", autoLoginToken.getSign());
        return body;
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser,
            JSONObject body) {
        super.onParseAutoLoginToken(loginUser, body);

        ProtocolResult<Boolean, String> protocolResult = new ProtocolResult<Boolean, String>(true, null);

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
        // The new token keeps this request's uid type but takes id and sign from the response, so
        // the stored token is replaced on every successful parse.
        AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setUidType(this.autoLoginToken.getUidType());
        autoLoginToken.setUid(uid);
        autoLoginToken.setSign(sign);
        loginUser.setLocalAccountName(userAccount);
        loginUser.setAutoLoginToken(autoLoginToken);
        //设置BDUSS
        PassportInfo passportInfo = getProtocolContext().getPassport(getAppContext(), autoLoginToken);
        if (passportInfo != null) {
            loginUser.setBaiduBDUSS(passportInfo.getPassportSession());
        }
        return protocolResult;
    }

    @Override
    protected boolean onLoginFail(ProtocolContext protocolContext, int status,
            ProtocolResult<String, Object> protocolResult, JSONObject body) {
        switch (status) {
        // Status 36005 invalidates exactly the token that was sent.
        case 36005:
            protocolContext.invalidateAutoLogin(getAppContext(), 
                    autoLoginToken);
            break;
        case 36100:
            // For status 36100, a type 0 token only clears the second slot. Any other type also
            // has its passport deleted, and a LoginContext is built from the response's
            // AccessToken and alert text plus this request's account name and type.
            if (autoLoginToken.getUidType() == 0) {
                protocolResult.second = null;
            } else {
                // 删除本地帐号信息
                protocolContext.deletePassport(getAppContext(), autoLoginToken);
                LoginContext loginContext = new LoginContext();
                loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
                loginContext.setAccountName(userAccount);
                loginContext.setAccountType(autoLoginToken.getUidType());
                LoginGuide loginGuide = new LoginGuide();
                loginGuide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
                loginGuide.setContent(JsonUtils.getString(body, "AlertMessageBody"));
                loginContext.setGuide(loginGuide);
                protocolResult.second = loginContext;
            }
            break;
        default:
            break;
        }
        // Returns true for every status, including those neither case handles.
        return true;
    }
}
