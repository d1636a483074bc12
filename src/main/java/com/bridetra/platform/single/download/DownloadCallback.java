/*
 * Declares the three download events, each keyed by game ID, that DownloadManager2 delivers.
 */
package com.bridetra.platform.single.download;

public interface DownloadCallback {
    void onProgress(String gameId, long progress);

    void onFinish(String gameId);

    void onPause(String gameId);
}
