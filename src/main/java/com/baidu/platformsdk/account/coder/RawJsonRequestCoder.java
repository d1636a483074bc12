/*
 * Sends a caller-built JSON object unchanged as a login request body, AES-encrypted under action
 * ID 31. On success, AccountID and AutoLoginSign become an auto-login token of uid type 0. The
 * protocol context is then asked for a passport matching that token, and its session value is
 * stored on the user when one is found.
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

/*
 * 直接向服务端发送Json形式的协议
 */
public class RawJsonRequestCoder extends LoginRequest {

  private static final short actId = 31;

  /**
   * Holds the caller's object by reference, so changes the caller makes before the body is
   * prepared show up in what is sent.
   */
  private JSONObject body;

  private RawJsonRequestCoder(Context context, String url,
          ProtocolContext protocolCtx) {
      super(context, url, protocolCtx);
  }

  public static RawJsonRequestCoder create(Context context,
          JSONObject body) {
      ProtocolContext protocolCtx = ProtocolContext.getInstance();
      String url = ProtocolConfig.accountUrl;
      RawJsonRequestCoder coder = new RawJsonRequestCoder(context, url,
              protocolCtx);

      coder.setEncryptType(ENCRYPT_AES);
      coder.setActID(actId);
      coder.body = body;

      return coder;
  }
  
  @Override
  protected JSONObject onPrepareRequestBody(ProtocolContext protocolCtx)
          throws JSONException {
      // Returns the stored object itself; a null body passed to create() is returned as null.
      return body;
  }
  
  @Override
  protected ProtocolResult<Boolean, String> onParseAutoLoginToken(
          LoginUser loginUser, JSONObject result) {
      super.onParseAutoLoginToken(loginUser, result);
      
      // "AccountID": string,
      // "AutoLoginSign": string
      ProtocolResult<Boolean, String> parse = new ProtocolResult<Boolean, String>(true, null);
      
      String accountId = JsonUtils.getString(result, "AccountID");
      // Missing AccountID is reported first; AutoLoginSign is checked only after AccountID is
      // present.
      if(TextUtils.isEmpty(accountId)) {
          parse.first = false;
          parse.second = getAbsentErrorDesc("AccountID");
          return parse;
      }
      
      String autoLoginSign = JsonUtils.getString(result, "AutoLoginSign");
      if(TextUtils.isEmpty(autoLoginSign)) {
          parse.first = false;
          parse.second = getAbsentErrorDesc("AutoLoginSign");
          return parse;
      }
      
      AutoLoginToken loginToken = new AutoLoginToken();
      loginToken.setUidType(0);
      loginToken.setUid(accountId);
      loginToken.setSign(autoLoginSign);
      
      // The token is set on the user before the passport lookup, which uses the same token object.
      loginUser.setAutoLoginToken(loginToken);
      
      PassportInfo passportInfo = getProtocolContext().getPassport(getAppContext(), loginToken);
      // Without a matching passport the parse still succeeds; setBaiduBDUSS is simply not called.
      if(passportInfo != null) {
          loginUser.setBaiduBDUSS(passportInfo.getPassportSession());
      }
      return parse;
  }

}
