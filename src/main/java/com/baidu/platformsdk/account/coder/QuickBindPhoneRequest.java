/*
 * Sends an access token and, on status 0, reads an SMS number and SMS content from the reply into
 * a QuickBindPhoneNoSMS. That object is returned in the result's second slot, with "ok" in the
 * first.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseProtocol;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickBindPhoneRequest extends BaseProtocol<QuickBindPhoneNoSMS> {
    private static final short actId = 0xC;

    private String accessToken;

    private QuickBindPhoneRequest(Context context, String url,
            ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static QuickBindPhoneRequest create(Context context,
            String accessToken) {
        QuickBindPhoneRequest request = new QuickBindPhoneRequest(context,
                ProtocolConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext)
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        return body;
    }

    @Override
    protected boolean onParseBody(ProtocolContext protocolContext, int status,
            ProtocolResult<String, QuickBindPhoneNoSMS> protocolResult,
            JSONObject body) {
        super.onParseBody(protocolContext, status, protocolResult, body);

        // Only status 0 is parsed; other statuses leave the result as the base set it and return
        // true.
        if (status == 0) {
            String smsNumber = JsonUtils.getString(body, "SMSNumber");
            // A missing SMSNumber or SMSContent returns false with the absent field's description
            // in first and no object in second; SMSNumber is checked first.
            if (TextUtils.isEmpty(smsNumber)) {
                protocolResult.first = getAbsentErrorDesc("SMSNumber");
                return false;
            }
            String smsContent = JsonUtils.getString(body, "SMSContent");
            if (TextUtils.isEmpty(smsContent)) {
                protocolResult.first = getAbsentErrorDesc("SMSContent");
                return false;
            }
            // The object is built only after both fields are present, so a returned object always
            // carries both.
            QuickBindPhoneNoSMS quickBindPhoneNoSMS = new QuickBindPhoneNoSMS();
            quickBindPhoneNoSMS.setPhoneNo(smsNumber);
            quickBindPhoneNoSMS.setContent(smsContent);
            protocolResult.first = "ok";
            protocolResult.second = quickBindPhoneNoSMS;
        }
        return true;
    }

    @Override
    protected String updateURL() {
        // The static base URL is read at each call; an empty value falls back to the parent's URL.
        if (!TextUtils.isEmpty(ProtocolConfig.baseUrl)) {
            return ProtocolConfig.baseUrl;
        }
        return super.updateURL();
    }
}
