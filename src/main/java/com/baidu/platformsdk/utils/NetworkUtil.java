/*
 * Connectivity and SIM checks. One asks ConnectivityManager whether its active network is
 * connected; the other asks whether TelephonyManager reports the SIM as ready.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Whether a network is up and whether the SIM can send an SMS.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No manager or no active network counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean canSendSms(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY passes; an absent, locked or unknown SIM does not.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
