/*
 * Hand-over object from a caller to AssistActivity: the activity to open and where its result
 * goes.
 */
package com.baidu.platformsdk;

import android.app.Activity;

/**
 * What AssistActivity opens, and the callback that gets the opened activity's result.
 */
public class ActivityInvoker {
    /**
     * Both fields are package-private and final; AssistActivity reads them.
     */
    final ICallback<Object> callback;
    final Class<? extends Activity> target;

    public ActivityInvoker(ICallback<Object> callback, Class<? extends Activity> target) {
        this.callback = callback;
        this.target = target;
    }
}
