/*
 * Callback with one no-argument notice that some work has finished.
 */
package com.bridetra.platform.single.listener;

public interface CompletionListener {
    void onComplete();
}
