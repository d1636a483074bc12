/*
 * Keeps one process-wide timer that posts an empty message 0 to the CrossRecommendHelper's handler
 * one second after start. start and stop are synchronized on the one instance. Each start cancels
 * the timer before it, so only the latest start's message can still be pending.
 */
package com.bridetra.platform.single.util;

import android.app.Activity;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.pojos.CrossRecommendHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks CrossRecommendHelper, a second after each start, to look again for the recommend data
 * the init requested, so the ads can show once it has come.
 */
public class InitTimer {
    private static InitTimer instance;
    private Timer timer;

    public static synchronized InitTimer getInstance() {
        if (instance == null) {
            instance = new InitTimer();
        }
        return instance;
    }

    public synchronized void start(final Activity activity, final IDKSDKCallBack callback, final boolean adsEnabled) {
        // Cancelling first means a quick second start does not leave the earlier task to fire as
        // well.
        stop();
        // Got here, on the caller's (main) thread, so that the helper's handler is made on a looper.
        final CrossRecommendHelper helper = CrossRecommendHelper.getInstance(activity, callback, adsEnabled);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread; sending the message to the handler moves
                // the work onto the thread whose looper the handler was made on.
                helper.getHandler().sendEmptyMessage(0);
            }
        }, 1000);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
