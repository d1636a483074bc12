/*
 * Shared base for the login requests: it parses every login reply into a LoginUser and leaves the
 * request body and type-specific fields to subclasses. onParseBody routes a nonzero errno to
 * onLoginFail, otherwise reads the common fields, asks onParseAutoLoginToken for the auto-login
 * token, optionally saves and publishes the user, then calls onLoginSuccess. Throughout,
 * result.first carries either an error message or ok, and result.second the returned data.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseProtocol;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public class LoginRequest extends BaseProtocol<Object> {
    /**
     * 为 true 时, 登录成功后保存登录账号记录并更新 ProtocolContext 中的 LoginUser
     */
    private boolean updateNewLoginUser = true;

    protected LoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    @Override
    protected final boolean onParseBody(ProtocolContext protocolContext,
                                 int errno, ProtocolResult<String, Object> result, JSONObject body) {

        // The base parse runs first; each false return in the success branch below sets
        // result.first to the reason before returning.
        super.onParseBody(protocolContext, errno, result, body);

        if (errno != 0) {
            if (!onLoginFail(protocolContext, errno, result, body)) {
                return false;
            }
        }
        else {
            // Uid, HasPhoneNum and AccessToken are required; UserName, DisplayName,
            // Baidu_AccessToken, BaiduOauthID and Ueda may be absent.
            String uid = JsonUtils.getString(body, "Uid");
            if (TextUtils.isEmpty(uid)) {
                result.first = getAbsentErrorDesc("Uid");
                return false;
            }

            String accountName = JsonUtils.getString(body, "UserName");

            String displayName = JsonUtils.getString(body, "DisplayName");

            String hasPhoneNum = JsonUtils.getString(body, "HasPhoneNum");
            if (TextUtils.isEmpty(hasPhoneNum)) {
                result.first = getAbsentErrorDesc("HasPhoneNum");
                return false;
            }

            String accessToken = JsonUtils.getString(body, "AccessToken");
            if (TextUtils.isEmpty(accessToken)) {
                result.first = getAbsentErrorDesc("AccessToken");
                return false;
            }

            String baiduAccessToken = JsonUtils.getString(body, "Baidu_AccessToken");
            String baiduOauthID = JsonUtils.getString(body, "BaiduOauthID");

            String ueda = JsonUtils.getString(body, "Ueda");

            LoginUser loginUser = new LoginUser();

            loginUser.setCpUid(uid);
            loginUser.setAccountName(accountName);
            loginUser.setDisplayName(displayName);
            try {
                // Any nonzero integer counts as true, so 2 is true; non-numeric text fails with
                // the format message.
                loginUser.setHasPhoneNum(Integer.parseInt(hasPhoneNum) != 0);
            } catch (NumberFormatException e) {
                result.first = getFormatErrorDesc("HasPhoneNum");
                return false;
            }
            loginUser.setAccessToken(accessToken);
            loginUser.setBaiduAccessToken(baiduAccessToken);
            loginUser.setBaiduOauthUid(baiduOauthID);
            if (!TextUtils.isEmpty(ueda)) {
                loginUser.setUeda(ueda);
            }

            String isGuest = JsonUtils.getString(body, "IsGuest");
            if (TextUtils.isEmpty(isGuest)) {
                result.first = getAbsentErrorDesc("IsGuest");
                return false;
            }
            try {
                loginUser.setGuest(Integer.parseInt(isGuest) != 0);
            } catch (NumberFormatException e) {
                result.first = getFormatErrorDesc("IsGuest");
                return false;
            }
            
            // For a guest only the last 8 characters are kept: a 12-character name like
            // guest_123456 becomes t_123456, and it replaces the account name too.
            if (loginUser.isGuest() && !TextUtils.isEmpty(displayName) && displayName.length() > 8) {
    		// 游客名称只保留最后 8 个字符
                String shortName = displayName.substring(displayName.length() - 8);
                loginUser.setDisplayName(shortName);
                loginUser.setAccountName(shortName);
            }
            
            // onParseBody reads first from the returned value and then the token's uid type, so
            // each subclass shown overrides this and sets the token whenever first is true.
            ProtocolResult<Boolean, String> ptLoginResult = this.onParseAutoLoginToken(loginUser, body);
            if (!ptLoginResult.first) {
                result.first = ptLoginResult.second;
                return false;
            }

            // Only uid type 2 adds HasEmail_91, parsed like the other flags.
            if (loginUser.getAutoLoginToken().getUidType() == 2) {
                String hasEmail_91 = JsonUtils.getString(body, "HasEmail_91");
                if (TextUtils.isEmpty(hasEmail_91)) {
                    result.first = getAbsentErrorDesc("HasEmail_91");
                    return false;
                }
                try {
                    loginUser.setBind91Email(Integer.parseInt(hasEmail_91) != 0);
                } catch (NumberFormatException e) {
                    result.first = getFormatErrorDesc("HasEmail_91");
                    return false;
                }
            }

            // Saving and publishing happen before onLoginSuccess, so its overrides already see the
            // updated ProtocolContext; CodeLoginRequest and PasswordLoginRequest switch this off.
            if (updateNewLoginUser) {
                saveNewLoginUserRecord(protocolContext, loginUser);
                protocolContext.updateLoginUser(getAppContext(), loginUser);
            }
            onLoginSuccess(protocolContext, errno, result, loginUser, body);
        }

        // A failure reply reaches here when onLoginFail returns true, so true alone does not mean
        // the login succeeded.
        return true;
    }

    public void setUpdateNewLoginUser(boolean updateNewLoginUser) {
        this.updateNewLoginUser = updateNewLoginUser;
    }

    /**
     * Returning false makes onParseBody return false; the base and every override shown return
     * true.
     */
    protected boolean onLoginFail(ProtocolContext protocolContext,
                               int errno, ProtocolResult<String, Object> result, JSONObject body) {
        return true;
    }

    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser, JSONObject body) {
        return null;
    }

    /**
     * Overrides that call this first may replace second afterwards, as LoginContextBdussRequest
     * does.
     */
    protected void onLoginSuccess(ProtocolContext protocolContext,
                               int errno, ProtocolResult<String, Object> result, Object data, JSONObject body) {
        result.first = "ok";
        result.second = data;
    }

    /**
     * 保存登录账号记录
     */
    private void saveNewLoginUserRecord(ProtocolContext protocolContext, LoginUser loginUser) {
        protocolContext.saveLoginRecord(getAppContext(), loginUser);
    }

    /**
     * Prefers the configured login URL whenever it is non-empty, falling back to the base
     * protocol's address.
     */
    @Override
    protected String updateURL() {
        if (!TextUtils.isEmpty(ProtocolConfig.loginUrl)) {
            return ProtocolConfig.loginUrl;
        }
        return super.updateURL();
    }
}
