/*
 * String checks for typed account names: trimming with null mapped to empty, a loose mail-address
 * pattern, and a web mail address built from the part after '@'.
 */
package com.baidu.platformsdk.utils;

import android.text.TextUtils;

/**
 * Typed account names: trimmed, mail addresses recognised, and a mail address's web login page.
 */
public class InputTextUtil {

    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    public static boolean isEmail(String text) {
        // Needs exactly one '@', no whitespace, and a dot after the '@' with text on both sides of
        // it.
        return text != null && text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** a@example.com -> http://mail.example.com; null when the text is no mail address. */
    public static String getMailLoginUrl(String mail) {
        if (TextUtils.isEmpty(mail) || !isEmail(mail)) {
            return null;
        }
        // isEmail guarantees a single '@', so the domain is everything after it.
        return "http://mail." + mail.substring(mail.indexOf('@') + 1);
    }
}
