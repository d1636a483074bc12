/*
 * Holds tags in a static list until retryTag sets the ready flag, and after that logs each tag at
 * once. Both methods synchronize on the class, so a tag that arrives during the switch is either
 * buffered before the flush or logged directly, never dropped.
 */
package com.baidu.platformsdk.analytics;

import android.content.Context;

import com.baidu.platformsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Records screen tags in the SDK log. Tags recorded before the first successful init wait and are
 * written when init succeeds (retryTag).
 */
public class TagRecorder {

    private static final List<TagBuilder> PENDING = new ArrayList<TagBuilder>();
    private static boolean ready;

    public static synchronized void onTag(Context context, TagBuilder tag) {
        if (ready) {
            Logger.info("BDPlatformTag", tag.toString());
        } else {
            PENDING.add(tag);
        }
    }

    /**
     * A second call only re-sets the flag: PENDING is already empty, and onTag has been logging
     * new tags directly since the first call.
     */
    public static synchronized void retryTag(Context context) {
        ready = true;
        for (TagBuilder tag : PENDING) {
            Logger.info("BDPlatformTag", tag.toString());
        }
        PENDING.clear();
    }
}
