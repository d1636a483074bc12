/*
 * Single-method hook that receives a context and the server's description of the invalid state.
 */
package com.baidu.platformsdk;

import android.content.Context;

/**
 * Told when the server reports the session or the access token invalid.
 */
public interface LoginStateInvalidListener {
    void onLoginStateInvalid(Context context, String resultDesc);
}
