/*
 * Checks for an app by asking PackageManager for its package info; any exception, including a
 * missing package, means not installed.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

/**
 * Whether the apps some pay channels hand over to are installed.
 */
public class AppInstallChecker {
    public static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
