/*
 * Decorator around ICallback that re-posts every result onto the main looper through one shared
 * handler.
 */
package com.baidu.platformsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a callback's result on to the main thread.
 */
public class UICallback<T> implements ICallback<T> {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final ICallback<T> callback;

    private UICallback(ICallback<T> callback) {
        this.callback = callback;
    }

    public static <T> ICallback<T> wrap(ICallback<T> callback) {
        // A null callback stays null, so callers keep their own null check.
        return callback == null ? null : new UICallback<T>(callback);
    }

    @Override
    public void onCallback(final int resultCode, final String resultDesc, final T extraData) {
        // Posted even when already on the main thread, so the callback always runs on a later loop
        // turn.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(resultCode, resultDesc, extraData);
            }
        });
    }
}
