// Stand-in for the security SDK's network facts: the type of the active network, and the
// certificates the SDK found on its own TLS connections (it has made none here, so none).
package com.baidu.sofire.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;

public class HttpCetificateUtil {
    /** @return the ConnectivityManager type of the active network, -1 when there is none */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public static JSONArray getHttpCetificate(Context context) {
        return new JSONArray();
    }
}
