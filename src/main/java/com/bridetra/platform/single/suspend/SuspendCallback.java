/*
 * Passed through downloadGame into GameDownloadHelper as a one-method listener.
 */
package com.bridetra.platform.single.suspend;

/**
 * Told when a download started from the float window or a banner opens the download screen, so
 * the caller can close what it showed.
 */
public interface SuspendCallback {
    void onStartDownloadActivity();
}
