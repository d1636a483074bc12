/*
 * Part of the stand-in for the single SDK's backend (see BackendStandIn): the statistics server.
 * statistics (tag 700, at the app's statistics address) adds the time played and the event
 * counts each request brings to what it has received.
 */
package com.bridetra.platform.single.backend;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsEndpoints implements BackendStandIn.Area {
    /** The time played (ms) received so far, from all requests. */
    public long playedMs;
    /** The events received so far ("event|label|value" -> count). */
    public final Map<String, Integer> events = new HashMap<String, Integer>();

    @Override
    public void register(BackendStandIn server) {
        server.handle("statistics", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                playedMs += request.getLong("played");
                JSONObject sent = request.getJSONObject("events");
                for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Integer had = events.get(key);
                    events.put(key, (had == null ? 0 : had) + sent.getInt(key));
                }
                return new JSONObject();
            }
        });
    }
}
