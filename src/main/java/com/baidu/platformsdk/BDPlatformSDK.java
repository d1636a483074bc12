package com.baidu.platformsdk;

import android.content.Context;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.InitRequest;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.protocol.ProtocolContext;

/**
 * The SDK's entry for the game: the signed-in user and the login state.
 */
public class BDPlatformSDK {

    private static final BDPlatformSDK INSTANCE = new BDPlatformSDK();

    public static BDPlatformSDK getInstance() {
        return INSTANCE;
    }

    public boolean isLogined(Context context) {
        return BDPlatformPassportContext.getInstance().isLogined();
    }

    public BDPlatformUser getLoginUserInternal(Context context) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        return loginUser == null ? null : loginUser.toPlatformUser(context);
    }

    /**
     * Starts the passport: sets up ProtocolContext and runs the init exchange. A reply that asks
     * for another round (new server key 1002, dropped key 1003, moved address 1004) is answered
     * with a new InitRequest, at most three times. The result goes to the callback on the main
     * thread.
     */
    public void init(Context context, int appId, String appKey, ICallback<Void> callback) {
        Context app = context.getApplicationContext();
        ProtocolContext.getInstance().init(app, appId, appKey, BDPlatformPassportContext.getInstance());
        sendInit(app, false, 3, UICallback.wrap(callback));
    }

    private void sendInit(final Context context, boolean redirected, final int retries,
                          final ICallback<Void> callback) {
        final InitRequest request = InitRequest.newInstance(context, redirected);
        ProtocolClient.getInstance().send(request, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extraData) {
                if (request.isSessionReady() && retries > 0) {
                    sendInit(context, request.isSysUrlRedirected(), retries - 1, callback);
                } else if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, null);
                }
            }
        });
    }
}
