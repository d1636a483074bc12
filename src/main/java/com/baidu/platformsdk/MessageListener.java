/*
 * Single-method hook: a numeric code plus its data as a string.
 */
package com.baidu.platformsdk;

/**
 * Receives the messages that BDPlatformPassportContext.messageCallback passes on.
 */
public interface MessageListener {
    void onMessage(int code, String data);
}
