/*
 * Declares the operations SdkManager forwards to: lifecycle attachment, initialization, login,
 * payment, order queries, the floating window and the exit dialog. SdkManager gets its
 * implementation from SdkManager2.getInstance(). Results come back through IDKSDKCallBack, or
 * InitCallback for init, while isLoggedIn and suspend answer directly.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.InitCallback;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;

public interface SdkDelegate {
    void attachApplication(Application application);

    void attachContext(Context context);

    void detachContext(Context context);

    void checkUpdate(Context context, IDKSDKCallBack callback);

    /**
     * SdkManager calls this only after suspend has approved the activity, and shows the logo skip
     * area when onSuccess fires.
     */
    void init(Activity activity, boolean isLandscape, DKPlatformSettings.SdkMode sdkMode, InitCallback initCallback);

    boolean isLoggedIn();

    void login(Activity activity, final IDKSDKCallBack listener);

    void loginWithContext(Context context, final IDKSDKCallBack callback);

    void openUserCenter(Activity activity, final IDKSDKCallBack listener);

    void pay(Context activity, GamePropsInfo props, DKCMMdoData mdoData, DKCMYBKData ybkData, final IDKSDKCallBack listener);

    void payWithExtra(Context activity, GamePropsInfo props, DKCMMdoData mdoData, DKCMYBKData ybkData, final IDKSDKCallBack listener, String extraInfo);

    void registerCallback(final IDKSDKCallBack listener);

    /**
     * SdkManager calls this when its logo timer message is handled, just before the logo dialog
     * closes.
     */
    void release();

    void sendRequest(Context activity, String orderId, int channelId, final IDKSDKCallBack listener);

    /**
     * SdkManager treats false as a refusal: it finishes the activity and kills the process after
     * two seconds.
     */
    boolean suspend(Activity activity);

    void showFloatWindow(Activity activity, final IDKSDKCallBack listener);

    void showExitDialog(Context activity, final IDKSDKCallBack listener);

    void queryOrders(Context context, IDKSDKCallBack callBack);

    void queryBalance(Context context, IDKSDKCallBack callBack);

    void queryOrderState(Context context, IDKSDKCallBack callBack);
}
