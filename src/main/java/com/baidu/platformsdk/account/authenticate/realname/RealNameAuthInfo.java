/*
 * Holds one real-name authentication result as plain fields and converts part of it to and from a
 * JSON string. fromJson and toJson use the same five keys: realNameAuthVer, IsRealNameAuth,
 * IsEnterCashier, RealNameAuthUrl and AuthInfo. The OAuth id, real name, ID card and bind-phone
 * flag are never serialised, so a round trip through JSON drops them. Both conversions return null
 * rather than throwing when the input is empty or cannot be handled.
 */
package com.baidu.platformsdk.account.authenticate.realname;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthInfo {

    /**
     * Only ever set from JSON through fromJson; the response parsers leave it at 0.
     */
    private int realNameAuthVer;
    private String isRealNameAuth;
    private String baiduOauthId;
    private String authInfo;
    private String realName;
    private String idCard;
    private String isEnterCashier;
    private String realNameAuthUrl;
    private String bindPhoneFlag;


    public String getBindPhoneFlag() {
        return bindPhoneFlag;
    }

    public void setBindPhoneFlag(String bindPhoneFlag) {
        this.bindPhoneFlag = bindPhoneFlag;
    }

    /**
     * Returns null for a null or empty string and for text that is not a JSON object. Missing keys
     * are not errors: optInt gives 0 and optString gives "", so {"IsRealNameAuth":"1"} yields an
     * object with version 0 and the other three strings empty.
     */
    public static RealNameAuthInfo fromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            RealNameAuthInfo obj = new RealNameAuthInfo();
            obj.setRealNameAuthVer(json.optInt("realNameAuthVer"));
            obj.setIsRealNameAuth(json.optString("IsRealNameAuth"));
            obj.setIsEnterCashier(json.optString("IsEnterCashier"));
            obj.setRealNameAuthUrl(json.optString("RealNameAuthUrl"));
            obj.setAuthInfo(json.optString("AuthInfo"));
            return obj;
        } catch (Exception ex) {
            // Any failure is only printed, and the method falls through to return null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when isRealNameAuth is null or empty, so an object without that status is never
     * written out. Null string fields are put as null, which org.json leaves out of the output.
     */
    public String toJson() {
        if (TextUtils.isEmpty(this.isRealNameAuth)) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("realNameAuthVer", this.realNameAuthVer);
            json.put("IsRealNameAuth", this.isRealNameAuth);
            json.put("IsEnterCashier", this.isEnterCashier);
            json.put("RealNameAuthUrl", this.realNameAuthUrl);
            json.put("AuthInfo", this.authInfo);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getIsEnterCashier() {
        return isEnterCashier;
    }

    public void setIsEnterCashier(String isEnterCashier) {
        this.isEnterCashier = isEnterCashier;
    }

    public String getRealNameAuthUrl() {
        return realNameAuthUrl;
    }

    public void setRealNameAuthUrl(String realNameAuthUrl) {
        this.realNameAuthUrl = realNameAuthUrl;
    }

    public int getRealNameAuthVer() {
        return realNameAuthVer;
    }

    public void setRealNameAuthVer(int realNameAuthVer) {
        this.realNameAuthVer = realNameAuthVer;
    }

    public String getIsRealNameAuth() {
        return isRealNameAuth;
    }

    public void setIsRealNameAuth(String isRealNameAuth) {
        this.isRealNameAuth = isRealNameAuth;
    }

    public String getBaiduOauthId() {
        return baiduOauthId;
    }

    public void setBaiduOauthId(String baiduOauthId) {
        this.baiduOauthId = baiduOauthId;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
