// Stand-in for the security SDK's helpers (com.baidu.sofire.utility): logs a caught exception.
package com.baidu.sofire.utility;

import android.util.Log;

public class CommonMethods {
    public static void handleNuLException(Throwable e) {
        Log.w("sofire", e);
    }
}
