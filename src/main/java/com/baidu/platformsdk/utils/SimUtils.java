package com.baidu.platformsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's phone number, or null where the app may not read it.
 */
public class SimUtils {

    /**
     * Asks TelephonyManager for the line-1 number. It returns null when there is no telephony
     * service or when the permission check throws SecurityException.
     */
    public static String getSimNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
