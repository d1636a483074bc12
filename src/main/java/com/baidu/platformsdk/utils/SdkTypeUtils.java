/*
 * Reads integer values from the application's manifest meta-data and returns a default when the
 * bundle, the key or the package lookup is missing. getSdkType reads SDKType with -1 as that
 * default.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Integer meta-data of the app's manifest; SDKType is sent as a header when present.
 */
public class SdkTypeUtils {

    public static int getSdkType(Context context) {
        return readManifestInt(context, "SDKType", -1);
    }

    public static int readManifestInt(Context context, String key, int defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // Bundle.getInt also returns the default when the key holds a value that is not an
            // int, such as a string.
            return data == null ? defaultValue : data.getInt(key, defaultValue);
        } catch (Exception e) {
            // Any failure of the package lookup yields the default.
            return defaultValue;
        }
    }
}
