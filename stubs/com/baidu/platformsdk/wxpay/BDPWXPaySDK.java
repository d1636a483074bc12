// Stand-in for the WeChat/QQ sign-in and pay plugin (com.baidu.platformsdk.wxpay), which the
// SDK downloads and loads at run time: only the members the login screens call.
// The plugin is never loaded here, so every sign-in answers 1 (plugin missing), which sends the
// screens to their install-the-plugin prompt.
package com.baidu.platformsdk.wxpay;

import android.app.Activity;

public class BDPWXPaySDK {

    public static final int RESULT_PLUGIN_MISSING = 1;

    public static void auth(Activity activity, String scope, IAuthCallback callback) {
        callback.onCallback(RESULT_PLUGIN_MISSING, "plugin not installed", null, null);
    }

    public static void qqAuth(Activity activity, String scope, IAuthCallback callback) {
        callback.onCallback(RESULT_PLUGIN_MISSING, "plugin not installed", null, null);
    }
}
