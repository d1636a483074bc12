/*
 * Fetches security information for the account behind an access token, sent AES-encrypted under
 * action ID 16 with only AccessToken in the body. A zero result code with a non-empty SecurityInfo
 * string sets parse.first to "ok" and parse.second to a SecurityInfo of type 1.
 * SecurityInfoFetchAltCoder matches this code except for the action ID and type 2.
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

/*
 * 获取安全信息协议，结果类型为 1
 */
public class SecurityInfoFetchCoder extends
        BaseProtocol<SecurityInfo> {

    private static final short actId = 16;

    private String accessToken;

    private SecurityInfoFetchCoder(Context context, String url,
            ProtocolContext protocolCtx) {
        super(context, url, protocolCtx);
    }

    public static SecurityInfoFetchCoder create(Context context,
            String accessToken) {
        ProtocolContext protocolCtx = ProtocolContext.getInstance();
        String url = ProtocolConfig.accountUrl;
        SecurityInfoFetchCoder coder = new SecurityInfoFetchCoder(
                context, url, protocolCtx);

        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(actId);
        coder.accessToken = accessToken;

        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolCtx)
            throws JSONException {
        JSONObject sub = new JSONObject();
        // The token is written without a check.
        sub.put("AccessToken", accessToken);
        return sub;
    }

    @Override
    protected boolean onParseBody(ProtocolContext protocolCtx, int rval,
            ProtocolResult<String, SecurityInfo> parse, JSONObject body) {
        super.onParseBody(protocolCtx, rval, parse, body);
        
        // Both a zero rval and a non-empty SecurityInfo are needed; for example, rval 0 with an
        // empty string leaves parse.first as the parent set it.
        if (rval == 0) {
            String securityInfo = JsonUtils.getString(body, "SecurityInfo");
            
            if (!TextUtils.isEmpty(securityInfo)) {                
                parse.first = "ok";
                SecurityInfo info = new SecurityInfo();
                info.setInfo(securityInfo);
                // Type 1 separates this result from SecurityInfoFetchAltCoder's type 2.
                info.setInfoType(1);
                parse.second = info;
            }
        }
        // Returns true whether or not info was found, so callers must check parse.first.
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
