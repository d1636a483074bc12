/*
 * Treats a file as an APK when the package manager can parse it; a null result and any thrown
 * exception both give false.
 */
package com.bridetra.platform.single.gameplus.utils;

import android.content.Context;

public class ApkUtil {
    /** Whether the file at path is an APK the package manager can read. */
    public static boolean checkApk(String path, Context context) {
        try {
            return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
