package com.baidu.duer.botsdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the bot app that needs to be launched.
 */
public class BotIdentity {
    /**
     * the package name of the bot app.
     */
    public final String packageName;
    /**
     * the access token for the bot app.
     */
    public final String accessToken;

    BotIdentity(JSONObject jsonObject) {
        String jsonPackageName = null;
        try {
            // A missing packageName is logged and left null. A missing accessToken becomes the
            // empty string through optString.
            jsonPackageName = jsonObject.getString("packageName");
        } catch (JSONException e) {
            Log.e(e);
        }
        this.packageName = jsonPackageName;
        this.accessToken = jsonObject.optString("accessToken");
    }
}
