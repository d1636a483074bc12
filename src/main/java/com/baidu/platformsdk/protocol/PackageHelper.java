/*
 * Caches the package name after initialize; before that, getPackageName reads it from the given
 * context on every call.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;

/**
 * The channel id sent with every request when no game id is set: the app's package name.
 */
class PackageHelper {

    private String packageName;

    void initialize(Context context) {
        packageName = context.getPackageName();
    }

    String getPackageName(Context context) {
        return packageName != null ? packageName : context.getPackageName();
    }
}
