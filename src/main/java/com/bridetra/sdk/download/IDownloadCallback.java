package com.bridetra.sdk.download;

/**
 * Handed to DownloadWapper.startDownLoad with a download. The SDK reports a download's progress
 * through the Aria scheduler listeners (DownloadManager.registerListener), so this declares nothing.
 */
public interface IDownloadCallback {
}
