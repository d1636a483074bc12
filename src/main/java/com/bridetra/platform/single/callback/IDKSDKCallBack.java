/*
 * A single-method callback that receives a JSON string, which implementations parse themselves.
 */
package com.bridetra.platform.single.callback;

/**
 * Receives the SDK's answers to the game, each a JSON string such as {"function_code":5001}.
 */
public interface IDKSDKCallBack {
    void onResponse(String json);
}
