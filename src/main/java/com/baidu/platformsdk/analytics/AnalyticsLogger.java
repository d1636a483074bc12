/*
 * A stateless event sink: each call writes one info line under the tag BDPlatformEvent, with the
 * map rendered by its own toString.
 */
package com.baidu.platformsdk.analytics;

import com.baidu.platformsdk.utils.Logger;

import java.util.Map;

/**
 * Records a named event with its values in the SDK log.
 */
public class AnalyticsLogger {

    public static void log(String event, Map<String, String> values) {
        Logger.info("BDPlatformEvent", event + " " + values);
    }
}
