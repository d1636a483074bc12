/*
 * Facade for the passport. init wires ProtocolContext with the app id and key, starts the bot-game
 * and cloud-game accounts, and runs the init exchange until the server stops asking for rounds.
 * login first tries a cloud-game token or cuid from AppConfigMgr, then falls back to the
 * guest-config request and the LoginActivity screens; account change, guest upgrade and password
 * change reuse those screens. The login state itself lives in BDPlatformPassportContext.
 */
package com.baidu.platformsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.botgame.BotGameAccount;
import com.baidu.platformsdk.account.cloudGame.AppConfigMgr;
import com.baidu.platformsdk.account.cloudGame.CloudGameAccount;
import com.baidu.platformsdk.account.coder.GuestConfigRequest;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.InitRequest;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.protocol.ProtocolContext;

/**
 * The SDK's entry for the game: the signed-in user and the login state.
 */
public class BDPlatformSDK {

    /**
     * Created eagerly at class load; the class keeps no fields of its own, so one instance serves
     * all callers.
     */
    private static final BDPlatformSDK INSTANCE = new BDPlatformSDK();

    public static BDPlatformSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The context is not used; the answer comes from the passport context.
     */
    public boolean isLogined(Context context) {
        return BDPlatformPassportContext.getInstance().isLogined();
    }

    public BDPlatformUser getLoginUserInternal(Context context) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        // Null when no user is signed in; otherwise the user is converted for the game with the
        // given context.
        return loginUser == null ? null : loginUser.toPlatformUser(context);
    }

    /**
     * Starts the passport: sets up ProtocolContext, starts the bot SDK's account and the cloud
     * game's login listener, and runs the init exchange. A reply that asks for another round (new
     * server key 1002, dropped key 1003, moved address 1004) is answered with a new InitRequest,
     * at most three times. The result goes to the callback on the main thread.
     */
    public void init(Context context, int appId, String appKey, ICallback<Void> callback) {
        // The application context is handed on, so the long-lived singletons below do not keep the
        // caller's activity.
        Context app = context.getApplicationContext();
        ProtocolContext.getInstance().init(app, appId, appKey, BDPlatformPassportContext.getInstance());
        BotGameAccount.getInstance().init(app);
        CloudGameAccount.getInstance().init(app);
        // The callback is wrapped once here, so every path in sendInit answers on the main thread;
        // a null callback stays null and nothing is reported.
        sendInit(app, false, 3, UICallback.wrap(callback));
    }

    private void sendInit(final Context context, boolean redirected, final int retries,
                          final ICallback<Void> callback) {
        final InitRequest request = InitRequest.newInstance(context, redirected);
        ProtocolClient.getInstance().send(request, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extraData) {
                // Retries count down. The first send has 3, and each requested round sends again
                // with one less: 2, 1, 0. At 0 the reply is passed on even if another round is
                // asked for, so at most four requests go out.
                if (request.isAnotherRoundRequested() && retries > 0) {
                    // The redirect flag of the finished request decides how the next InitRequest
                    // is built; the first round always uses false.
                    sendInit(context, request.isSysUrlRedirected(), retries - 1, callback);
                } else if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, null);
                }
            }
        });
    }

    /**
     * Login. When a cloud login has delivered its token (or only its cuid), signs in with it and
     * answers the callback; otherwise, or when that fails, opens the login screens.
     */
    public void login(final Context context, final ICallback<Void> callback) {
        ICallback<Object> cloudLogin = new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                // A failed cloud login is not reported; the caller gets the result of the login
                // screens instead.
                if (resultCode != 0) {
                    openLogin(context, callback);
                } else if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, null);
                }
            }
        };
        // A token wins over the cuid when both are set.
        if (!TextUtils.isEmpty(AppConfigMgr.mAccessToken)) {
            PassportApi.loginCloudGameAccessToken(context, AppConfigMgr.mAccessToken, cloudLogin);
        } else if (!TextUtils.isEmpty(AppConfigMgr.mCUID)) {
            PassportApi.loginCloudGameCuid(context, AppConfigMgr.mCUID, cloudLogin);
        } else {
            openLogin(context, callback);
        }
    }

    /**
     * Opens the login screens, after the server's guest config has been fetched (a failed fetch
     * keeps the settings there are). The screens' result goes to the callback.
     */
    private void openLogin(final Context context, final ICallback<Void> callback) {
        ProtocolClient.getInstance().send(GuestConfigRequest.create(context), new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extraData) {
                // The fetch's result code is not checked. The screens always follow its reply, and
                // LoginActivity reads the guest switch when it starts.
                showScreens(context, LoginActivity.FLOW_LOGIN, 0, callback);
            }
        });
    }

    /** Logs the current user out and opens the login screens for another account. */
    public void changeAccount(Context context, ICallback<Void> callback) {
        // Logout runs first, so the screens start with nobody signed in.
        BDPlatformPassportContext.getInstance().logout(context);
        openLogin(context, callback);
    }

    /** Opens the screens that make the signed-in guest a full member. */
    public void guestToFullMember(Context context, ICallback<Void> callback, int accountType) {
        showScreens(context, LoginActivity.FLOW_GUEST_TO_FULL_MEMBER, accountType, callback);
    }

    /** Opens the password change of the signed-in user. */
    public void modifyPassword(Context context, ICallback<Void> callback) {
        showScreens(context, LoginActivity.FLOW_MODIFY_PASSWORD, 0, callback);
    }

    private static void showScreens(final Context context, final int flow, final int accountType,
                                    final ICallback<Void> callback) {
        // Posted to the main looper, so the screens start there whatever thread the caller or the
        // protocol reply is on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoginActivity.show(context, flow, accountType, new ICallback<Object>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Object extraData) {
                        // extraData from the screens is dropped, and Void callers get null; this
                        // call comes from LoginActivity.onDestroy.
                        if (callback != null) {
                            callback.onCallback(resultCode, resultDesc, null);
                        }
                    }
                });
            }
        });
    }
}
