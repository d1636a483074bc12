/*
 * Runs on the calling thread: prepare, then run; any Exception becomes onError with code -1 and
 * its toString, and release runs in finally even if onError itself throws.
 */
package com.baidu.platformsdk.facade;

import android.content.Context;

/**
 * Runs a BaseTask at once; an exception from it goes to the task's onError with code -1.
 */
public class TaskExecutor implements LoginTask {

    private final Context context;
    private final BaseTask task;

    public TaskExecutor(Context context, BaseTask task) {
        this.context = context.getApplicationContext();
        this.task = task;
    }

    public void start() {
        try {
            task.onPrepare(context);
            task.onRun(context);
        } catch (Exception e) {
            task.onError(context, -1, e.toString());
        } finally {
            // Reached on every path, so a task can free its resources here whether run succeeded
            // or failed.
            task.release();
        }
    }
}
