/*
 * Reads the app's own PackageInfo on every call and returns its version name or code, falling back
 * to an empty string or 0 when the lookup fails.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's version name and code, sent with init.
 */
public class AppVersion {

    public static String getVersionName(Context context) {
        PackageInfo info = getInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only; any exception, such as a missing
            // package, becomes null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
