/*
 * Fetches guest-mode and login-page settings with an empty request body and copies them into the
 * ProtocolConfig2 singleton. That singleton is process-wide shared state, which other code can
 * read once this request has parsed. No object is returned in the result; the settings are the
 * only effect.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.protocol.BaseProtocol;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestConfigRequest extends BaseProtocol<Void> {
    private static final short actId = 0;
    

    private GuestConfigRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static GuestConfigRequest create(Context context) {
        GuestConfigRequest request = new GuestConfigRequest(
                context, ProtocolConfig.baseUrl, ProtocolContext.getInstance());
        
        request.setEncryptType(ENCRYPT_AES);
        request.setActID(actId);
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext protocolContext)
            throws JSONException {
        // No parameters are sent; the object is returned empty.
        JSONObject body = new JSONObject();
        
        return body;
    }
    

    // 维护游客模式参数
    @Override
    protected boolean onParseBody(ProtocolContext protocolContext, int status,
            ProtocolResult<String, Void> protocolResult, JSONObject body) {
        // Base parsing runs first for every status; the settings are touched only on status 0.
        super.onParseBody(protocolContext, status, protocolResult, body);
        if (status == 0) {
            JSONObject guestConfig = body.optJSONObject("sdk_guest_config");
            // A reply without sdk_guest_config leaves all previous settings in place and still
            // returns true.
            if (guestConfig == null) {
                 return true;
            }
            String showLoginDefault = JsonUtils.getString(guestConfig,"show_login_default");
            String supportGuest = JsonUtils.getString(guestConfig,"support_guest");
            String loginList = JsonUtils.getString(guestConfig,"login_list");
            String registDefault=JsonUtils.getString(guestConfig,"regist_default");
            String upgradeDefault=JsonUtils.getString(guestConfig,"upgrade_default");
            String defaultLoginPage=JsonUtils.getString(guestConfig,"defaultLoginPage");
            String p_bridetraLoginFlag=JsonUtils.getString(guestConfig, "bridetraLoginFlag");
            String p_isOpenRegister=JsonUtils.getString(guestConfig, "isOpenRegister");
            String p_pluginVersion=JsonUtils.getString(guestConfig, "pluginVersion");
            String p_pluginDownloadUrl=JsonUtils.getString(guestConfig, "pluginDownloadUrl");
            // The key is read as kKDownloadUrl, with a capital second K, which differs from the
            // setter's spelling.
            String p_kkDownloadUrl=JsonUtils.getString(guestConfig, "kKDownloadUrl");
            
       
            
            
            // All eleven values are written even when their keys are absent. A partial config
            // therefore overwrites every setting with whatever getString yields for a missing key.
            ProtocolConfig2.getInstance().setShowLoginDefault(showLoginDefault);
            ProtocolConfig2.getInstance().setSupportGuest(supportGuest);
            ProtocolConfig2.getInstance().setLoginList(loginList);
            ProtocolConfig2.getInstance().setRegistDefault(registDefault);
            ProtocolConfig2.getInstance().setUpgradeDefault(upgradeDefault);
            ProtocolConfig2.getInstance().setIsOpenRegister(p_isOpenRegister);
            ProtocolConfig2.getInstance().setPluginVersion(p_pluginVersion);
            ProtocolConfig2.getInstance().setPluginDownloadUrl(p_pluginDownloadUrl);
            ProtocolConfig2.getInstance().setKkDownloadUrl(p_kkDownloadUrl);
            ProtocolConfig2.getInstance().setDefaultLoginPage(defaultLoginPage);
            ProtocolConfig2.getInstance().setBridetraLoginFlag(p_bridetraLoginFlag);
        }
        return true;
    }

}
