// Stand-in for the security SDK's plug-in host (com.baidu.sofire.ac.FH). The real host loads the
// SDK's plug-ins (plug-in 1 checks the device for risk, "fdrv", and collects sensor data, "scrc" and
// "ecrc") and gives out the device token. No plug-in can be had here: none is loaded, and each call to
// one fails with code -1. The device token is the device's ANDROID_ID.
package com.baidu.sofire.ac;

import android.content.Context;
import android.provider.Settings;
import android.util.Pair;

public class FH {

    public static boolean isInitSuc(int plugin) {
        return false;
    }

    public static void call(int plugin, String method, Class<?>[] types, Object... args) {
    }

    /** @return (0, result) from a plug-in that ran, (-1, null) when there is none */
    public static Pair<Integer, Object> callSync(int plugin, String method, Class<?>[] types, Object... args) {
        return new Pair<Integer, Object>(-1, null);
    }

    public static String gzfi(Context context, String key, int type) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
