/*
 * Builds the AES-encrypted action 0x47 request, which submits a mobile number and its SMS code and
 * optionally an access token. A successful reply becomes a uid-type-1 auto-login token, with the
 * mobile number as the local account name. The two create overloads differ only in whether
 * accessToken is set. The three-argument overload leaves it null.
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

public class MobileCodeBindCoder extends LoginRequest {

    private String mobileNo;
    private String code;
    private String accessToken;
    private static final short actId = 0x47;

    private MobileCodeBindCoder(Context context, String url,
            ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static MobileCodeBindCoder create(Context applicationContext, String mobileNo,
            String code, String accessToken) {
        MobileCodeBindCoder coder = new MobileCodeBindCoder(applicationContext, ProtocolConfig.accountUrl,
                ProtocolContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(actId);
        coder.mobileNo = mobileNo;
        coder.code = code;
        coder.accessToken = accessToken;
        return coder;
    }

    public static MobileCodeBindCoder create(Context applicationContext, String mobileNo,
            String code) {
        MobileCodeBindCoder coder = new MobileCodeBindCoder(applicationContext, ProtocolConfig.accountUrl,
                ProtocolContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(actId);
        coder.mobileNo = mobileNo;
        coder.code = code;
        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext pc) throws JSONException {
        JSONObject rq = new JSONObject();
        rq.put("mobileNo", mobileNo);
        rq.put("code", code);
        // Only a null token is skipped; an empty string is still sent under AccessToken.
        if (accessToken != null) {
            rq.put("AccessToken", accessToken);
        }
        return rq;
    }

    @Override
    protected String updateURL() {
        // Falls back to the base URL only when the configured account URL is null or empty.
        if (!TextUtils.isEmpty(ProtocolConfig.accountUrl)) {
            return ProtocolConfig.accountUrl;
        }
        return super.updateURL();
    }

    @Override
    protected ProtocolResult<Boolean, String> onParseAutoLoginToken(LoginUser loginUser,
            JSONObject response) {

        // Base parsing runs first; its result is ignored, and only the checks below decide
        // success.
        super.onParseAutoLoginToken(loginUser, response);
        ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(true, null);
        String accountId = JsonUtils.getString(response, "AccountID");
        // A missing AccountID fails with the absent-field description before loginUser is touched.
        if (TextUtils.isEmpty(accountId)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }
        // AutoLoginSign is likewise mandatory; an empty value fails the same way.
        String sign = JsonUtils.getString(response, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }
        AutoLoginToken token = new AutoLoginToken();
        token.setUidType(1);
        token.setUid(accountId);
        token.setSign(sign);

        // The submitted mobile number, not the AccountID, becomes the local account name.
        loginUser.setLocalAccountName(mobileNo);

        loginUser.setAutoLoginToken(token);
        return result;
    }

}
