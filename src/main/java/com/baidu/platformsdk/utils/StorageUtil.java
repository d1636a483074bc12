package com.baidu.platformsdk.utils;

import android.os.Environment;

/**
 * Root of the shared storage.
 */
public class StorageUtil {

    /**
     * Returns the path of the primary external storage directory.
     */
    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
