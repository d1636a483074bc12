/*
 * Resolves a resource id from its name through ResourceHelper, then returns the string or colour
 * value behind that id.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * String and colour values by resource name.
 */
public class ResUtil {

    public static String getString(Context context, String name) {
        return context.getString(ResourceHelper.getString(context, name));
    }

    public static int getColor(Context context, String name) {
        // Uses the single-argument getColor, which takes no theme.
        return context.getResources().getColor(ResourceHelper.getColor(context, name));
    }
}
