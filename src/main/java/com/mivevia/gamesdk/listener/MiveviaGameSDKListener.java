/*
 * Callback type that receives a map of string keys to string values.
 */
package com.mivevia.gamesdk.listener;

import java.util.Map;

/**
 * Receives the custom data that the user's client sends to the game.
 */
public interface MiveviaGameSDKListener {

    void onReceiveCustomData(Map<String, String> data);
}
