/*
 * Sends a user's real name and ID card number, together with an access token, to the account
 * service to submit real-name authentication. It then builds a RealNameAuthInfo from the reply. As
 * with the status query, create sets the URL, AES encryption and action id, and BaseProtocol calls
 * onPrepareRequestBody and then onParseBody. This reply must carry the status, the OAuth id, and
 * the name and ID card as the server echoes them back. The bind-phone flag is taken from the
 * device rather than from the reply.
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

public class RealNameAuthRequest extends BaseProtocol<RealNameAuthInfo> {
    /**
     * Action id that marks this as the submission call; the status query uses 55 on the same URL.
     */
    private static final short actId = 53;

    private String accessToken;
    private String realName;
    private String idCard;

    protected RealNameAuthRequest(Context appContext, String protocolUrl, ProtocolContext protocolRunningContext) {
        super(appContext, protocolUrl, protocolRunningContext);
    }

    /**
     * The name and ID card are sent as passed in; no format or length check is made here.
     */
    public static RealNameAuthRequest create(Context appContext, String accessToken, String realName, String idCard) {
        RealNameAuthRequest request = new RealNameAuthRequest(appContext, ProtocolConfig.accountUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.accessToken = accessToken;
        request.realName = realName;
        request.idCard = idCard;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext runningcontext) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", accessToken);
        jsonObject.put("RealName", realName);
        jsonObject.put("IdCard", idCard);
        return jsonObject;
    }

    @Override
    protected boolean onParseBody(ProtocolContext runningcontext, int responseCode, ProtocolResult<String, RealNameAuthInfo> retJson, JSONObject body) {
        // The base parse runs before any field is read. A nonzero code skips all checks below and
        // still returns true, leaving retJson as the base class set it.
        super.onParseBody(runningcontext, responseCode, retJson, body);
        if (responseCode == 0) {

            // Parsing stops at the first required field that is null or "", and reports that field
            // by name. The order is status, OAuth id, name, then ID card.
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

            String realName = JsonUtils.getString(body, "RealName");
            if (TextUtils.isEmpty(realName)) {
                retJson.first = getAbsentErrorDesc("RealName");
                return false;
            }

            String idCard = JsonUtils.getString(body, "IdCard");
            if (TextUtils.isEmpty(idCard)) {
                retJson.first = getAbsentErrorDesc("IdCard");
                return false;
            }

            // The stored name and ID card come from the response body, not from the values sent.
            // The URL, cashier and AuthInfo fields are left null, so toJson on this object writes
            // only the version and the status.
            RealNameAuthInfo info = new RealNameAuthInfo();
            info.setBaiduOauthId(baiduOAuthId);
            info.setIsRealNameAuth(isRealNameAuth);
            info.setRealName(realName);
            info.setIdCard(idCard);
            // Read from the device through DeviceUtil, because this response has no bind-phone
            // field that is read.
            String bindPhoneFlag = DeviceUtil.getBindPhoneFlag(getAppContext());
            info.setBindPhoneFlag(bindPhoneFlag);

            // "ok" with a filled second is the success result; second stays unset on every failure
            // path above.
            retJson.first = "ok";
            retJson.second = info;
        }

        return true;
    }
}
