/*
 * Static connectivity check used without an instance. The overload that takes a context first
 * refreshes the stored application context, while the no-argument check answers false until some
 * context has been stored.
 */
package com.bridetra.platform.single.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network. The checks that take no context use the
 * application context remembered from init or from the last check given one.
 */
public class NetworkState {
    private static Context appContext;

    public static void init(Context context) {
        // Storing the application context rather than the caller's context lets this static field
        // outlive that caller.
        appContext = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        init(context);
        return isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
