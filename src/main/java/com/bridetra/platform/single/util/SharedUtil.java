/*
 * Uses the same wrapper pattern as the pay side's preferences, but on a separate file, so
 * anti-addiction keys cannot collide with pay keys. Each getInstance makes a new object over that
 * one file. Setters commit with apply, and getters fall back to an empty string, the caller's
 * default or false.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The anti-addiction side's stored state (auth state, play time, limits), kept in the app's
 * shared preferences so it outlives the process.
 */
public class SharedUtil {
    private final SharedPreferences prefs;

    private SharedUtil(Context context) {
        prefs = context.getSharedPreferences("dk_single_sdk_shared", Context.MODE_PRIVATE);
    }

    public static SharedUtil getInstance(Context context) {
        return new SharedUtil(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Once a key is removed, getInt falls back to the caller's default again.
     */
    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }
}
