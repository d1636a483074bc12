/*
 * A process-wide singleton keeps per-event counts in memory, which are lost when the process ends.
 * It logs each event with the channel and version stored by init, so events tracked before init
 * log empty values.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's event log for its analytics: each event is logged with the channel and SDK version
 * given at init, and counted for the process.
 */
public class EventTracker {
    private static EventTracker instance;
    private final Logger logger = Logger.getLogger("EventTracker");
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private String channel = "";
    private String version = "";

    /**
     * The context is not used; every call returns the same instance.
     */
    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public synchronized void init(String channel, String appKey, String version) {
        this.channel = channel;
        this.version = version;
        logger.info("init channel=" + channel + " version=" + version);
    }

    public synchronized void track(String event) {
        Integer n = counts.get(event);
        // The first event of a given name counts 1, the next 2, and so on.
        counts.put(event, n == null ? 1 : n + 1);
        logger.info("event " + event + " #" + counts.get(event) + " channel=" + channel + " version=" + version);
    }
}
