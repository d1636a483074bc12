/*
 * A singleton that connects the game-facing callbacks to BDPlatformSDK. init reads the passport
 * app id and key from the manifest at application start. The later calls pass those keys to
 * BDPlatformSDK.init and open its login, account-change and password screens. Every passport
 * result is wrapped by answering, which turns it into a JSON string from RequestBuilder for the
 * game's IDKSDKCallBack. The account-change callback is registered with the passport context only
 * inside checkUpdate, so account changes reach the game only after that call.
 */
package com.bridetra.platform.single.bdpass;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core2.RequestBuilder;

/**
 * The single SDK's bridge to the passport (BDPlatformSDK and its screens): init, login, account
 * change and password change. Whenever one of them leaves a user signed in, the game's callback
 * gets {"function_code":7000,"bd_uid":uid}; any other outcome gets the passport's result code.
 */
public class BdPassConfig {

    /**
     * The function code the game receives whenever a user is signed in after a passport call.
     */
    public static final int CODE_LOGIN = 7000;

    /** The passport flag of the init flags reply. */
    public static int passFlag;

    private static BdPassConfig instance;

    /**
     * These stay 0 and null until init reads the manifest; after a failed read they keep those
     * values and are handed to the passport as they are.
     */
    private int appId;
    private String appKey;

    public static synchronized BdPassConfig getInstance() {
        if (instance == null) {
            instance = new BdPassConfig();
        }
        return instance;
    }

    /** Application start: reads the app's passport keys from the manifest. */
    public void init(Application app) {
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            // get(...).toString() throws when a key is absent, a null metaData bundle throws too,
            // and parseInt throws for a non-numeric id. All of these land in the catch, which only
            // logs.
            appId = Integer.parseInt(info.metaData.get("dksdk_appid").toString());
            appKey = info.metaData.get("dksdk_appkey").toString();
        } catch (Exception e) {
            Log.e("BDGame", "BdPassConfig: dksdk_appid / dksdk_appkey missing", e);
        }
    }

    /**
     * Passport init (the game's invokeBDInit). The game's login callback also hears of an
     * account change made from the passport screens.
     */
    public void checkUpdate(final Context context, final IDKSDKCallBack callback) {
        BDPlatformPassportContext.getInstance().setChangeAccountCallback(answering(context, callback));
        // appId and appKey must already have been read by init; the init result is only logged and
        // never passed to the game.
        BDPlatformSDK.getInstance().init(context, appId, appKey, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extraData) {
                Log.i("BDGame", "passport init: " + resultCode + " " + resultDesc);
            }
        });
    }

    /** Login (the game's invokeBDLogin): the passport login screens. */
    public void showExitDialog(Context context, IDKSDKCallBack callback) {
        BDPlatformSDK.getInstance().login(context, answering(context, callback));
    }

    /** Relogin: logs the current user out and opens the login screens again. */
    public void queryOrders(Context context, IDKSDKCallBack callback) {
        // changeAccount's result goes through the same answering wrapper, so a successful switch
        // reports the new user's uid with 7000.
        BDPlatformSDK.getInstance().changeAccount(context, answering(context, callback));
    }

    /** Password change of the signed-in user. */
    public void queryBalance(Context context, IDKSDKCallBack callback) {
        // A successful password change while the user stays signed in also answers 7000 with the
        // uid, the same as a login.
        BDPlatformSDK.getInstance().modifyPassword(context, answering(context, callback));
    }

    /**
     * A passport result that answers the game: 7000 and the user's id once one is signed in,
     * otherwise the passport's own result code (a closed screen or a failed login).
     */
    private static ICallback<Void> answering(final Context context, final IDKSDKCallBack callback) {
        return new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extraData) {
                // A null game callback drops the result; the passport call itself still ran.
                if (callback == null) {
                    return;
                }
                // The signed-in user is read when the callback fires, not taken from the result.
                // Result code 0 with nobody signed in therefore goes down the else branch and
                // passes code 0.
                BDPlatformUser user = BDPlatformSDK.getInstance().getLoginUserInternal(context);
                if (resultCode == 0 && user != null) {
                    callback.onResponse(RequestBuilder.getInstance().build(CODE_LOGIN, user.getUid(), null, null));
                } else {
                    // The passport's own code and description are passed on, so a closed screen or
                    // a failed login reaches the game with that code rather than 7000.
                    callback.onResponse(RequestBuilder.getInstance().build(resultCode, null, null, resultDesc));
                }
            }
        };
    }
}
