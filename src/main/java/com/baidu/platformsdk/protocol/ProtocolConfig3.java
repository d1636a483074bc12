/*
 * A read-only wrapper around the JSON object given at construction: getValue looks up one key
 * through JsonUtils.getString, and toJson returns that same object.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;

import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * The server's basic config (act 23): named string values such as the password and register
 * page addresses. AccountConfigProvider caches it as JSON.
 */
public class ProtocolConfig3 {

    private final JSONObject json;

    public ProtocolConfig3(JSONObject json) {
        this.json = json;
    }

    /** A reply without any value fails with the field name "BasicConfig". */
    public static ProtocolResult<Boolean, String> validateRequired(Context context, JSONObject json) {
        // Both null and an empty object fail; any object with at least one key passes, whatever
        // its values are.
        if (json == null || json.length() == 0) {
            return new ProtocolResult<Boolean, String>(Boolean.FALSE, "BasicConfig");
        }
        // On success the second value is null; it only ever names the missing field.
        return new ProtocolResult<Boolean, String>(Boolean.TRUE, null);
    }

    public String getValue(String key) {
        return JsonUtils.getString(json, key);
    }

    public JSONObject toJson() {
        return json;
    }
}
