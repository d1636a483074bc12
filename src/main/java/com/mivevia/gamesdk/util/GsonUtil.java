/*
 * Converts string-to-string maps to and from JSON through one shared Gson instance.
 */
package com.mivevia.gamesdk.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The JSON form of the custom data maps sent through the cloud agent.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic Map<String, String> type, so fromJson
     * builds a map of strings rather than guessing value types.
     */
    private static final Type STRING_MAP = new TypeToken<Map<String, String>>() {
    }.getType();

    public static String toJson(Map<String, String> map) {
        return GSON.toJson(map);
    }

    public static Map<String, String> fromJsonToMap(String json) {
        return GSON.fromJson(json, STRING_MAP);
    }
}
