package com.baidu.platformsdk.listener;

/**
 * Listener that the game hands to ProtocolContext.setListener.
 */
public interface PlatformListener {
}
