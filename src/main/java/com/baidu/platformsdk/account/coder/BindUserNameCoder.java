/*
 * Sends a request that binds or rebinds a user name to the account behind an access token.
 * createBind and createRebind differ only in action ID, 21 versus 38; both use AES and store the
 * token and name that onPrepareRequestBody writes as AccessToken and BindUserName. onParseBody
 * marks a zero result code with "ok", and updateURL prefers the configured account URL.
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
 * 用户名绑定和重绑定协议
 */
public class BindUserNameCoder extends BaseProtocol<Void> {

    private String accessToken;
    private String bindUserName;

    private BindUserNameCoder(Context context) {
        // The URL is read from ProtocolConfig at construction; updateURL rereads it, so a later
        // call sees any change to accountUrl.
        super(context, ProtocolConfig.accountUrl,
                ProtocolContext.getInstance());
    }

    public static BindUserNameCoder createBind(Context context, String accessToken, String bindUserName) {
        BindUserNameCoder coder  = new BindUserNameCoder(context);
        
        coder.setActID((short) 21);
        coder.setEncryptType(ENCRYPT_AES);
        coder.accessToken = accessToken;
        coder.bindUserName = bindUserName;
        
        return coder;
    }
    
    public static BindUserNameCoder createRebind(Context context, String accessToken, String bindUserName) {
        BindUserNameCoder coder = new BindUserNameCoder(context);
        
        coder.setActID((short) 38);
        coder.setEncryptType(ENCRYPT_AES);
        coder.accessToken = accessToken;
        coder.bindUserName = bindUserName;
        
        return coder;
    }
    
    @Override
    protected boolean onParseBody(ProtocolContext ctx, int rval,
                                  ProtocolResult<String, Void> parse,
                                  JSONObject body) {
        // The parent parses first; for rval 0 its parse.first is overwritten with "ok", and any
        // other code keeps whatever the parent set.
        super.onParseBody(ctx, rval, parse, body);
        if (rval == 0) {
            parse.first = "ok";
        }
        // Returns true for every result code.
        return true;
    }
    
    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext ctx)
        throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("BindUserName", bindUserName);
        return body;
    }
    
    @Override
    protected String updateURL() {
        // A null or empty configured URL falls back to the parent's URL logic.
        String userSetUrl = ProtocolConfig.accountUrl;
        if (!TextUtils.isEmpty(userSetUrl)) {
            return userSetUrl;
        }
        
        return super.updateURL();
    }

}
