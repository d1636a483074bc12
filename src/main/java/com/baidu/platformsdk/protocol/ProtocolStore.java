/*
 * query reads the stored table on every call and falls back to the generic bdp_request_data_error
 * string. save compares the stored ErrorDescVer with the given version and, only when they differ,
 * sends a ConfigRequest whose reply replaces the file. Reads and writes go through JsonFileHelper
 * under the name bdp_error_desc.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.JsonFileHelper;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * The error-description table: ErrorDescList (code -> text) of the last ConfigRequest, kept in a
 * private file with its ErrorDescVer. Init replies name the version; a new one refetches the table.
 */
class ProtocolStore extends JsonFileHelper {

    private static final String FILE = "bdp_error_desc";

    ProtocolResult<Integer, String> query(Context context, int code) {
        String desc = null;
        JSONObject stored = readJsonFromFile(context, FILE);
        if (stored != null && stored.optJSONObject("ErrorDescList") != null) {
            // Codes are keys in decimal text, so code -3 is looked up under "-3".
            desc = JsonUtils.getString(stored.optJSONObject("ErrorDescList"), String.valueOf(code));
        }
        // Covers a missing file, a missing list, and a missing or empty entry alike, so every code
        // gets some text.
        if (TextUtils.isEmpty(desc)) {
            desc = context.getString(ResourceHelper.getString(context, "bdp_request_data_error"));
        }
        return new ProtocolResult<Integer, String>(code, desc);
    }

    void save(final Context context, final String version) {
        JSONObject stored = readJsonFromFile(context, FILE);
        // Same version: the stored table is kept and no request is sent.
        if (stored != null && version.equals(stored.optString("ErrorDescVer"))) {
            return;
        }
        ProtocolClient.getInstance().send(ConfigRequest.newInstance(context), new ICallback<JSONObject>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, JSONObject list) {
                if (resultCode != 0 || list == null) {
                    // A failed fetch leaves the old file and its old version in place, so the next
                    // call with the new version tries again.
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    // The version is written together with the list, so it only counts as current
                    // once the table itself is stored.
                    json.put("ErrorDescVer", version);
                    json.put("ErrorDescList", list);
                    writeJsonToFile(context, json, FILE);
                } catch (Exception e) {
                    // A write failure is only printed, and the previous file, if any, stays in
                    // use.
                    e.printStackTrace();
                }
            }
        });
    }
}
