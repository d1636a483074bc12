/*
 * A process-wide singleton that keeps an in-memory counter per action name and logs the new count
 * on each call.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * Counts the screens' user actions by name for the app's lifetime and logs each one.
 */
public class ActionTracker {

    private static ActionTracker instance;
    private final java.util.Map<String, Integer> counts = new java.util.HashMap<String, Integer>();

    /**
     * The context is not used; synchronized keeps concurrent first calls to a single instance.
     */
    public static synchronized ActionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActionTracker();
        }
        return instance;
    }

    public synchronized void track(String action) {
        Integer count = counts.get(action);
        // The first sighting stores 1; counts are never reset while the process lives.
        counts.put(action, count == null ? 1 : count + 1);
        Logger.info("BDPlatformAction", action + " " + counts.get(action));
    }
}
