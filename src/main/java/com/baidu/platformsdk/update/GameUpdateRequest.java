/*
 * Builds and reads the update-check exchange. create makes a request with AES encryption set. The
 * base class then calls onPrepareRequestBody to fill the body with the app's version name and
 * code, and onParseBody to turn the reply body into a GameUpdateModel.
 */
package com.baidu.platformsdk.update;

import android.content.Context;

import com.baidu.platformsdk.protocol.BaseProtocol;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.AppVersion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the game has an update, sending the app's version. The code names no act id for
 * it, so it goes out without one and a server answers it as an unknown act.
 */
public class GameUpdateRequest extends BaseProtocol<GameUpdateModel> {

    private GameUpdateRequest(Context context) {
        super(context, ProtocolConfig.baseUrl, ProtocolContext.getInstance());
    }

    /**
     * The constructor is private, so from outside this factory is the only way in, and every
     * request it returns already carries the AES encrypt type.
     */
    public static GameUpdateRequest create(Context context) {
        GameUpdateRequest request = new GameUpdateRequest(context);
        request.setEncryptType(ENCRYPT_AES);
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();
        // AppVersion gives an empty name and code 0 when the package info can't be read, so both
        // keys are still present then.
        body.put("AppVersionName", AppVersion.getVersionName(getAppContext()));
        body.put("AppVersionCode", AppVersion.getVersionCode(getAppContext()));
        return body;
    }

    @Override
    protected boolean onParseBody(ProtocolContext context, int resultCode,
                                  ProtocolResult<String, GameUpdateModel> result, JSONObject body) {
        // Only result code 0 fills the result; for any other code first and second stay as the
        // base class left them, yet true is still returned.
        if (resultCode == 0) {
            result.first = "ok";
            result.second = new GameUpdateModel(body);
        }
        return true;
    }
}
