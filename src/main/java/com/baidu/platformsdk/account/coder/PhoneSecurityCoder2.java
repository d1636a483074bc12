/*
 * Sends the AES-encrypted action 0xb request that binds or changes the phone number of the session
 * named by an access token, using the new number and its SMS code. Three create overloads choose
 * how the old number is checked: no extra check, a security code, or a masked old number plus a
 * security code. All three go through build. On reply code 0, the current LoginUser is marked as
 * having a phone. If its account name matches the masked old number outside the masked run, the
 * name is switched to the new number and saved asynchronously.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.BaseProtocol;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送手机号绑定或更新短信验证码
 */
public class PhoneSecurityCoder2 extends BaseProtocol<Void> {

    private static final short actId = 0xb;
    /**
     * NONE_SEC: 无其他安全校验 SEC_SECURITYCODE：以校验验证码的方式对原手机号进行校验
     * SEC_MASKEDMOBILE：以原手机号已知部分作为校验的方式对原手机号进行校验
     */
    private static final String NONE_SEC = null;
    private static final String SEC_SECURITYCODE = "1";
    private static final String SEC_MASKEDMOBILE = "2";

    private String accessToken;
    private String maskedMobileNo;
    private String phoneNo;
    private String phoneCode;
    /**
     * Compared by reference with NONE_SEC (null) in onPrepareRequestBody; only null means no extra
     * check.
     */
    private String securityType = NONE_SEC;
    private String securityCode;

    private PhoneSecurityCoder2(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    public static PhoneSecurityCoder2 create(Context context, String accessToken, String phoneNo, String phoneCode, String securityCode) {
        return PhoneSecurityCoder2.build(context, accessToken, phoneNo, phoneCode, SEC_SECURITYCODE, securityCode);
    }

    public static PhoneSecurityCoder2 create(Context context, String accessToken, String phoneNo, String phoneCode, String maskedMobileNo, String securityCode) {
        PhoneSecurityCoder2 coder = PhoneSecurityCoder2.build(context, accessToken, phoneNo, phoneCode, SEC_MASKEDMOBILE, securityCode);
        // maskedMobileNo is set only by this overload, so isMaskedMatch returns false for
        // instances from the other two.
        coder.maskedMobileNo = maskedMobileNo;
        return coder;
    }

    public static PhoneSecurityCoder2 create(Context context, String accessToken, String phoneNo, String phoneCode) {
        // Passes null as both type and code, which onPrepareRequestBody sends as SecurityType "0"
        // with no SecurityCode.
        return PhoneSecurityCoder2.build(context, accessToken, phoneNo, phoneCode, NONE_SEC, null);
    }

    private static PhoneSecurityCoder2 build(Context context, String accessToken, String phoneNo, String phoneCode, String securityType, String securityCode) {
        PhoneSecurityCoder2 coder = new PhoneSecurityCoder2(context, ProtocolConfig.accountUrl, ProtocolContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(actId);
        coder.accessToken = accessToken;
        coder.phoneNo = phoneNo;
        coder.phoneCode = phoneCode;
        coder.securityType = securityType;
        coder.securityCode = securityCode;
        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("AccessToken", accessToken);
        data.put("PhoneNo", phoneNo);
        data.put("PhoneCode", phoneCode);
        // A null type is encoded as "0" and SecurityCode is omitted; types "1" and "2" send their
        // code alongside.
        if (securityType == NONE_SEC) {
            data.put("SecurityType", "0");
        } else {
            data.put("SecurityType", securityType);
            data.put("SecurityCode", securityCode);
        }
        return data;
    }

    @Override
    protected String updateURL() {
        if (!TextUtils.isEmpty(ProtocolConfig.accountUrl)) {
            return ProtocolConfig.accountUrl;
        }
        return super.updateURL();
    }

    @Override
    protected boolean onParseBody(ProtocolContext ctx, int code,
            ProtocolResult<String, Void> result, JSONObject response) {
        // Base parsing runs first; its result is ignored.
        super.onParseBody(ctx, code, result, response);

        if (code == 0) {
            LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
            // With no logged-in user, nothing local changes but the result is still "ok".
            if (loginUser != null) {
                loginUser.setHasPhoneNum(true);
                // 如果掩码以外的号码均与账号名匹配，则以该手机号更新账号名
                if (isMaskedMatch(loginUser.getAccountName())) {
                    loginUser.setAccountName(phoneNo);
                    loginUser.setLocalAccountName(phoneNo);
                    // The user is saved here only when the name changed; the phone flag set above
                    // is not persisted on its own in this method.
                    PassportApi.saveLoginUserAsync(getAppContext(), loginUser);
                }
            }
            result.first = "ok";
            return true;
        }

        // Non-zero codes also return true, leaving result.first unset.
        return true;
    }

    private boolean isMaskedMatch(String localMobileNo) {
        // Without a masked number (any overload but the masked one) or an account name, no rename
        // happens.
        if (TextUtils.isEmpty(maskedMobileNo) || TextUtils.isEmpty(localMobileNo)) {
            return false;
        }

        // Lengths must match exactly, so index i names the same position in both strings.
        if (maskedMobileNo.length() != localMobileNo.length()) {
            return false;
        }

        // Every non-digit becomes 'a', so masking characters of any kind are treated alike.
        String template = maskedMobileNo.replaceAll("[^0-9]", "a");
        // The masked span runs from the first to the last non-digit, including any digits between
        // them; with no non-digit both indexes are -1 and every position is compared.
        int maskStart = template.indexOf("a");
        int maskEnd = template.lastIndexOf("a");

        for (int i = 0; i < template.length(); i++) {
            if (i >= maskStart && i <= maskEnd) {
                continue;
            }
            // Outside the span the template still holds the original digits. For example, masked
            // 138****5678 against 13812345678 gives maskStart 3 and maskEnd 6. It compares indices
            // 0–2 and 7–10, which match.
            char expect = template.charAt(i);
            char actual = localMobileNo.charAt(i);
            if (actual != expect) {
                return false;
            }
        }

        return true;
    }
}
