/*
 * Opens the system package installer on a downloaded APK, building the file's URI in the form the
 * running Android version requires.
 */
package com.bridetra.sdk.download.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class PackageUtil {
    /**
     * A content URI from the app's file provider on Android 7 and later, where a file URI may not
     * leave the app; the intent is given read permission on it. A file URI before that.
     */
    public static Uri getUriFromFile(File file, Intent intent, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the app's package name plus .download.fileprovider; it must match a
            // provider declared in the manifest, or getUriForFile throws.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".download.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** Opens the system installer on the APK at path. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may be an application context, which is what
        // DownloadWapper passes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getUriFromFile(new File(path), intent, context), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
