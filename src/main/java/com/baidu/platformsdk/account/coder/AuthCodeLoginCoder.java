/*
 * Builds a login request that exchanges an authorization code for an account session. create()
 * sets AES encryption, action ID 76 and the code, and supplies an anonymous subclass whose
 * buildRequestBody sends only the code under "code". On success, onParseAutoLoginToken turns
 * AccountID and AutoLoginSign into an auto-login token of uid type 4. On failure, onLoginFail may
 * delete a stored passport for the code, and for four result codes it returns a LoginContext
 * holding the server's access token and alert text.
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

/*
 * 授权码登录协议，请求体由子类构建
 */
public abstract class AuthCodeLoginCoder extends LoginRequest {

    /**
     * Set by create() so the parse and failure hooks can reuse the code; when it is null or empty,
     * both hooks skip their account-name steps.
     */
    private String authCode;
    
    /**
     * Private, so instances come only from create(); the anonymous subclass there can still call
     * it because it is nested in this class.
     */
    private AuthCodeLoginCoder(Context context,
            String url, ProtocolContext protocolCtx) {
        super(context, url, protocolCtx);
        
        setUpdateNewLoginUser(false);
    }
    
    public static AuthCodeLoginCoder create(Context context, final String authCode) {
        ProtocolContext protocolCtx = ProtocolContext.getInstance();
        String url = ProtocolConfig.accountUrl;
        // The anonymous subclass captures the final authCode parameter for the request body, while
        // the field assigned below serves the response hooks.
        AuthCodeLoginCoder coder = new AuthCodeLoginCoder(context, url, protocolCtx) {

            @Override
            protected JSONObject buildRequestBody(ProtocolContext protocolCtx)
                    throws JSONException {
                JSONObject sub = new JSONObject();
                sub.put("code", authCode);
                return sub;
            }
          
        };
        
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID((short) 76);
        coder.authCode = authCode;
        
        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolCtx)
            throws JSONException {
        return buildRequestBody(protocolCtx);
    }
    
    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(
            LoginUser loginUser, JSONObject result) {
        // The parent's returned result is discarded; only the checks below decide the flag
        // returned here.
        super.onParseAutoLoginToken(loginUser, result);
        
        // "AccountID": string,
        // "AutoLoginSign": string
        ProtocolResult<Boolean, String> parse = new ProtocolResult<Boolean, String>(true, null);
        // Checks run in order and stop at the first missing field, so a reply lacking both fields
        // reports only AccountID as absent.
        String accountID = JsonUtils.getString(result, "AccountID");
        if (TextUtils.isEmpty(accountID)) {
            parse.first= false;
            parse.second = getAbsentErrorDesc("AccountID");
            return parse;
        }
        
        String autoLoginSign = JsonUtils.getString(result, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            parse.first = false;
            parse.second = getAbsentErrorDesc("AutoLoginSign");
            return parse;
        }

        AutoLoginToken loginToken = new AutoLoginToken();
        loginToken.setUidType(4);
        loginToken.setUid(accountID);
        loginToken.setSign(autoLoginSign);
        // An empty code leaves the local account name as it was instead of overwriting it with an
        // empty value.
        if(!TextUtils.isEmpty(authCode)) {
            loginUser.setLocalAccountName(authCode);
        }
        loginUser.setAutoLoginToken(loginToken);
        return parse;
    }
    
    @Override
    protected boolean onLoginFail(ProtocolContext protocolCtx, int rval,
            ProtocolResult<String, Object> parse, JSONObject body) {
        // Only 41100 and 34100 remove the stored passport, and only when a code is known; this
        // runs before the switch, so the deletion happens regardless of what the switch does.
        if((rval == 41100
                || rval == 34100)
                && !TextUtils.isEmpty(authCode)) {
            PassportApi.deletePassportByAccount(getAppContext(), 4, authCode);
        }
        
        switch (rval) {
        case 41100:
        case 34100:
        case 41101:
        case 34101:
            // For these four codes the failure result carries a LoginContext of account type 4;
            // any other code leaves parse unchanged, and the method returns true on every path.
            LoginContext loginContext = new LoginContext();
            loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
            if(!TextUtils.isEmpty(authCode)) {
                loginContext.setAccountName(authCode);
            }
            loginContext.setAccountType(4);
               
            LoginGuide loginGuide = new LoginGuide();
            loginGuide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
            loginGuide.setContent(JsonUtils.getString(body, "AlertMessageBody"));
            loginContext.setGuide(loginGuide);
            
            parse.second = loginContext;
          
            break;
        default:
            break;
        }
        
        return true;
    }
    
    protected abstract JSONObject buildRequestBody(ProtocolContext protocolCtx) throws JSONException;
}
