/*
 * Requests the login and callback URLs for one third-party platform type and returns them, with
 * that type, in a ThirdPartyConfig. The request uses raw encryption, and the OAuth version
 * defaults to "2" when none is given. On status 0 both URLs must be present, or the parse fails
 * with a description of the missing one.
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

public class ThirdPartyConfigRequest extends BaseProtocol<ThirdPartyConfig> {
    private static final short actId = 7;
    /**
     * The platform type is sent in the body and copied into the returned config, so the result
     * names the platform asked for, not one read from the reply.
     */
    private String thirdPlatformType;
    /**
     * Optional; null or empty falls back to "2".
     */
    private String oAuthVersion;

    private ThirdPartyConfigRequest(Context context, String url,
            ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static ThirdPartyConfigRequest create(Context context,
            String thirdPlatformType, String oAuthVersion) {
        ThirdPartyConfigRequest request = new ThirdPartyConfigRequest(context,
                ProtocolConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_RAW);
        request.setActID(actId);
        request.thirdPlatformType = thirdPlatformType;
        request.oAuthVersion = oAuthVersion;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext)
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put("ThirdPlatformType", thirdPlatformType);
        // Example: create(ctx, type, "") and create(ctx, type, null) both send OAuthVersion "2",
        // while "1" is sent as "1".
        if(!TextUtils.isEmpty(oAuthVersion)){
        	body.put("OAuthVersion", oAuthVersion);
        }else{
        	body.put("OAuthVersion", "2");
        }
        return body;
    }

    @Override
    protected boolean onParseBody(ProtocolContext protocolContext, int status,
            ProtocolResult<String, ThirdPartyConfig> protocolResult,
            JSONObject body) {
        super.onParseBody(protocolContext, status, protocolResult, body);

        if (status == 0) {
            String loginUrl = JsonUtils.getString(body, "LoginUrl");
            // LoginUrl is checked before CallbackUrl, so when both are absent only LoginUrl is
            // named.
            if (TextUtils.isEmpty(loginUrl)) {
                protocolResult.first = getAbsentErrorDesc("LoginUrl");
                return false;
            }
            String callbackUrl = JsonUtils.getString(body, "CallbackUrl");
            if (TextUtils.isEmpty(callbackUrl)) {
                protocolResult.first = getAbsentErrorDesc("CallbackUrl");
                return false;
            }
            ThirdPartyConfig thirdPartyConfig = new ThirdPartyConfig();
            thirdPartyConfig.setPlatformType(thirdPlatformType);
            thirdPartyConfig.setCallbackUrl(callbackUrl);
            thirdPartyConfig.setLoginUrl(loginUrl);
            protocolResult.first = "ok";
            protocolResult.second = thirdPartyConfig;
        }
        // Non-zero statuses skip the checks and return true, leaving second as the base parse set
        // it.
        return true;
    }

    @Override
    protected String updateURL() {
        // The static base URL is read at call time, so a later change applies; an empty value
        // falls back to the parent's URL.
        if (!TextUtils.isEmpty(ProtocolConfig.baseUrl)) {
            return ProtocolConfig.baseUrl;
        }
        return super.updateURL();
    }
}
