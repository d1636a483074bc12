/*
 * Singleton that keeps one listener and forwards each report to it on the main thread. start
 * replaces any earlier listener, and a report made while none is set is dropped.
 */
package com.bridetra.platform.single.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * Passes the anti-addiction service's findings (time played, kind of notice to show) to the
 * listener started at init, on the main thread.
 */
public class AddictionReporter {
    private static AddictionReporter instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ProgressListener listener;

    public static synchronized AddictionReporter getInstance() {
        if (instance == null) {
            instance = new AddictionReporter();
        }
        return instance;
    }

    public synchronized void start(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is copied under the lock and posted outside it, so the callback never runs
     * while holding this object's monitor, and a later start cannot change who gets this report.
     * Even a call made on the main thread is deferred.
     */
    public void report(final int usedTime, final int noticeType) {
        final ProgressListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onProgress(usedTime, noticeType);
                }
            });
        }
    }
}
