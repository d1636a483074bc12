/*
 * Builds the account-service call that asks whether the user behind an access token has passed
 * real-name authentication, and turns the reply into a RealNameAuthInfo. Callers obtain an
 * instance only through create, which sets the account URL, AES encryption and the action id
 * before the token and source are stored. BaseProtocol then calls onPrepareRequestBody to get the
 * JSON payload and onParseBody to read the server body into retJson. A reply counts as usable only
 * when five fields are all present.
 */
package com.baidu.platformsdk.account.authenticate.realname;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.protocol.BaseProtocol;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed on RealNameAuthInfo, so retJson.second carries the parsed status to whoever runs the
 * protocol.
 */
public class AuthStatusRequest extends BaseProtocol<RealNameAuthInfo> {
    /**
     * Action id passed to setActID; it tells this status query apart from other calls sent to the
     * same account URL, such as RealNameAuthRequest with id 53.
     */
    private static final short actId = 55;

    private String accessToken;
    private String from;

    protected AuthStatusRequest(Context appContext, String protocolUrl, ProtocolContext protocolRunningContext) {
        super(appContext, protocolUrl, protocolRunningContext);
    }

    /**
     * Both strings are stored as given, with no null or empty check, and are sent later by
     * onPrepareRequestBody.
     */
    public static AuthStatusRequest create(Context appContext, String accessToken, String from) {
        AuthStatusRequest request = new AuthStatusRequest(appContext, ProtocolConfig.accountUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.accessToken = accessToken;
        request.from = from;
        return request;
    }

    /**
     * Keys are capitalised as the server expects. A null field is put as a null value, which
     * org.json drops, so the key is left out of the body.
     */
    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext runningcontext) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", accessToken);
        jsonObject.put("From", from);
        return jsonObject;
    }

    @Override
    protected boolean onParseBody(ProtocolContext runningcontext, int responseCode, ProtocolResult<String, RealNameAuthInfo> retJson, JSONObject body) {
        // The base parse runs first so that its handling of retJson applies before any field is
        // read here.
        super.onParseBody(runningcontext, responseCode, retJson, body);
        // For a nonzero response code nothing is parsed here and the method still returns true, so
        // retJson keeps whatever the base class put in it.
        if (responseCode == 0) {

            // Each required field is checked in turn. TextUtils.isEmpty treats null and "" alike,
            // so a key that is missing and a key sent empty both stop parsing at the first such
            // field, with that field's name in the error.
            String isRealNameAuth = JsonUtils.getString(body, "IsRealNameAuth");
            if (TextUtils.isEmpty(isRealNameAuth)) {
                retJson.first = getAbsentErrorDesc("IsRealNameAuth");
                return false;
            }

            String baiduOAuthId = JsonUtils.getString(body, "BaiduOauthID");
            if (TextUtils.isEmpty(baiduOAuthId)) {
                retJson.first = getAbsentErrorDesc("BaiduOauthID");
                return false;
            }

            String authInfo = JsonUtils.getString(body, "AuthInfo");
            if (TextUtils.isEmpty(authInfo)) {
                retJson.first = getAbsentErrorDesc("AuthInfo");
                return false;
            }

            String realNameAuthUrl = JsonUtils.getString(body, "RealNameAuthUrl");
            if (TextUtils.isEmpty(realNameAuthUrl)) {
                retJson.first = getAbsentErrorDesc("RealNameAuthUrl");
                return false;
            }

            String isEnterCashier = JsonUtils.getString(body, "IsEnterCashier");
            if (TextUtils.isEmpty(isEnterCashier)) {
                retJson.first = getAbsentErrorDesc("IsEnterCashier");
                return false;
            }

            // isBindPhoneFlag is optional and is not validated, unlike the five fields above.
            String bindPhoneFlag = JsonUtils.getString(body, "isBindPhoneFlag");
            RealNameAuthInfo info = new RealNameAuthInfo();
            info.setAuthInfo(authInfo);
            info.setBaiduOauthId(baiduOAuthId);
            info.setIsRealNameAuth(isRealNameAuth);
            String isBindPhoneFlag = DeviceUtil.getBindPhoneFlag(getAppContext());
            info.setBindPhoneFlag(isBindPhoneFlag);
            info.setRealNameAuthUrl(realNameAuthUrl);
            info.setIsEnterCashier(isEnterCashier);
            info.setBindPhoneFlag(bindPhoneFlag);

            // "ok" in first together with a filled second marks success for the caller; on the
            // failure paths above, second is never set.
            retJson.first = "ok";
            retJson.second = info;
        }

        return true;
    }
}
