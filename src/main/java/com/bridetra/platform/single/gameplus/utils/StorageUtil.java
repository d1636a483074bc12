/*
 * Reports usable bytes on the external storage root, as File.getUsableSpace measures them for this
 * app.
 */
package com.bridetra.platform.single.gameplus.utils;

import android.os.Environment;

public class StorageUtil {
    /** Bytes free for the app on the external storage. */
    public static long getAvailableSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
