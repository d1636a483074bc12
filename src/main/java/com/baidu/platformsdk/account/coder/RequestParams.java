/*
 * Bundles a target address with a string payload for a request; instances come only from the
 * static factory because the constructor is private, and the setters let callers change either
 * value afterwards.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;

/**
 * Holds a URL and payload pair. create always uses ProtocolConfig.baseUrl, and the context
 * arguments are not stored.
 */
public class RequestParams {

    private String url;
    private String payload;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    private RequestParams(Context context, String url, ProtocolContext protocolContext,String payload) {
        this.url = url;
        this.payload = payload;
    }
    /**
     * Each call builds a new instance bound to the base address, not the login address the login
     * requests use.
     */
    public static RequestParams create(Context context, String payload) {
        return new RequestParams(context, ProtocolConfig.baseUrl, ProtocolContext.getInstance(),payload);
    }
}
