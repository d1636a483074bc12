/*
 * Carries one event for one request from a worker thread to the handler. The type and request id
 * are fixed at construction, and the package-private methods error, response and progress set only
 * the fields that type needs. Each returns this, so a message is built in one chained expression.
 * Fields left unset keep their defaults: null response and text, zero code and sizes.
 */
package com.bridetra.platform.single.net;

import com.bridetra.platform.single.net.response.BaseResponse;

/**
 * What RequestDispatcher hands back to the requester's handler for one request.
 */
public final class NetMessage {
    /** Local code: the server could not be reached or answered with an HTTP error. */
    public static final int ERROR_NETWORK = 2003;
    /** Local code: the reply could not be read. */
    public static final int ERROR_PARSE = 3000;

    public enum NetMessageType {
        NetSuccess, NetFailure, NetDownloadling, NetDownloadFailure, NetDownloadSuccess, NetCancel
    }

    private final NetMessageType type;
    private final int requestId;
    private BaseResponse response;
    private int errorCode;
    private String errorString;
    private long totalSize;
    private long currentSize;

    NetMessage(NetMessageType type, int requestId) {
        this.type = type;
        this.requestId = requestId;
    }

    /**
     * This is also applied to a NetSuccess message when the reply could not be parsed, so a
     * message of success type with a nonzero code must be treated as a failure.
     */
    NetMessage error(int code, String msg) {
        errorCode = code;
        errorString = msg;
        return this;
    }

    NetMessage response(BaseResponse res) {
        response = res;
        return this;
    }

    NetMessage progress(long total, long current) {
        totalSize = total;
        currentSize = current;
        return this;
    }

    public NetMessageType getType() {
        return type;
    }

    public int getRequestId() {
        return requestId;
    }

    public BaseResponse getResponse() {
        return response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }
}
