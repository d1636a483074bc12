/*
 * Logs in with a user name, password and verification code, sent as an AES-encrypted body under
 * action ID 65. The reply's AccountID and AutoLoginSign are both required. When both are present,
 * they form an auto-login token of uid type 1, and the user name given to create() becomes the
 * local account name. No failure hook is overridden here, so failed logins use the inherited
 * handling.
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
 * 用户密码登录协议
 */
public class PasswordLoginCoder extends LoginRequest {

    private static final short actId = 65;

    private String userName;
    private String password;
    private String verCode;

    private PasswordLoginCoder(Context context,
            String url, ProtocolContext protocolCtx) {
        super(context, url, protocolCtx);
    }

    public static PasswordLoginCoder create(Context context, String userName,
            String password, String verCode) {
        ProtocolContext protocolCtx = ProtocolContext.getInstance();
        String url = ProtocolConfig.accountUrl;
        PasswordLoginCoder coder = new PasswordLoginCoder(context, url, protocolCtx);
        
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(actId);
        coder.userName = userName;
        coder.password = password;
        coder.verCode = verCode;
        
        return coder;
    }
    
    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolCtx)
            throws JSONException {
        // All three values are written with no checks, in the order given to create().
        JSONObject sub = new JSONObject();
        sub.put("userName", userName);
        sub.put("password", password);
        sub.put("VerCode", verCode);
        return sub;
    }
    
    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(
            LoginUser loginUser, JSONObject result) {
        // The parent's returned result is discarded; only the two field checks below decide
        // success.
        super.onParseAutoLoginToken(loginUser, result);
        
        // "AccountID": string,
        // "AutoLoginSign": string
        ProtocolResult<Boolean, String> parse = new ProtocolResult<Boolean, String>(true, null);
        String accountID = JsonUtils.getString(result, "AccountID");
        // The first missing field ends the parse; for example, an AccountID of "12" with an empty
        // AutoLoginSign fails and names AutoLoginSign.
        if (TextUtils.isEmpty(accountID)) {
            parse.first = false;
            parse.second = getAbsentErrorDesc("AccountID");
            return parse;
        }
        String autoLoginSign = JsonUtils.getString(result, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            parse.first = false;
            parse.second =  getAbsentErrorDesc("AutoLoginSign");
            return parse;
        }

        AutoLoginToken loginToken = new AutoLoginToken();
        loginToken.setUidType(1);
        loginToken.setUid(accountID);
        loginToken.setSign(autoLoginSign);
        // Unlike the authorization-code login, the user name is stored without an emptiness check,
        // so an empty or null userName is written as it is.
        loginUser.setLocalAccountName(userName);
        loginUser.setAutoLoginToken(loginToken);
        return parse;
    }
    
}
