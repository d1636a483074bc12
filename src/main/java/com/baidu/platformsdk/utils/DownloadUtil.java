/*
 * Opens the URL with an ACTION_VIEW intent in a new task, so whatever app handles the link carries
 * out the download.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a download link to the system's browser.
 */
public class DownloadUtil {

    public static void startDownload(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
