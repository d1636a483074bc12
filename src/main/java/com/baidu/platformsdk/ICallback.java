/*
 * One generic callback for every asynchronous result; calls without data use Void and pass null.
 */
package com.baidu.platformsdk;

/**
 * Result of an SDK call: a result code (0 = success), its description and the call's data.
 */
public interface ICallback<T> {
    void onCallback(int resultCode, String resultDesc, T extraData);
}
