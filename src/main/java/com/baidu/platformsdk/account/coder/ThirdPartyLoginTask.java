/*
 * Logs in with a third-party identity given as an openid and a qqToken. create returns an
 * anonymous subclass whose buildRequestBody supplies those two values, and onPrepareRequestBody
 * forwards that body. The task uses AES, action id 78, and the openid as the local account name. A
 * good reply becomes a token of uid type 4, which LoginUser maps to Auth. Four failure statuses
 * yield a LoginContext with the reply's alert text, and two of them also delete the stored
 * passport.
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

public abstract class ThirdPartyLoginTask extends LoginRequest {

  /**
   * The constructor is private, so only code inside this class can subclass it. Every task made
   * here has new-login-user updating turned off by that constructor.
   */
  public static ThirdPartyLoginTask create(Context context, final String openId, final String qqToken) {
    ThirdPartyLoginTask task = new ThirdPartyLoginTask(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance()) {

      @Override
      protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("openid", openId);
        body.put("qqToken", qqToken);
        return body;
      }
    };
    task.setEncryptType(ENCRYPT_AES);
    task.setActID((short) 78);
    task.localAccountName = openId;
    return task;
  }

  private String localAccountName;

  private ThirdPartyLoginTask(Context context, String url, ProtocolContext protocolContext) {
    super(context, url, protocolContext);
    setUpdateNewLoginUser(false);
  }

  @Override
  protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext) throws JSONException {
    // Takes the whole request body from the subclass hook.
    return buildRequestBody(protocolContext);
  }

  protected abstract JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException;

  @Override
  protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser user, JSONObject jsonData) {
    super.onParseAutoLoginToken(user, jsonData);
    ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
    String uid = JsonUtils.getString(jsonData, "AccountID");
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
    AutoLoginToken updatedAutoLoginToken = new AutoLoginToken();
    // Uid type 4 is fixed for this login path; onLoginFail uses the same value for the passport
    // lookup and the LoginContext.
    updatedAutoLoginToken.setUidType(4);
    updatedAutoLoginToken.setUid(uid);
    updatedAutoLoginToken.setSign(token);
    // An empty openid leaves the user's existing local account name in place.
    if (!TextUtils.isEmpty(localAccountName)) {
      user.setLocalAccountName(localAccountName);
    }
    user.setAutoLoginToken(updatedAutoLoginToken);
    return result;
  }

  @Override
  protected boolean onLoginFail(ProtocolContext protocolContext, int resultStatus, final ProtocolResult<String, Object> result, final JSONObject jsonData) {
    // 41100 and 34100 also remove the stored type 4 passport under this openid; this step is
    // skipped when the openid is empty.
    if (resultStatus == 41100 || resultStatus == 34100) {
      if (!TextUtils.isEmpty(localAccountName)) {
        PassportApi.deletePassportByAccount(getAppContext(), 4, localAccountName);
      }
    }

    // All four statuses build the LoginContext; for example, 41101 gets the guide but keeps the
    // passport. Any other status leaves result untouched, and every status returns true.
    if (resultStatus == 41100 || resultStatus == 34100 ||
        resultStatus == 41101 || resultStatus == 34101) {
      LoginContext loginContext = new LoginContext();
      loginContext.setAccessToken(JsonUtils.getString(jsonData, "AccessToken"));
      if (!TextUtils.isEmpty(localAccountName)) {
        loginContext.setAccountName(localAccountName);
      }
      loginContext.setAccountType(4);

      LoginGuide guide = new LoginGuide();
      guide.setTitle(JsonUtils.getString(jsonData, "AlertMessageTitle"));
      guide.setContent(JsonUtils.getString(jsonData, "AlertMessageBody"));

      loginContext.setGuide(guide);
      result.second = loginContext;
    }
    return true;
  }
}
