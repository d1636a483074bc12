/*
 * Logs in through a third-party platform by sending the platform type, its authorization
 * parameters and an OAuth version, AES-encrypted under action ID 47. A successful reply must carry
 * AccountID, which becomes an auto-login token of uid type 2 with no sign, and the user is flagged
 * as third-party. Result codes 37100 and 37101 make onLoginFail return a LoginContext with the
 * server's access token and alert text but no account name.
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

/*
 * 第三方授权登录协议
 */
public class OAuthLoginCoder extends LoginRequest {

    private static final short actId = 47;
    
    private String thirdPlatformType;
    private String oauthParams;
    private String oauthVersion;
    
    private OAuthLoginCoder(Context context,
            String url, ProtocolContext protocolCtx) {
        super(context, url, protocolCtx);
        
        setUpdateNewLoginUser(false);
    }
    
    public static OAuthLoginCoder create(Context context, String thirdPlatformType, String oauthParams, String oauthVersion) {
        ProtocolContext protocolCtx = ProtocolContext.getInstance();
        String url = ProtocolConfig.accountUrl;
        OAuthLoginCoder coder = new OAuthLoginCoder(context, url, protocolCtx);
        
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(actId);
        coder.thirdPlatformType = thirdPlatformType;
        coder.oauthParams = oauthParams;
        coder.oauthVersion = oauthVersion;
        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolCtx)
            throws JSONException {
        JSONObject sub = new JSONObject();
        sub.put("ThirdPlatformType", thirdPlatformType);
        sub.put("OAuthParams", oauthParams);
        // A null or empty version defaults to "2"; any other value is sent as given.
        if (!TextUtils.isEmpty(oauthVersion)) {
            sub.put("OAuthVersion", oauthVersion);
        } else {
            sub.put("OAuthVersion", "2");
        }
        return sub;
    }
    
    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(
            LoginUser loginUser, JSONObject result) {
        // The parent's result is ignored; only AccountID decides success here.
        super.onParseAutoLoginToken(loginUser, result);
        
        // "AccountID": string
        ProtocolResult<Boolean, String> parse = new ProtocolResult<Boolean, String>(true, null);
        String accountID = JsonUtils.getString(result, "AccountID");
        if (TextUtils.isEmpty(accountID)) {
            parse.first= false;
            parse.second = getAbsentErrorDesc("AccountID");
            return parse;
        }
        
        AutoLoginToken loginToken = new AutoLoginToken();
        loginToken.setUidType(2);
        loginToken.setUid(accountID);
        // Unlike the password and authorization-code logins, no AutoLoginSign is read, so the
        // token's sign is null.
        loginToken.setSign(null);
        
        loginUser.setThirdParty(true);
        loginUser.setAutoLoginToken(loginToken);
        return parse;
    }
    
    @Override
    protected boolean onLoginFail(ProtocolContext protocolCtx, int rval,
            ProtocolResult<String, Object> parse, JSONObject body) {
        // Only the two listed codes fill parse.second; every other code leaves parse as received,
        // and the method returns true on every path.
        switch (rval) {
        case 37100:
        case 37101:
            LoginContext loginContext = new LoginContext();
            loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
            loginContext.setAccountName(null);
            // Account type 2 matches the uid type set on the token in onParseAutoLoginToken.
            loginContext.setAccountType(2);
            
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

}
