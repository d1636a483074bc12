/*
 * Thin wrappers over android.util.Log. The static i writes under the fixed BDGameSDK tag, while
 * each instance from getLogger writes debug, info, warn and error lines under the tag it was made
 * with.
 */
package com.bridetra.platform.single.util;

import android.util.Log;

/**
 * The SDK's log, one tag per logger.
 */
public class Logger {
    private static final String TAG = "BDGameSDK";
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        // Each call returns a new instance; nothing is cached.
        return new Logger(tag);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void warn(String msg) {
        Log.w(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }
}
