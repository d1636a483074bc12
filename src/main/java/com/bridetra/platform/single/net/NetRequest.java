/*
 * Mutable holder for one request's settings, filled by setters before the request is handed to
 * RequestDispatcher.enqueue. It also has two static helpers the dispatcher uses to open a
 * connection and to drain a stream. A null save path makes the dispatcher POST the body and parse
 * the reply; any other value makes it stream the response into that file. The cancelled flag is
 * written from another thread, so it alone is volatile.
 */
package com.bridetra.platform.single.net;

import android.os.Handler;
import android.text.TextUtils;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
    /**
     * Set by cancel from any thread and read by the worker after each download chunk and before
     * each post; nothing here clears it once set.
     */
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

    /**
     * Opens a URL of the SDK, with its scheme, host and port replaced by the setting
     * DKSingleSDKSettings.SERVER_BASE_URL when that is set.
     */
    public static HttpURLConnection open(String url, int timeout) throws IOException {
        // getFile keeps the path and query, so with a base set, a request path such as /p/q?a=1 is
        // appended unchanged to the base and only scheme, host and port change.
        URL u = new URL(url);
        if (!TextUtils.isEmpty(DKSingleSDKSettings.SERVER_BASE_URL)) {
            u = new URL(DKSingleSDKSettings.SERVER_BASE_URL + u.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        // One value bounds both the connect and each read, in milliseconds; for HttpURLConnection
        // zero means no limit.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns -1 at end of stream; an IOException from read propagates
        // before close is reached.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
