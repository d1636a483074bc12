/*
 * Pairs a Callable with an optional callback: execute queues this object on the shared pool, and
 * run does the work there, so the callback fires on a pool thread, not on the caller's.
 */
package com.baidu.platformsdk.facade;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.utils.ThreadPoolUtil;

import java.util.concurrent.Callable;

/**
 * Runs a Callable on the SDK's worker pool: its value is reported with code 0, an exception with -1.
 */
public class AsyncCall<T> implements Runnable {

    private final Callable<T> callable;
    private final ICallback<T> callback;

    public AsyncCall(Callable<T> callable, ICallback<T> callback) {
        this.callable = callable;
        this.callback = callback;
    }

    public void execute() {
        ThreadPoolUtil.getThreadPool().execute(this);
    }

    @Override
    public void run() {
        T result;
        try {
            result = callable.call();
        } catch (Exception e) {
            if (callback != null) {
                callback.onCallback(-1, e.toString(), null);
            }
            return;
        }
        // With a null callback the call still runs, but its result is dropped.
        if (callback != null) {
            callback.onCallback(0, "", result);
        }
    }
}
