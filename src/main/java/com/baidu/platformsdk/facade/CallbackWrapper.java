/*
 * Bridges a BaseProtocol request into TaskExecutor: running hands the protocol to ProtocolClient
 * together with the UI-wrapped callback. An exception thrown before the send is queued reaches the
 * same callback with null data.
 */
package com.baidu.platformsdk.facade;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.protocol.BaseProtocol;
import com.baidu.platformsdk.protocol.ProtocolClient;

/**
 * The task that sends one request and hands its result to the callback on the main thread.
 */
public class CallbackWrapper<T> extends BaseTask {

    private final BaseProtocol<T> protocol;
    private final ICallback<T> callback;

    public CallbackWrapper(Context context, BaseProtocol<T> protocol, ICallback<T> callback) {
        super(context);
        this.protocol = protocol;
        // Wrapped once and stored that way, so both the network result and onError reach the
        // callback through UICallback.
        this.callback = UICallback.wrap(callback);
    }

    public static <T> CallbackWrapper<T> create(Context context, BaseProtocol<T> protocol, ICallback<T> callback) {
        return new CallbackWrapper<T>(context, protocol, callback);
    }

    @Override
    protected void onPrepare(Context context) {
    }

    @Override
    protected void onRun(Context context) {
        // Returns as soon as the request is queued; the result arrives later from the worker pool,
        // not from this call.
        ProtocolClient.getInstance().send(protocol, callback);
    }

    @Override
    protected void onError(Context context, int resultCode, String resultDesc) {
        // Skipped when no callback is stored, so a missing callback only drops the error.
        if (callback != null) {
            callback.onCallback(resultCode, resultDesc, null);
        }
    }

    @Override
    public void release() {
    }
}
