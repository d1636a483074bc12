/*
 * Declares a callback that receives one boolean result value.
 */
package com.baidu.platformsdk.callback;

public interface BooleanCallback {
	
	public void onResult(boolean result);
}
