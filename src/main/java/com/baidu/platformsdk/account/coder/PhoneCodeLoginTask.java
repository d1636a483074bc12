/*
 * Logs in with a mobile number and a verification code. create sets AES encryption and action id
 * 64, and onPrepareRequestBody sends the two values. onParseAutoLoginToken turns a reply carrying
 * AccountID and AutoLoginSign into a new token on the user, with the mobile number as the local
 * account name. Failure statuses get no handling of their own here.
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

public class PhoneCodeLoginTask extends LoginRequest {

  private static final short ACT_ID = (short) 64;

  public static PhoneCodeLoginTask create(Context context, String mobileNo, String code) {
    PhoneCodeLoginTask task = new PhoneCodeLoginTask(context, ProtocolConfig.loginUrl, ProtocolContext.getInstance());
    task.setEncryptType(ENCRYPT_AES);
    task.setActID(ACT_ID);
    task.mobileNo = mobileNo;
    task.code = code;
    return task;
  }

  private String mobileNo;
  private String code;

  private PhoneCodeLoginTask(Context context, String url, ProtocolContext protocolContext) {
    super(context, url, protocolContext);
  }

  @Override
  protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext) throws JSONException {
    JSONObject jsonArgs = new JSONObject();
    jsonArgs.put("mobileNo", mobileNo);
    jsonArgs.put("code", code);
    return jsonArgs;
  }

  @Override
  protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser user, JSONObject jsonData) {
    super.onParseAutoLoginToken(user, jsonData);
    ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
    String uid = JsonUtils.getString(jsonData, "AccountID");
    // A missing AccountID or AutoLoginSign stops the parse with first=false and the absent-field
    // description. The user keeps its earlier token and local name.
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
    // Tokens from this login always use uid type 1, which toPlatformUser maps to Bridetra.
    updatedAutoLoginToken.setUidType(1);
    updatedAutoLoginToken.setUid(uid);
    updatedAutoLoginToken.setSign(token);
    // The mobile number the caller supplied becomes the local name, which getPreferredName shows
    // first.
    user.setLocalAccountName(mobileNo);
    user.setAutoLoginToken(updatedAutoLoginToken);
    return result;
  }
}
