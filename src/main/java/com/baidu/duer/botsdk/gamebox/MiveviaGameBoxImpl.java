/*
 * Adapts the Mivevia SDK to ICloudGameFunction; CloudGameSDK creates it only after calling the
 * SDK's init.
 */
package com.baidu.duer.botsdk.gamebox;

import android.content.Context;

import com.baidu.duer.botsdk.Log;
import com.mivevia.gamesdk.MiveviaGameSDK;
import com.mivevia.gamesdk.listener.MiveviaGameSDKListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Backend that delegates to the Mivevia game SDK singleton.
 */
public class MiveviaGameBoxImpl implements ICloudGameFunction {

    private Context context;

    public MiveviaGameBoxImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isCloudPhoneEnvironment() {
        return MiveviaGameSDK.getInstance().isCloudPhoneEnvironment();
    }

    @Override
    public void listenerClient(final IDataReceivedCallback dataCallback) {
        // The SDK listener wraps the caller's callback and forwards each received map unchanged; a
        // null callback makes received data a no-op.
        MiveviaGameSDK.getInstance().setListenerForReceiveCustomDataFromClient(new MiveviaGameSDKListener() {
            @Override
            public void onReceiveCustomData(Map<String, String> param) {
                if (dataCallback != null) {
                    dataCallback.onReceive(param);
                }
            }
        });
    }

    @Override
    public void sendCustomDataToClient(final Map<String, String> custom) {
        MiveviaGameSDK.getInstance().sendCustomDataToClient(custom);
    }

    /**
     * 请求认证
     */
    @Override
    public void requestAuth() {
        Log.w("Current is Mivevia cloud, send authMap to client.");
        // Authorization here is not a separate SDK call. A one-entry map goes to the client
        // through the same custom-data path, unlike the BD backends, whose requestAuth only logs.
        Map<String, String> authMap = new HashMap<>();
        authMap.put("cloudAppBridetraLogin", "bridetra");
        sendCustomDataToClient(authMap);
    }
}
