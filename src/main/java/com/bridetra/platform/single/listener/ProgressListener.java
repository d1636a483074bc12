/*
 * Callback that takes progress reports as a pair of int arguments.
 */
package com.bridetra.platform.single.listener;

public interface ProgressListener {
    void onProgress(int i, int i2);
}
