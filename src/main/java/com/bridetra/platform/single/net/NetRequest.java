package com.bridetra.platform.single.net;

import android.os.Handler;

/**
 * One request waiting for RequestDispatcher: the reply, or the downloaded file when a save path
 * is set, goes back to the handler as a NetMessage whose request id is this object's hashCode.
 */
public class NetRequest {
    private String url;
    private String body;
    private int requestTag;
    private int timeout;
    private Handler handler;
    private String savePath;
    private volatile boolean cancelled;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
