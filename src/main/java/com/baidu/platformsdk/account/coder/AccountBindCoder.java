/*
 * Builds the AES-encrypted account-bind request, which ties a user name, bind code and password to
 * the session named by an access token. Two factories choose the action and what happens after
 * login. create uses action 0x16 and sets skipLoginGuide. createNoUpdate uses action 0x27, turns
 * off the base login-user update flag and leaves the guide enabled. After a successful reply,
 * onParseAutoLoginToken records a uid-type-0 token with an empty sign. When the guide is enabled,
 * onLoginSuccess wraps the user and the server's alert title and body into a LoginContext returned
 * through result.second.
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

public class AccountBindCoder extends LoginRequest {
    private String accessToken;
    private String bindUserName;
    private String bindCode;
    private String password;
    /**
     * Read only by onLoginSuccess; each factory sets it explicitly rather than relying on the
     * default.
     */
    private boolean skipLoginGuide;

    /**
     * The account URL is read from ProtocolConfig at the moment of construction.
     */
    private AccountBindCoder(Context context) {
        super(context, ProtocolConfig.accountUrl, ProtocolContext.getInstance());
    }

    /**
     * 账号绑定
     */
    public static AccountBindCoder create(Context ctx, String accessToken, String bindUserName,
            String bindCode, String password) {
        AccountBindCoder coder = new AccountBindCoder(ctx);
        coder.setActID((short) 0x16);
        coder.setEncryptType(ENCRYPT_AES);
        coder.accessToken = accessToken;
        coder.bindUserName = bindUserName;
        coder.bindCode = bindCode;
        coder.password = password;
        // With skipLoginGuide true, onLoginSuccess returns early and builds no LoginContext.
        coder.skipLoginGuide = true;
        return coder;
    }

    /**
     * 账号绑定，不产生新的登录用户，只如实返回绑定结果
     */
    public static AccountBindCoder createNoUpdate(Context ctx, String accessToken,
            String bindUserName, String bindCode, String password) {
        AccountBindCoder coder = new AccountBindCoder(ctx);
        coder.setActID((short) 0x27);
        coder.setEncryptType(ENCRYPT_AES);
        coder.accessToken = accessToken;
        coder.bindUserName = bindUserName;
        coder.bindCode = bindCode;
        coder.password = password;
        coder.skipLoginGuide = false;
        // Only this factory turns off the base class's login-user update flag; create leaves the
        // base default in place.
        coder.setUpdateNewLoginUser(false);
        return coder;
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser,
            JSONObject response) {

        super.onParseAutoLoginToken(loginUser, response);
        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
        String accountId = JsonUtils.getString(response, "AccountID");
        // AccountID is required for success even though it is the only server value the token
        // keeps.
        if (TextUtils.isEmpty(accountId)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }
        // AutoLoginSign must be present for success, but it is not stored: the token's sign is set
        // to an empty string below.
        String sign = JsonUtils.getString(response, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }
        AutoLoginToken token = new AutoLoginToken();
        // Uid type 0 here, whereas the password and mobile login coders in this package use 1.
        token.setUidType(0);
        token.setUid(accountId);
        token.setSign("");

        // The bound user name becomes the locally saved account name.
        loginUser.setLocalAccountName(bindUserName);
        loginUser.setAutoLoginToken(token);

        return result;
    }

    @Override
    protected void onLoginSuccess(ProtocolContext ctx, int code,
            ProtocolResult<String, Object> result, Object data, JSONObject response) {
        // The base handling runs before the early return, so it applies to instances from both
        // factories.
        super.onLoginSuccess(ctx, code, result, data, response);

        // When the flag is true, no guide context is attached.
        if (skipLoginGuide) {
            return;
        }

        // data is cast to LoginUser and getAutoLoginToken() is dereferenced, so the token set
        // during parsing must be present by now.
        LoginUser user = (LoginUser) data;
        LoginContext loginContext = new LoginContext();
        loginContext.setAccessToken(user.getAccessToken());
        loginContext.setAccountName(user.getAccountName());
        loginContext.setAccountType(user.getAutoLoginToken().getUidType());

        LoginGuide loginGuide = new LoginGuide();
        loginGuide.setTitle(JsonUtils.getString(response, "AlertMessageTitle"));
        loginGuide.setContent(JsonUtils.getString(response, "AlertMessageBody"));
        loginContext.setGuide(loginGuide);

        // The caller receives the context through result.second, overwriting any earlier value
        // there.
        result.second = loginContext;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("BindUserName", bindUserName);
        body.put("BindCode", bindCode);
        body.put("PassWord", password);
        return body;
    }
}
