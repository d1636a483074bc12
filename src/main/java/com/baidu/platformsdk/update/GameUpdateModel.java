/*
 * Wraps the decoded body of an update reply so callers get the JSON object back exactly as
 * received.
 */
package com.baidu.platformsdk.update;

import org.json.JSONObject;

/**
 * The update reply as the server sent it.
 */
public class GameUpdateModel {

    private final JSONObject json;

    public GameUpdateModel(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }
}
