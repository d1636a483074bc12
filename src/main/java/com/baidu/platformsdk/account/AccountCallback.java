/*
 * A single-method result callback; the code, message and data are passed through without being
 * interpreted here.
 */
package com.baidu.platformsdk.account;

/**
 * Callback carrying a result code, a message and optional data.
 */
public interface AccountCallback {
	void onCallback2(int code, String message, Object data);
}
