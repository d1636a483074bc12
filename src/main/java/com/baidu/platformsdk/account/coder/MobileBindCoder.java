/*
 * Builds a request that binds a mobile number to the account behind an access token, using AES
 * encryption and action ID 66. Both public create overloads funnel into one private factory and
 * pass null for the security code. onPrepareRequestBody sends option "0" when no option was given,
 * and otherwise sends the given option together with SecurityCode. A zero result code yields "ok"
 * in parse.first, and updateURL prefers a non-empty configured account URL.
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

/*
 * 手机号绑定协议
 * option 为 null 时提交 "0"，否则同时提交 option 与安全码
 */
public class MobileBindCoder extends BaseProtocol<Void> {

    private static final short actId = 66;
    private String option = null;
    private String accessToken;
    private String mobileNo;
    private String securityCode;

    private MobileBindCoder(Context context, String url,
            ProtocolContext protocolCtx) {
        super(context, url, protocolCtx);
    }

    public static MobileBindCoder create(Context context, String accessToken, String mobileNo) {
        return create(context, accessToken, mobileNo, null, null);
    }

    /**
     * A non-null Option switches the body to its second form.
     */
    public static MobileBindCoder create(Context context, String accessToken, String mobileNo, String Option) {
        return create(context, accessToken, mobileNo, Option, null);
    }

    private static MobileBindCoder create(Context context, String accessToken, String mobileNo, String Option, String securityCode) {
        ProtocolContext protocolCtx = ProtocolContext.getInstance();
        String url = ProtocolConfig.accountUrl;
        MobileBindCoder coder = new MobileBindCoder(context, url, protocolCtx);

        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(actId);
        coder.accessToken = accessToken;
        coder.mobileNo = mobileNo;
        coder.option = Option;
        coder.securityCode = securityCode;
        return coder;
    }


    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolCtx)
            throws JSONException {
        JSONObject sub = new JSONObject();
        sub.put("AccessToken", accessToken);
        sub.put("mobileNo", mobileNo);
        // The test is against null only, so an option of "" is sent as "" rather than being
        // replaced by "0".
        if (option == null) {
            sub.put("option", "0");
        } else {
            sub.put("option", option);
            sub.put("SecurityCode", securityCode);
        }
        return sub;
    }

    @Override
    protected boolean onParseBody(ProtocolContext protocolCtx, int rval,
                                  ProtocolResult<String, Void> parse,
                                  JSONObject body) {
        super.onParseBody(protocolCtx, rval, parse, body);
        // For any non-zero rval, parse.first keeps what the parent set; the method returns true
        // either way.
        if (rval == 0) {
            parse.first = "ok";
        }
        return true;
    }

    @Override
    protected String updateURL() {
        // Reread on each call, so a change to accountUrl after construction applies; empty falls
        // back to the parent.
        String userSetUrl = ProtocolConfig.accountUrl;
        if (!TextUtils.isEmpty(userSetUrl)) {
            return userSetUrl;
        }
        return super.updateURL();
    }

}
