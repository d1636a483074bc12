/*
 * Reads the current process's importance via getMyMemoryState; only IMPORTANCE_FOREGROUND counts,
 * so a merely visible process answers false.
 */
package com.bridetra.platform.single.core;

import android.app.ActivityManager;

/**
 * Whether this app's process is the one the user sees.
 */
public class ForegroundChecker {
    public static boolean isInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
