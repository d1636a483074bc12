/*
 * Fetches security information for the account behind an access token, sent AES-encrypted under
 * action ID 18 with only AccessToken in the body. A zero result code with a non-empty SecurityInfo
 * string produces "ok" and a SecurityInfo of type 2. The request and parsing match
 * SecurityInfoFetchCoder except for the action ID and the info type.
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

/**
 * 
 * 获取安全信息协议，与{@link SecurityInfoFetchCoder}相同，
 * 但结果类型为 2
 *
 */
public class SecurityInfoFetchAltCoder extends
        BaseProtocol<SecurityInfo> {

    private static final short actId = 18;

    private String accessToken;

    private SecurityInfoFetchAltCoder(Context context, String url,
            ProtocolContext protocolCtx) {
        super(context, url, protocolCtx);
    }

    public static SecurityInfoFetchAltCoder create(Context context,
            String accessToken) {
        ProtocolContext protocolCtx = ProtocolContext.getInstance();
        String url = ProtocolConfig.accountUrl;
        SecurityInfoFetchAltCoder coder = new SecurityInfoFetchAltCoder(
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
        sub.put("AccessToken", accessToken);
        return sub;
    }

    @Override
    protected boolean onParseBody(ProtocolContext protocolCtx, int rval,
            ProtocolResult<String, SecurityInfo> parse, JSONObject body) {
        super.onParseBody(protocolCtx, rval, parse, body);
        
        // Success needs both a zero result code and a non-empty SecurityInfo string; a zero code
        // with the field missing or empty leaves parse as the parent set it.
        if (rval == 0) {
            String securityInfo = JsonUtils.getString(body, "SecurityInfo");
            
            if (!TextUtils.isEmpty(securityInfo)) {
                
                parse.first = "ok";
                SecurityInfo info = new SecurityInfo();
                info.setInfo(securityInfo);
                // The constant 2 is what separates this result from the one built by
                // SecurityInfoFetchCoder, which uses 1.
                info.setInfoType(2);
                parse.second = info;
            }
        }
        // Returns true even when no info was found, so callers must check parse.first.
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
