/*
 * Treats whitespace-only text as empty: null, "" and "  " all give true.
 */
package com.bridetra.platform.single.util;

import android.text.TextUtils;

/**
 * String checks of the download side.
 */
public class DKStringUtil {
    /** Null, "" or only blanks. */
    public static boolean isEmpty(String s) {
        return s == null || TextUtils.isEmpty(s.trim());
    }
}
