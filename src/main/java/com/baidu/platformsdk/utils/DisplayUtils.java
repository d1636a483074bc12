/*
 * Scales dp by the screen density and rounds: 10 dp at density 1.5 gives (int) 15.5 = 15.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * Density-independent pixels to pixels.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
