/*
 * Adapts BaseTask to a success and failure pair: preparing does nothing, running just calls
 * onSuccess, and errors reported by the executor go to onFailure. There is no result value;
 * success means only that onSuccess was called.
 */
package com.baidu.platformsdk.facade;

import android.content.Context;

/**
 * A task whose run reports success (onSuccess) and whose error reports onFailure; started by
 * PassportApi.startTask.
 */
public abstract class AccountCallback<T> extends BaseTask {

    public AccountCallback(Context context) {
        super(context);
    }

    protected abstract void onSuccess(Context context);

    protected abstract void onFailure(Context context, int resultCode, String resultDesc);

    @Override
    protected void onPrepare(Context context) {
    }

    @Override
    protected void onRun(Context context) {
        // If onSuccess throws an Exception, TaskExecutor catches it and routes it to onFailure
        // with code -1.
        onSuccess(context);
    }

    @Override
    protected void onError(Context context, int resultCode, String resultDesc) {
        onFailure(context, resultCode, resultDesc);
    }

    @Override
    public void release() {
    }
}
