/*
 * Common base of every parsed reply: the JSON_* constants name the keys parsers read for the
 * shared fields, and subclasses add their own fields. Because the class is Serializable, any field
 * a subclass adds must also be serializable for the whole object to serialize.
 */
package com.bridetra.platform.single.net.response;

import java.io.Serializable;

/**
 * What every reply carries: its errorcode (0 is success), message, accept time and tag.
 */
public class BaseResponse implements Serializable {
    public static final String JSON_INT_ERRORCODE = "errorcode";
    public static final String JSON_STR_ERRORMSG = "errormsg";
    public static final String JSON_STR_ACCEPT_TIME = "accept_time";
    public static final String JSON_STR_TAG = "tag";

    /** A reply the parser has not marked successful counts as failed. */
    protected int mErrorCode = -1;
    protected String mErrorString;
    /**
     * Kept as the raw string taken from the reply; nothing in this class parses it.
     */
    protected String mAccepTime;
    protected int mTag;
    protected int mRequestId;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }

    public void setErrorString(String errorString) {
        mErrorString = errorString;
    }

    public void setAccepTime(String accepTime) {
        mAccepTime = accepTime;
    }

    public int getRequestTag() {
        return mTag;
    }

    public void setRequestTag(int tag) {
        mTag = tag;
    }

    public void setRequestID(int requestId) {
        mRequestId = requestId;
    }
}
