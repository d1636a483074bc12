/*
 * A template for TaskExecutor's lifecycle; subclasses fill the four steps and share one
 * application context.
 */
package com.baidu.platformsdk.facade;

import android.content.Context;

/**
 * A unit of work that TaskExecutor runs: prepare, run, and on a failure onError; release at the end.
 */
public abstract class BaseTask {

    protected final Context context;

    public BaseTask(Context context) {
        // Keeps the application context rather than the one passed in, so a task does not hold on
        // to an activity; context must not be null.
        this.context = context.getApplicationContext();
    }

    protected abstract void onPrepare(Context context);

    protected abstract void onRun(Context context);

    protected abstract void onError(Context context, int resultCode, String resultDesc);

    public abstract void release();
}
