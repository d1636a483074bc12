/*
 * Callback for a start, progress and finish sequence, where start and finish receive a
 * ProgressListener.
 */
package com.bridetra.platform.single.listener;

public interface StatusListener {
    void onStart(ProgressListener progressListener);
    void onProgress(int i, int i2);
    void onFinish(ProgressListener progressListener);
}
