/*
 * Thin wrappers over android.util.Log at four levels, each passing a null message on as the text
 * 'null' through String.valueOf.
 */
package com.baidu.platformsdk.utils;

import android.util.Log;

/**
 * The SDK's log lines.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(Class<?> cls, String msg) {
        // Tags the line with the class's simple name.
        debug(cls.getSimpleName(), msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
