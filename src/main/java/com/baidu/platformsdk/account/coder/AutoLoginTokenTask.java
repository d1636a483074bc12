/*
 * Logs in again with a stored auto-login token. create configures the request, and
 * onPrepareRequestBody sends the token's type, uid and sign. The onParseAutoLoginToken override
 * reads a reply and the onLoginFail override reacts to an error status. A good reply yields a
 * fresh token that keeps the old uid type but takes the server's uid and sign, and any persisted
 * passport session for it is copied into the user. Failures either invalidate the stored
 * auto-login or, for non-zero uid types, hand back a LoginContext describing what to show.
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

public class AutoLoginTokenTask extends LoginRequest {

  private static final short ACT_ID = (short) 46;

  /**
   * The token must be non-null because its uid type is read here. Type 0 keeps the new-login-user
   * update on, and any other type, for example 4, turns it off through
   * setUpdateNewLoginUser(false).
   */
  public static AutoLoginTokenTask create(Context context, String localAccountName, AutoLoginToken autoLoginToken) {
    AutoLoginTokenTask task = new AutoLoginTokenTask(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance());
    task.setEncryptType(ENCRYPT_AES);
    task.setActID(ACT_ID);
    task.localAccountName = localAccountName;
    task.autoLoginToken = autoLoginToken;
    if (autoLoginToken.getUidType() != 0) {
      task.setUpdateNewLoginUser(false);
    }
    return task;
  }

  /**
   * Kept for onParseAutoLoginToken, which writes it onto the user, and for onLoginFail, which puts
   * it into the LoginContext.
   */
  private String         localAccountName;
  private AutoLoginToken autoLoginToken;

  private AutoLoginTokenTask(Context context, String url, ProtocolContext protocolContext) {
    super(context, url, protocolContext);
  }

  @Override
  protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext) throws JSONException {
    JSONObject jsonArgs = new JSONObject();
    // The uid type goes out as a string, so 0 is sent as "0".
    jsonArgs.put("AccountIDType", String.valueOf(autoLoginToken.getUidType()));
    jsonArgs.put("AccountIDValue", autoLoginToken.getUid());
    jsonArgs.put("AutoLoginSign", autoLoginToken.getSign());
    return jsonArgs;
  }

  @Override
  protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser user, JSONObject jsonData) {
    // Lets the base class parse its share of the reply before the token fields below are checked.
    super.onParseAutoLoginToken(user, jsonData);
    ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
    String uid = JsonUtils.getString(jsonData, "AccountID");
    // An empty or missing AccountID fails the parse with first=false and the description from
    // getAbsentErrorDesc, and nothing is written to the user. AutoLoginSign below is checked the
    // same way.
    if (TextUtils.isEmpty(uid)) {
      result.first = false;
      result.second = getAbsentErrorDesc("AccountID");
      return result;
    }
    // 更新用户自动登录数据
    String token = JsonUtils.getString(jsonData, "AutoLoginSign");
    if (TextUtils.isEmpty(token)) {
      result.first = false;
      result.second = getAbsentErrorDesc("AutoLoginSign");
      return result;
    }
    // A new token is built rather than changing autoLoginToken: the uid type carries over from the
    // request, while uid and sign come from the reply.
    AutoLoginToken updatedAutoLoginToken = new AutoLoginToken();
    updatedAutoLoginToken.setUidType(autoLoginToken.getUidType());
    updatedAutoLoginToken.setUid(uid);
    updatedAutoLoginToken.setSign(token);
    user.setLocalAccountName(localAccountName);
    user.setAutoLoginToken(updatedAutoLoginToken);
    // 把持久化的BDUSS更新到新的帐号信息中
    PassportInfo passport = getProtocolContext().getPassport(getAppContext(), updatedAutoLoginToken);
    // When no passport is stored for the new token, the user's BDUSS is left unchanged.
    if (passport != null) {
      user.setBaiduBDUSS(passport.getPassportSession());
    }
    return result;
  }

  @Override
  protected boolean onLoginFail(ProtocolContext protocolContext, int resultStatus, final ProtocolResult<String, Object> result, final JSONObject jsonData) {
    // Every status, handled or not, reaches the final return true.
    switch (resultStatus) {
      // 36005 marks the stored auto-login as invalid and leaves result untouched.
      case 36005:
        // 自动登录过期
        protocolContext.invalidateAutoLogin(getAppContext(), autoLoginToken);
        break;

      case 36100:
        // For uid type 0 result.second is cleared, so no LoginContext is returned. For any other
        // type the stored passport is deleted, and the reply's AccessToken and alert title and
        // body are packed with the local account name and uid type into a LoginContext placed in
        // result.second.
        if (autoLoginToken.getUidType() == 0) {
          // 百度用户直接返回错误
          result.second = null;
        } else {
          protocolContext.deletePassport(getAppContext(), autoLoginToken);
          LoginContext loginContext = new LoginContext();
          loginContext.setAccessToken(JsonUtils.getString(jsonData, "AccessToken"));
          loginContext.setAccountName(localAccountName);
          loginContext.setAccountType(autoLoginToken.getUidType());
          LoginGuide guide = new LoginGuide();
          guide.setTitle(JsonUtils.getString(jsonData, "AlertMessageTitle"));
          guide.setContent(JsonUtils.getString(jsonData, "AlertMessageBody"));
          loginContext.setGuide(guide);
          result.second = loginContext;
        }
        break;

      default:
        break;
    }
    return true;
  }
}
