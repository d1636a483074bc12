/*
 * Static helpers for prices, discount badges, input checks and writing text to a file. The price
 * math parses its text into BigDecimal, and each parse failure falls back to the input or to an
 * empty string instead of throwing.
 */
package com.bridetra.platform.single.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;

/**
 * String helpers of the pay side.
 */
public class StringUtils {

    public static boolean haveContent(String s) {
        // The literal text "null" also counts as having no content.
        return !TextUtils.isEmpty(s) && !"null".equals(s);
    }

    /** s, or "" for null. */
    public static String isValid(String s) {
        return s == null ? "" : s;
    }

    /** price times discount (e.g. "6.00" and "0.95" give "5.70"); price as given if either is no number. */
    public static String discoutPrice(String price, String discount) {
        try {
            // The product is rounded half-up to two places: "9.99" times "0.85" is 8.4915, which
            // becomes "8.49". A null or non-numeric input lands in the catch.
            return new BigDecimal(price).multiply(new BigDecimal(discount))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return price;
        }
    }

    /** The badge for a discount, e.g. "0.95" gives "9.5折". */
    public static String changeDiscontName(String discount) {
        try {
            // movePointRight(1) turns 0.85 into 8.5 and 0.9 into 9.0; stripTrailingZeros then cuts
            // 9.0 down to 9, so the badge reads 9折.
            return new BigDecimal(discount).movePointRight(1).stripTrailingZeros().toPlainString() + "折";
        } catch (Exception e) {
            return "";
        }
    }

    public static String transFormStringArray(String[] array) {
        return Arrays.toString(array);
    }

    /** Whether every character is a Chinese one. */
    public static boolean isAllChineseString(String s) {
        // Only characters from U+4E00 to U+9FA5 count, so Chinese punctuation or any digit makes
        // the result false. An empty string is also false, because + needs at least one character.
        return s != null && s.matches("[\\u4e00-\\u9fa5]+");
    }

    /** s cut or left-padded with '0' to exactly length characters. */
    public static String format(String s, int length) {
        StringBuilder b = new StringBuilder(isValid(s));
        // Padding example: "42" with length 5 becomes "00042", and a null string becomes all
        // zeros. Cutting example: "123456" with length 4 keeps its last four characters, "3456".
        while (b.length() < length) {
            b.insert(0, '0');
        }
        return b.substring(b.length() - length);
    }

    /**
     * True when the game's userdata cannot go with an order: more than 100 characters, or other
     * characters than letters, digits and "_-.|:".
     */
    public static boolean checkUserData(String userData) {
        // The {0,100} range accepts an empty string, so empty userdata passes; userData must not
        // be null.
        return !userData.matches("[A-Za-z0-9_\\-.|:]{0,100}");
    }

    /** Writes content to a file of that name in dir (the external storage when null). */
    public static void writeStringtoFile(String content, String fileName, File dir) {
        try {
            File folder = dir != null ? dir : Environment.getExternalStorageDirectory();
            FileOutputStream out = new FileOutputStream(new File(folder, fileName));
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the file was written.
            Logger.getLogger("StringUtils").warn("writeStringtoFile " + fileName + ": " + e);
        }
    }
}
