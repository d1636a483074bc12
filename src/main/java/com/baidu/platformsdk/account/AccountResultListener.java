package com.baidu.platformsdk.account;

/**
 * Callback carrying a result code, a message and optional data.
 */
public interface AccountResultListener {
	void onResult(int code, String message, Object data);
}
