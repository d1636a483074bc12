/*
 * Callbacks a caller supplies for a request: replies arrive as onNetResponse or onNetResponseErr,
 * and downloads arrive as progress and status calls. Each call carries the request id, so one
 * listener can tell several requests apart.
 */
package com.bridetra.platform.single.net;

import com.bridetra.platform.single.net.response.BaseResponse;

/**
 * Receives the outcome of a request sent through NetRequester, on the thread of the requester's
 * handler. requestId is the id sendRequest returned.
 */
public interface INetListener {

    enum DownLoadStatus {
        EDlsDownLoadErr, EDlsDownLoadComplete
    }

    /** The reply parsed into the class for its tag, with errorcode 0. */
    void onNetResponse(int requestTag, BaseResponse response, int requestId);

    /** A reply with another errorcode, or a local failure (see NetMessage's codes). */
    void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorMsg);

    void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId);

    void onDownLoadStatus(DownLoadStatus status, int requestId);
}
