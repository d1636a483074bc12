/*
 * Declares a single no-argument, void callback method named onDismiss.
 */
package com.baidu.platformsdk.callback;

public interface ActionCallback {
	
	public void onDismiss();
}
