/*
 * Starts and stops BDPlatformService through an explicit intent carrying TICK_ACTION and the
 * keep-alive interval as the "time" extra. keepAliveInterval is public and static, and InitRequest
 * overwrites it from the server's KeepAliveTime. Because it is read each time an intent is built,
 * a start after that change carries the new value. isAppOnTop reports whether the top task's top
 * activity belongs to this package.
 */
package com.baidu.platformsdk.protocol;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.platformsdk.BDPlatformService;

import java.util.List;

public class ProtocolCleaner {

    private ProtocolCleaner() {
    }

    public final static String TICK_ACTION = "com.baidu.platformsdk.BDPlatformService.tick";

    /**
     * 30 * 60 * 1000 = 1,800,000 ms; the l suffix makes the result a long.
     */
    public static long keepAliveInterval = 30 * 60 * 1000l;// default interval is 30 mins.

    public static void start(Context context) {
        startService(context);
    }

    public static void stop(Context context) {
        stopService(context);
    }

    private static void stopService(Context context) {
        // The intent names the service class explicitly, and that is what identifies which service
        // to stop.
        context.stopService(buildTickIntent(context));
    }

    private static Intent buildTickIntent(Context context) {
        final Intent intent = new Intent();
        intent.setAction(TICK_ACTION);
        intent.putExtra("time", keepAliveInterval);
        intent.setClass(context, BDPlatformService.class);
        return intent;
    }

    public static void startService(Context context) {
        context.startService(buildTickIntent(context));
    }

    /**
     * if current app is foreground for user. context(act.this)
     */
    public static boolean isAppOnTop(Context context) {
        ActivityManager.RunningTaskInfo info = null;
        ActivityManager am = null;

        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, so the check looks only at what is on top.
        List<ActivityManager.RunningTaskInfo> taskinfo = am.getRunningTasks(1);
        if (taskinfo.isEmpty()) {
            return false;
        }
        info = taskinfo.get(0);

        boolean islive = false;
        ComponentName topActivity = info.topActivity;

        // Compares package names, so any activity of this app on top counts, not just the
        // caller's.
        if (context.getPackageName().equals(topActivity.getPackageName())) {
            islive = true;
        }
        return islive;
    }

}
