/*
 * Thin wrappers that pass the tag and message to android.util.Log at debug, error and info levels.
 */
package com.dalnovik.policy;

import android.content.Context;
import android.util.Log;

public class MSDKPolicyLog {
    public static void d(Context context, String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(Context context, String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(Context context, String tag, String msg) {
        Log.i(tag, msg);
    }
}
