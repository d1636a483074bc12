/*
 * Receives an account operation's outcome as a result code, a description and result data.
 */
package com.baidu.platformsdk.account;

public interface AccountResultCallback {
    public void onResult(int resultCode, String resultDesc, Object resultData);
}
