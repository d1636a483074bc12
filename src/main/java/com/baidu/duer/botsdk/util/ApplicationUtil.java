/*
 * Looks up the display label of the app that owns the given context.
 */
package com.baidu.duer.botsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ApplicationUtil {

    public static String getAppName(Context context) {
        Log.i("botsdk-appliacationutil" ,"try to get appName from package:" + context.getPackageName());
        String applicationName = null;
        // Any failure, such as the package lookup throwing, is printed and swallowed, so the
        // caller gets null. Null is also returned when the label itself is null.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            CharSequence text = packageManager.getApplicationLabel(packageInfo.applicationInfo);
            if (text != null) {
                applicationName = text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationName;
    }
}
