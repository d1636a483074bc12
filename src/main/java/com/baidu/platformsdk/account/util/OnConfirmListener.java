/*
 * Callback invoked after the confirm button has dismissed the account-forbidden dialog.
 */
package com.baidu.platformsdk.account.util;

public interface OnConfirmListener {
	public void onConfirm();
}
