/*
 * Parses an intent JSON object into its name and an ordered list of slots, each slot holding a
 * name and a value read as strings.
 */
package com.baidu.duer.botsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The intent of the interaction.
 */
public class BotIntent {
    /**
     * 意图名称
     */
    public String name;
    /**
     * 意图包含的词槽
     */
    public final List<Slot> slots = new ArrayList<Slot>();

    BotIntent(JSONObject jsonObject) {
        // optString returns a default instead of throwing when name is absent, so construction
        // does not fail on a missing key.
        name = jsonObject.optString("name");
        try {
            // A missing or non-array slots entry leaves the list empty. If an element is not an
            // object, the JSONException is logged and parsing stops, keeping the slots added
            // before it.
            JSONArray slots = jsonObject.optJSONArray("slots");
            if (slots != null) {
                for (int i = 0; i < slots.length(); i++) {
                    this.slots.add(new Slot(slots.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    /**
     * Describes the slot of the interaction.
     */
    public static class Slot {
        /**
         * 词槽名
         */
        public String name;
        /**
         * 词槽值
         */
        public String value;

        Slot(JSONObject jsonObject) {
            name = jsonObject.optString("name");
            value = jsonObject.optString("value");
        }

        @Override
        public String toString() {
            return "Slot{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
