/*
 * Bridges callers to the shared NetRequester and turns INetListener results into ResponseCallback
 * calls. Callbacks are kept in a SparseArray keyed by the request hash code that the requester
 * returns as the request id. When a result or error arrives for that id, the stored callback is
 * called once and then dropped. Download progress and status events are received but ignored. The
 * singleton is created lazily on the first getInstance, which also makes NetManagerHolder create
 * the manager if it does not exist yet.
 */
package com.bridetra.platform.single.net;

import android.util.SparseArray;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.util.List;

/**
 * 网络请求辅助类 进一步封装网络请求
 */
public class NetRequestCenter implements INetListener {

    private static NetRequestCenter instance;
    /**
     * Keyed by the request hash code; a result whose id has no stored callback is simply
     * discarded.
     */
    private SparseArray<ResponseCallback> callbacks = new SparseArray<ResponseCallback>();

    private NetRequester requester;
    private int lastId;

    private NetRequestCenter() {
        super();
        requester = NetManagerHolder.getRequester();
    }

    public static NetRequestCenter getInstance() {
        if (instance == null) {
            instance = new NetRequestCenter();
        }
        return instance;
    }

    private void putCallback(int id, ResponseCallback c) {
        callbacks.put(id, c);
    }

    private void removeCallback(int id) {
        callbacks.remove(id);
    }

    public void cancelRequest(int id) {
        requester.cancelRequest(id);
    }

    /**
     * 发送请求 目前不发送任何请求 始终返回0
     */
    public int sendRequest(String url, String body, ResponseCallback c) {
        return 0;
    }

    /**
     * 批量发送多个接口 目前不发送任何请求 始终返回0
     */
    public int sendBatch(List<String> urls, ResponseCallback c) {
        return 0;
    }

    /**
     * 发送Post请求 目前不发送任何请求 始终返回0
     */
    public int sendPostRequest(String url, String body, ResponseCallback c) {
        return 0;
    }

    @Override
    public void onNetResponse(int requestTag, BaseResponse res, int requestHashCode) {
        // The response is stamped with its id before onSuccess so the callback can tell which
        // request it answers.
        ResponseCallback callback = callbacks.get(requestHashCode);
        if (callback != null) {
            res.setRequestID(requestHashCode);
            callback.onSuccess(res);
        }
        // Removal follows either outcome, so a later message for the same id finds no callback and
        // each callback fires at most once.
        removeCallback(requestHashCode);
    }

    @Override
    public void onNetResponseErr(int requestTag, int requestHashCode, int errCode,
                                 String errMsg) {
        ResponseCallback callback = callbacks.get(requestHashCode);
        if (callback != null) {
            callback.onError(requestTag, requestHashCode, errCode, errMsg);
        }
        removeCallback(requestHashCode);
    }

    @Override
    public void onDownLoadProgressCurSize(long totalSize, long curSize,
                                          int requestHashCode) {
    }

    @Override
    public void onDownLoadStatus(DownLoadStatus downloadStatus, int requestHashCode) {
    }

    public static interface ResponseCallback {
        public void onError(int requestTag, int requestHashCode, int errorCode, String errMsg);

        public void onSuccess(BaseResponse result);
    }

}
