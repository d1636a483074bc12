/*
 * Builds a phone security-code request for the account behind an access token, AES-encrypted under
 * action ID 10. The public create sends SecurityType "0" with only the token and phone number.
 * createSecurityType1 and createSecurityType2 send type "1" or "2" together with the supplied
 * security code. All three funnel into one private factory, and onParseBody reports a zero result
 * code as "ok".
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseProtocol;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 手机安全码协议
 * securityType 为 null 时提交 "0"，否则同时提交 securityType 与安全码
 */
public class PhoneSecurityCoder extends BaseProtocol<Void> {

    private static final short actId = 10;
    private String securityType = null;
    private String accessToken;
    private String phoneNo;
    private String securityCode;

    private PhoneSecurityCoder(Context context, String url,
            ProtocolContext protocolCtx) {
        super(context, url, protocolCtx);
    }

    /**
     * Passes the fixed type "1"; the body's second form is chosen by securityType, not by whether
     * securityCode is present.
     */
    public static PhoneSecurityCoder createSecurityType1(Context context, String accessToken, String phoneNo, String securityCode) {
        return create(context, accessToken, phoneNo, "1", securityCode);

    }

    public static PhoneSecurityCoder createSecurityType2(Context context, String accessToken, String phoneNo, String securityCode) {
        return create(context, accessToken, phoneNo, "2", securityCode);

    }

    public static PhoneSecurityCoder create(Context context, String accessToken, String phoneNo) {
        return create(context, accessToken, phoneNo, null, null);
    }

    private static PhoneSecurityCoder create(Context context, String accessToken, String phoneNo, String securityType, String securityCode) {
        ProtocolContext protocolCtx = ProtocolContext.getInstance();
        String url = ProtocolConfig.accountUrl;
        PhoneSecurityCoder coder = new PhoneSecurityCoder(context, url, protocolCtx);

        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(actId);
        coder.accessToken = accessToken;
        coder.phoneNo = phoneNo;
        coder.securityType = securityType;
        coder.securityCode = securityCode;

        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolCtx)
            throws JSONException {
        JSONObject sub = new JSONObject();
        sub.put("AccessToken", accessToken);
        sub.put("PhoneNo", phoneNo);
        // Only the factory without a type reaches this branch, since the other two pass "1" or
        // "2".
        if (securityType == null) {
            sub.put("SecurityType", "0");
        } else {
            sub.put("SecurityType", securityType);
            sub.put("SecurityCode", securityCode);
        }
        return sub;
    }

    @Override
    protected boolean onParseBody(ProtocolContext protocolCtx, int rval,
                                  ProtocolResult<String, Void> parse,
                                  JSONObject body) {
        super.onParseBody(protocolCtx, rval, parse, body);
        // For any non-zero rval, parse.first keeps what the parent set; true is returned either
        // way.
        if (rval == 0) {
            parse.first = "ok";
        }
        return true;
    }

    @Override
    protected String updateURL() {
        // Reread on each call; a null or empty value falls back to the parent's URL.
        String userSetUrl = ProtocolConfig.accountUrl;
        if (!TextUtils.isEmpty(userSetUrl)) {
            return userSetUrl;
        }
        return super.updateURL();
    }

}
