package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * Page addresses opened in the SDK's web view get a scheme when they have none.
 */
public class UrlUtil {

    public static String buildUrl(Context context, String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }
}
