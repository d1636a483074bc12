/*
 * Helpers for account names: a regex test for eleven digits starting with 1, masking of that
 * number's middle four digits, detection and URL-decoding of percent-escaped names, and a dial
 * intent for a number.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLDecoder;

/**
 * Account names: phone numbers (11 digits from 1) are shown masked; names that arrive
 * percent-escaped are shown decoded.
 */
public class AccountNameUtils {

    public static boolean isPhone(String name) {
        return name != null && name.matches("1\\d{10}");
    }

    /** 13812345678 -> 138****5678. */
    public static String mask(String phone) {
        // Keeps characters 0 to 2 and 7 onward; text shorter than 7 characters throws, so check
        // isPhone first.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static boolean isMaskedName(String name) {
        return name != null && name.matches(".*%[0-9A-Fa-f]{2}.*");
    }

    public static String unmaskName(String name) {
        try {
            // Any decode failure, such as a '%' not followed by two hex digits, returns the name
            // unchanged.
            return URLDecoder.decode(name, "utf-8");
        } catch (Exception e) {
            return name;
        }
    }

    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK lets a context that is not an activity start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
