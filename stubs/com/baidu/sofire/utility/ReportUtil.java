// Stand-in for the security SDK's reporting of face session steps to its server (not here): logs
// them.
package com.baidu.sofire.utility;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ReportUtil {
    public static void reportProcessKeyPoint(Context context, String faceId, int point, int status, JSONObject extra) {
        Log.i("sofire", "face " + faceId + " point " + point + " status " + status);
    }

    public static void reportProcessException(Context context, String faceId, int step, Throwable e) {
        Log.w("sofire", "face " + faceId + " failed at step " + step, e);
    }
}
