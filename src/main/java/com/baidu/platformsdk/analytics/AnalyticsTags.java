/*
 * Builds a new TagBuilder on every call; nothing is cached per id.
 */
package com.baidu.platformsdk.analytics;

/**
 * Tags by id, as the screens record them.
 */
public class AnalyticsTags {

    public static TagBuilder getTag(int id) {
        return TagBuilder.create(id);
    }
}
