/*
 * Wraps one private SharedPreferences file for the pay side. Its typed getters fall back to an
 * empty string, 0 or false, and every setter commits with apply, so the disk write happens in the
 * background. saveOrderResult and getOrderResult keep the last order under three fixed keys, with
 * its success flag stored as the text true or false.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.platform.single.pojos.LastOrderStatus;

/**
 * The pay side's stored settings (channel configs, last pay channel, verify flags), kept in the
 * app's shared preferences so they outlive the process.
 */
public class PreferenceUtil {
    private final SharedPreferences prefs;

    private PreferenceUtil(Context context) {
        prefs = context.getSharedPreferences("dk_single_sdk_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper, but all of them read and write the same named file, so state
     * is shared through that file and not through the object.
     */
    public static PreferenceUtil getInstance(Context context) {
        return new PreferenceUtil(context);
    }

    /** The string stored under key, or "" when there is none. */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Stores an Integer, Long, Boolean or Float as that type and anything else as its text. */
    public void put(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        // A key stored as one type and read back through a getter of another type throws
        // ClassCastException, so readers must use the type chosen here.
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            // Passing a null value to putString removes the key.
            e.putString(key, value == null ? null : value.toString());
        }
        e.apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** Keeps the outcome of the last order: its id, pay channel and "true"/"false". */
    public void saveOrderResult(String orderId, String payChannel, boolean success) {
        prefs.edit().putString("last_order_id", orderId).putString("last_order_channel", payChannel)
                .putString("last_order_success", String.valueOf(success)).apply();
    }

    /** The last order kept by saveOrderResult. */
    public LastOrderStatus getOrderResult() {
        // The flag maps to "1" only when the stored text is exactly true, and to "0" otherwise,
        // including when no order was ever saved; a missing id or channel comes back as an empty
        // string.
        return new LastOrderStatus(getString("last_order_id"), getString("last_order_channel"),
                "true".equals(getString("last_order_success")) ? "1" : "0");
    }
}
