/*
 * Lazily created singleton that starts and stops the anti-addiction service, always relaunching it
 * fresh: a running instance is stopped before startService is called again.
 */
package com.bridetra.platform.single.service;

import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Logger;

public class PreventAddicteController {

    private static volatile PreventAddicteController instance;

    private PreventAddicteController() {}

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads once the second null check passes inside the lock.
     */
    public static PreventAddicteController getInstance() {
        if (instance == null) {
            synchronized (PreventAddicteController.class) {
                if (instance == null) {
                    instance = new PreventAddicteController();
                }
            }
        }
        return instance;
    }

    public void start(Context activity) {
        boolean running = AppInfoUtil.isServiceRunning(activity, PreventAddicteService.class.getName());
        Logger.getLogger("dkplatform").error("xxxx服务：" + PreventAddicteService.class.getName() + "running:" + running);
        if (running) {
            stop(activity);
        }
        try {
            Logger.getLogger("dkplatform").debug("start fangchengi service");
            // The intent is built from the application context rather than the caller. Any
            // exception from startService is printed and swallowed, so start never throws to its
            // caller.
            activity.startService(new Intent(activity.getApplicationContext(),
                    PreventAddicteService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop(Context activity) {
        activity.stopService(new Intent(activity, PreventAddicteService.class));
        Logger.getLogger("dkplatform").debug("stop fangchengi service");
    }
}
