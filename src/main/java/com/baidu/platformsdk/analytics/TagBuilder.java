/*
 * Holds a fixed id and a success flag that can also be unset; its toString is the text TagRecorder
 * logs.
 */
package com.baidu.platformsdk.analytics;

/**
 * One screen tag: its id and, for results, whether the step succeeded.
 */
public class TagBuilder {

    final int id;
    /**
     * Stays null until setSuccess runs, so a plain tag is told apart from a result.
     */
    Boolean success;

    private TagBuilder(int id) {
        this.id = id;
    }

    public static TagBuilder create(int id) {
        return new TagBuilder(id);
    }

    public TagBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        // For example, id 12 gives "12", then "12:1" after setSuccess(true) or "12:0" after
        // setSuccess(false).
        return success == null ? String.valueOf(id) : id + (success ? ":1" : ":0");
    }
}
