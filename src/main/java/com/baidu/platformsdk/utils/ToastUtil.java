/*
 * Shows a short toast from text or from a string resource. It does nothing for a null context,
 * null text or resource id 0.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts on the screens.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        // 0 is never a valid resource id, so it is skipped instead of being looked up.
        if (context != null && resId != 0) {
            show(context, context.getString(resId));
        }
    }
}
