/*
 * Deletes every direct child of getCacheDir through FileDeleter.deletePath, leaving the cache
 * folder itself in place.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;

import com.baidu.platformsdk.account.util.FileDeleter;

import java.io.File;

/**
 * Clears the app's cache folder after each successful init.
 */
class LocalDataCleaner {

    void clear(Context context) {
        File[] files = context.getCacheDir().listFiles();
        // listFiles returns null on an I/O error or when the path is not a directory; then nothing
        // is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileDeleter.deletePath(file.getPath());
        }
    }
}
