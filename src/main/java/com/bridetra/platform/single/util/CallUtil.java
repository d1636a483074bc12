/*
 * Opens the dialer with a tel: URI. NEW_TASK lets a context that is not an activity start it, and
 * if no dialer exists, the exception reaches the caller.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer on a number.
 */
public class CallUtil {
    public static void dial(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
