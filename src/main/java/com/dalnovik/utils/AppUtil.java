/*
 * Works from ActivityManager's list of running app processes. One method finds the calling
 * process's name by matching its pid. The other finishes an activity, kills every process whose
 * name equals the package name, and then exits the VM. Both use a helper that returns null rather
 * than an empty iterator.
 */
package com.dalnovik.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppUtil {

    /** 获取当前进程的名称 */
    public static String getCurrentProcessName(Context context) {
        Iterator<ActivityManager.RunningAppProcessInfo> runningAppProcessIterator = getRunningAppProcessIterator(context);
        if (runningAppProcessIterator != null) {
            while (runningAppProcessIterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo next = runningAppProcessIterator.next();
                // Matching is by pid against Process.myPid(). Null is returned when the list is
                // null, empty, or does not contain this pid.
                if (next.pid == android.os.Process.myPid()) {
                    return next.processName;
                }
            }
        }

        return null;
    }


    /** 终止当前 APP 的进程 */
    public static void exitGameProcess(Activity activity) {
        try {
            // Pids are collected first, then the activity is finished, and only then are the
            // processes killed.
            ArrayList<Integer> pids = new ArrayList<>();
            Iterator<ActivityManager.RunningAppProcessInfo> processIterator = getRunningAppProcessIterator(activity);

            if (processIterator != null) {
                String packageName = activity.getPackageName();
                while (processIterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo appProcess = processIterator.next();
                    // Only exact matches with the package name are collected; process names with a
                    // suffix after the package name do not match.
                    if (appProcess.processName.equals(packageName)) {
                        pids.add(appProcess.pid);
                    }
                }
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
            for (int id : pids) {
                // A pid of 0 is skipped and never passed to killProcess.
                if (id != 0) {
                    android.os.Process.killProcess(id);
                }
            }
            // System.exit ends the current process even if it was not in the list. Because the
            // catch below is empty, an exception thrown earlier leaves the method returning
            // normally with the process still alive.
            System.exit(0);
        } catch (Exception e) {
        }
    }



    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessIterator(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
        // Returning null for both a null and an empty list lets callers handle the two cases with
        // one null check.
        if (runningAppProcessInfoList != null && !runningAppProcessInfoList.isEmpty()) {
            return runningAppProcessInfoList.iterator();
        }
        return null;
    }
}
