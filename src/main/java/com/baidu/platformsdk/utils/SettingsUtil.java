/*
 * Writes switches and scheme text into the private preferences file bdp_settings, one key per
 * setter. Writes use apply, so the disk write happens later; this class holds no readers.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login switches and schemes from the init reply, kept in the SDK's preferences.
 */
public class SettingsUtil {

    private static SharedPreferences prefs(Context context) {
        // A separate file from DeviceUtil's bdp_device, so keys here cannot collide with those.
        return context.getSharedPreferences("bdp_settings", Context.MODE_PRIVATE);
    }

    public static void setRealNameAuthVersion(Context context, int version) {
        prefs(context).edit().putInt("real_name_auth_ver", version).apply();
    }

    public static void setBridetraLoginOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean("bridetra_login_open", open).apply();
    }

    public static void set91LoginOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean("91_login_open", open).apply();
    }

    public static void saveSchemes(Context context, String schemes) {
        prefs(context).edit().putString("schemes", schemes).apply();
    }
}
