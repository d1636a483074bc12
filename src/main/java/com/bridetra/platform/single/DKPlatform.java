/*
 * A lazily created singleton facade: each public method forwards its arguments to one SdkManager
 * singleton method and adds no logic of its own. The targets are fixed per method. invokeBDInit
 * calls checkUpdate, invokeBDLogin calls showExitDialog, bdgameInit calls showFloatWindow and
 * bdgameExit calls login. The statistic pause and resume calls detach and attach the activity.
 */
package com.bridetra.platform.single;

import android.app.Activity;
import android.app.Application;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;

/**
 * The SDK's entry for the game: each call goes to the SdkManager method that does that job.
 */
public class DKPlatform {
    private static DKPlatform instance;

    private DKPlatform() {
    }

    /**
     * synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized DKPlatform getInstance() {
        if (instance == null) {
            instance = new DKPlatform();
        }
        return instance;
    }

    /** Application-level set-up: storage folder and the passport SDK. */
    public void invokeBDInitApplication(Application application) {
        SdkManager.getInstance().attachApplication(application);
    }

    /** SDK init; the callback gets {"function_code":5001} when done, 1001 when offline and not authorised. */
    public void init(Activity activity, boolean isLandscape, DKPlatformSettings.SdkMode sdkMode, IDKSDKCallBack callback) {
        SdkManager.getInstance().init(activity, isLandscape, sdkMode, callback);
    }

    /** Passport init; the callback then gets every login result. */
    public void invokeBDInit(Activity activity, IDKSDKCallBack callback) {
        SdkManager.getInstance().checkUpdate(activity, callback);
    }

    /** Passport login; the callback gets {"function_code":7000,"bd_uid":...} on success. */
    public void invokeBDLogin(Activity activity, IDKSDKCallBack callback) {
        SdkManager.getInstance().showExitDialog(activity, callback);
    }

    /** Float window and start-up ads after init. */
    public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
        SdkManager.getInstance().showFloatWindow(activity, callback);
    }

    /** Exit dialog; the callback is called when the player confirms. */
    public void bdgameExit(Activity activity, IDKSDKCallBack callback) {
        SdkManager.getInstance().login(activity, callback);
    }

    /** Opens the pay center; the callback gets {"function_status_code":...}. */
    public void invokePayCenterActivity(Activity activity, GamePropsInfo propsInfo, DKCMMdoData mdoData,
                                        DKCMYBKData ybkData, IDKSDKCallBack callback) {
        // The props, MDO and YBK data go to SdkManager.pay unchanged.
        SdkManager.getInstance().pay(activity, propsInfo, mdoData, ybkData, callback);
    }

    public void pauseBaiduMobileStatistic(Activity activity) {
        // On pause the activity is detached from SdkManager.
        SdkManager.getInstance().detachContext(activity);
    }

    public void resumeBaiduMobileStatistic(Activity activity) {
        // On resume the activity is attached to SdkManager again.
        SdkManager.getInstance().attachContext(activity);
    }
}
