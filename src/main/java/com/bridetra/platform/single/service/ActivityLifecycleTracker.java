/*
 * Watches every activity of the application to decide when the app is in the foreground, and ties
 * the anti-addiction service to that state. Each start may launch the service through the
 * controller when the service is not running. Each stop halts the service once no activity is left
 * between its start and stop.
 */
package com.bridetra.platform.single.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Logger;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Both counts only grow; their difference is the number of activities currently between
     * onActivityStarted and onActivityStopped.
     */
    private int startedCount = 0;
    private int stoppedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        logLifecycle(activity, "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        logLifecycle(activity, "onActivityStarted");
        // Checked first so that moving between the app's own activities leaves a running service
        // alone, because the controller's start stops and relaunches a running service.
        if (!AppInfoUtil.isServiceRunning(activity, PreventAddicteService.class.getName())) {
            PreventAddicteController.getInstance().start(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        logLifecycle(activity, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {

        logLifecycle(activity, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        logLifecycle(activity, "onActivityStopped");
        // The stop count was raised just above, so stopping the last visible activity makes the
        // two counts equal and stops the service.
        if (!isAppForeground()) {
            PreventAddicteController.getInstance().stop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        logLifecycle(activity, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        logLifecycle(activity, "onActivityDestroyed");
    }

    /**
     * Example trace: A starts (1,0), B starts (2,0), A stops (2,1) gives true; B then stops (2,2)
     * and gives false.
     */
    public boolean isAppForeground() {
        Logger.getLogger("dkplatform").debug("程序在前台吗？" + (startedCount > stoppedCount));
        return startedCount > stoppedCount;
    }

    private void logLifecycle(Activity activity, String eventName) {
    }

}
