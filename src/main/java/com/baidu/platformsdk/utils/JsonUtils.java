/*
 * Null-tolerant readers for reply objects, where a null object or a missing key gives null. parse
 * turns raw bytes in the given charset into whatever JSON value the text starts with.
 */
package com.baidu.platformsdk.utils;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads reply fields: absent and JSON null give null, numbers are read as text.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        // JSONObject.NULL is a sentinel object, not Java null, so it is checked separately.
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public static Number getNumber(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            // Text such as '42' becomes a Long, while '4.2' or 'abc' gives null.
            return value == null ? null : Long.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Object parse(byte[] data, String charset) throws Exception {
        // nextValue reads only the first value, which may be a JSONObject, JSONArray, String,
        // Number, Boolean or JSONObject.NULL, so callers must check its type.
        return new JSONTokener(new String(data, charset)).nextValue();
    }
}
