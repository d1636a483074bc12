/*
 * Thin wrapper over fastjson's static JSON calls; reading never throws, so every parse failure
 * reaches callers as null.
 */
package com.baidu.duer.bot.directive.payload;

import com.alibaba.fastjson.JSON;

/**
 * JSON for the messages the bot SDK exchanges with the bot master, on fastjson.
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * @return the object, or null when the text is empty or does not parse into the class
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        // Any exception, whether malformed text or a type mismatch, becomes null, so a failed
        // parse looks the same as a JSON null.
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the raw payload of a directive into its payload class; null when it does not parse.
     */
    public static <T> T rawToPayload(String payload, Class<T> clazz) {
        return toObject(payload, clazz);
    }
}
