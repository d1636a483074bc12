/*
 * Keeps every in-flight request in one of two maps, plain requests (also used for file downloads)
 * and POST requests, each mapped to the listener that should hear its outcome. Send methods build
 * the request, encrypt a non-empty body with the shared AesCipher, register it, hand it to
 * RequestDispatcher and return its hashCode as the request id. Results come back as NetMessage
 * objects through a single Handler. The handler finds the entry whose key hash matches the
 * message's id, calls the listener, and drops the entry once the request reaches a final state;
 * progress messages leave it in place.
 */
package com.bridetra.platform.single.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bridetra.platform.single.crypto.AesCipher;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.util.Logger;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * 网络管理者 维护所有等待中的请求
 */
public class NetRequestManager implements NetRequester {
    private Logger logger = Logger.getLogger(NetRequestManager.class.getName());

    // 等待的请求
    private HashMap<NetRequest, INetListener> pendingRequests = new HashMap<NetRequest, INetListener>(
            10);
    /**
     * Holds only requests created by sendPostRequest; every dispatch method checks pendingRequests
     * first and falls back to this map, so an id matching both is served from the plain map.
     */
    private HashMap<PostRequest, INetListener> pendingPostRequests = new HashMap<PostRequest, INetListener>(
            10);

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it binds to
     * the Looper of the thread that constructs this manager; that thread must have a Looper, and
     * every listener callback below runs on it.
     */
    private volatile Handler responseHandler = new ResponseHandler();

    NetRequestManager() {
    }

    @Override
    public int sendRequest(String url, int requestTag, String requestBody,
                           INetListener listener) {
        logger.debug("requestTag = " + requestTag + "  requestBody == "
                + requestBody);
        NetRequest nreq = new NetRequest();

        nreq.setUrl(url);
        // TextUtils.isEmpty treats null and "" alike, so either is sent as an unencrypted empty
        // body; anything else is encrypted with the primary key.
        if (TextUtils.isEmpty(requestBody)) {
            nreq.setBody("");
        } else {
            AesCipher cipher = AesCipher.getInstance();
            // The cipher is a shared instance whose key choice persists between calls, so the key
            // must be selected immediately before encrypt; sendPostRequest switches the same
            // instance to its secondary key.
            cipher.usePrimaryKey();
            nreq.setBody(cipher.encrypt(requestBody));
        }
        nreq.setRequestTag(requestTag);
        nreq.setTimeout(10000);
        // The handler travels with the request so results produced on the network side are posted
        // back to this manager's Looper thread.
        nreq.setHandler(responseHandler);
        addRequest(nreq, listener);

        // Callers must keep this hash code: it is the value the handler compares against
        // NetMessage.getRequestId() and the value cancelRequest expects.
        return nreq.hashCode();
    }

    @Override
    public int downloadFile(String url, String fileSavedPath,
                            INetListener listener) {
        // A download is an ordinary NetRequest with a save path and no body or tag; it lives in
        // pendingRequests, so its progress, completion and failure messages are resolved through
        // findRequest.
        NetRequest nreq = new NetRequest();
        nreq.setUrl(url);
        nreq.setSavePath(fileSavedPath);
        nreq.setTimeout(10000);
        nreq.setHandler(responseHandler);
        addRequest(nreq, listener);

        return nreq.hashCode();
    }

    @Override
    public void cancelRequest(int requestID) {
        // Linear scan by hash code; the loop breaks right after removing, because continuing a
        // for-each over the map after a removal would throw ConcurrentModificationException.
        for (Entry<NetRequest, INetListener> netreq : pendingRequests
                .entrySet()) {
            NetRequest req = netreq.getKey();
            if (requestID == req.hashCode()) {
                req.cancel();
                pendingRequests.remove(req);
                break;
            }
        }
    }

    @Override
    public void cancelAll() {
        for (Entry<NetRequest, INetListener> entry : pendingRequests
                .entrySet()) {
            NetRequest req = entry.getKey();
            req.cancel();
        }
        // Entries are cancelled inside the loop and cleared only afterwards, since removing during
        // the for-each would throw; once cleared, any later message for these ids finds no entry
        // and is ignored.
        pendingRequests.clear();
    }

    /**
     * 真正实现个的response handler用来处理从网络线程返回后的message
     */
    private final class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only payloads whose class is exactly NetMessage, not a subclass, are handled; any
            // other payload is ignored.
            if (msg.obj.getClass().equals(NetMessage.class)) {
                NetMessage netmsg = (NetMessage) msg.obj;
                try {

                    NetMessage.NetMessageType msgType = netmsg.getType();
                    logger.info("metmsgtype = " + msgType);

                    // Success and failure take the request/response path, the three download types
                    // take the download path, and a cancel only removes the entry; any other type
                    // is dropped.
                    switch (msgType) {
                        case NetSuccess:
                            dispatchSuccess(netmsg);
                            break;
                        case NetFailure:
                            dispatchFailure(netmsg);
                            break;
                        case NetDownloadling:
                            dispatchDownloadProgress(netmsg);
                            break;
                        case NetDownloadFailure:
                            dispatchDownloadError(netmsg);
                            break;
                        case NetDownloadSuccess:
                            dispatchDownloadComplete(netmsg);
                            break;
                        case NetCancel:
                            dispatchCancel(netmsg);
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    // Exceptions from a dispatcher or a listener are caught here and logged with
                    // the message's error fields instead of propagating out of handleMessage; if a
                    // listener throws before removeRequest runs, the entry stays in its map.
                    StringBuilder recordMsg = new StringBuilder();
                    if (netmsg == null) {
                        recordMsg.append("netmsg==null");
                    } else {
                        recordMsg.append("errorCode:" + netmsg.getErrorCode())
                                .append(",errorString:" + netmsg.getErrorString())
                                .append(",netmsgtype:" + netmsg.getType())
                                .append(",data:" + netmsg.getResponse()).append(",");
                    }
                    logger.info("handle net message failed, " + recordMsg.toString() + ex);
                }
            }
        }

        /**
         * Looks the id up in both maps; the plain map wins if both match, and an id matching
         * neither, for example after cancelAll, is ignored.
         */
        private void dispatchSuccess(NetMessage resMsg) {
            int requestId = resMsg.getRequestId();

            Entry<NetRequest, INetListener> request = findRequest(requestId);
            Entry<PostRequest, INetListener> postRequest = findPostRequest(requestId);
            if (request != null) {
                handleSuccess(request, resMsg);
            } else if (postRequest != null) {
                handlePostSuccess(postRequest, resMsg);
            }
        }

        /**
         * Three outcomes: no parsed response reports the NetMessage's error code and string; a
         * response with error code 0 goes to onNetResponse; any other code, say 3, reports 3 with
         * the response's own error string through onNetResponseErr. The entry is removed in all
         * three cases.
         */
        private void handleSuccess(Entry<NetRequest, INetListener> nrq,
                                   NetMessage resMsg) {
            INetListener listener = nrq.getValue();
            NetRequest netreq = nrq.getKey();
            // Recomputed from the key, this equals the id carried by the message, since
            // findRequest matched on this same hash.
            int requestId = nrq.getKey().hashCode();
            BaseResponse netres = resMsg.getResponse();
            if (netres != null) {
                logger.info("response data res = " + netres.toString());
            }

            if (netres == null) {
                int errorCode = resMsg.getErrorCode();
                if (listener != null) {
                    listener.onNetResponseErr(netreq.getRequestTag(), requestId,
                            errorCode, resMsg.getErrorString());
                }
            } else {
                int errcode = netres.getErrorCode();
                logger.info("response data isn't nil and errcode = "
                        + errcode + " ,requestTag = " + netreq.getRequestTag());
                if (errcode == 0) {
                    if (listener != null) {
                        listener.onNetResponse(netreq.getRequestTag(), netres,
                                requestId);
                    }
                } else {
                    if (listener != null) {
                        listener.onNetResponseErr(netreq.getRequestTag(), requestId,
                                errcode, netres.getErrorString());
                    }
                }
            }
            // Remove the request from the pending queue when it is done.
            removeRequest(nrq.getKey());
        }

        /**
         * Mirrors handleSuccess for POST entries, with the same three outcomes, but removes the
         * entry from pendingPostRequests instead.
         */
        private void handlePostSuccess(Entry<PostRequest, INetListener> nrq,
                                       NetMessage resMsg) {
            INetListener listener = nrq.getValue();
            PostRequest netreq = nrq.getKey();
            int requestId = nrq.getKey().hashCode();
            BaseResponse netres = resMsg.getResponse();
            if (netres != null) {
                logger.info("response data res = " + netres.toString());
            }

            if (netres == null) {
                logger.info("response data res == null");
                int errorCode = resMsg.getErrorCode();
                if (listener != null) {
                    listener.onNetResponseErr(netreq.getRequestTag(), requestId,
                            errorCode, resMsg.getErrorString());
                }
            } else {
                int errcode = netres.getErrorCode();
                logger.info("errcode = " + errcode + " ,requestTag = "
                        + netreq.getRequestTag());
                if (errcode == 0) {
                    if (listener != null) {
                        listener.onNetResponse(netreq.getRequestTag(), netres,
                                requestId);
                    }
                } else {
                    if (listener != null) {
                        listener.onNetResponseErr(netreq.getRequestTag(), requestId,
                                errcode, netres.getErrorString());
                    }
                }
            }
            // Remove the request from the pending queue when it is done.
            removePostRequest(nrq.getKey());
        }

        /**
         * A transport failure carries no response object, so the listener gets the NetMessage's
         * own error code and string; the entry is removed whether or not a listener was
         * registered.
         */
        private void dispatchFailure(NetMessage resMsg) {
            int requestId = resMsg.getRequestId();
            Entry<NetRequest, INetListener> request = findRequest(requestId);
            Entry<PostRequest, INetListener> postRequest = findPostRequest(requestId);
            if (request != null) {
                INetListener listener = request.getValue();
                NetRequest req = request.getKey();
                if (listener != null) {
                    listener.onNetResponseErr(req.getRequestTag(), requestId,
                            resMsg.getErrorCode(), resMsg.getErrorString());
                }
                removeRequest(request.getKey());
            } else if (postRequest != null) {
                INetListener listener = postRequest.getValue();
                PostRequest req = postRequest.getKey();
                if (listener != null) {
                    listener.onNetResponseErr(req.getRequestTag(), requestId,
                            resMsg.getErrorCode(), resMsg.getErrorString());
                }
                removePostRequest(postRequest.getKey());
            }
        }

        /**
         * A download failure is reported only as status EDlsDownLoadErr with the id, without any
         * error code; the entry is then removed. Both maps are searched, as in the other
         * dispatchers.
         */
        private void dispatchDownloadError(NetMessage resMsg) {
            int requestId = resMsg.getRequestId();
            Entry<NetRequest, INetListener> request = findRequest(requestId);
            Entry<PostRequest, INetListener> postRequest = findPostRequest(requestId);
            if (request != null) {
                INetListener listener = request.getValue();
                if (listener != null) {
                    listener.onDownLoadStatus(
                            INetListener.DownLoadStatus.EDlsDownLoadErr,
                            requestId);
                }
                removeRequest(request.getKey());
            } else if (postRequest != null) {
                INetListener listener = postRequest.getValue();
                if (listener != null) {
                    listener.onDownLoadStatus(
                            INetListener.DownLoadStatus.EDlsDownLoadErr,
                            requestId);
                }
                removePostRequest(postRequest.getKey());
            }
        }

        /**
         * Progress is not a final state, so the entry stays registered and the listener may
         * receive many of these calls before completion or failure.
         */
        private void dispatchDownloadProgress(NetMessage resMsg) {
            int requestId = resMsg.getRequestId();
            Entry<NetRequest, INetListener> request = findRequest(requestId);
            Entry<PostRequest, INetListener> postRequest = findPostRequest(requestId);
            if (request != null) {
                INetListener listener = request.getValue();
                if (listener != null) {
                    listener.onDownLoadProgressCurSize(resMsg.getTotalSize(),
                            resMsg.getCurrentSize(), requestId);
                }
            } else if (postRequest != null) {
                INetListener listener = postRequest.getValue();
                if (listener != null) {
                    listener.onDownLoadProgressCurSize(resMsg.getTotalSize(),
                            resMsg.getCurrentSize(), requestId);
                }
            }
        }

        /**
         * Completion reports EDlsDownLoadComplete and removes the entry, after which further
         * messages for this id match nothing.
         */
        private void dispatchDownloadComplete(NetMessage resMsg) {
            int requestId = resMsg.getRequestId();
            Entry<NetRequest, INetListener> request = findRequest(requestId);
            Entry<PostRequest, INetListener> postRequest = findPostRequest(requestId);
            if (request != null) {
                INetListener listener = request.getValue();
                if (listener != null) {
                    listener.onDownLoadStatus(
                            INetListener.DownLoadStatus.EDlsDownLoadComplete,
                            requestId);
                }
                removeRequest(request.getKey());
            } else if (postRequest != null) {
                INetListener listener = postRequest.getValue();
                if (listener != null) {
                    listener.onDownLoadStatus(
                            INetListener.DownLoadStatus.EDlsDownLoadComplete,
                            requestId);
                }
                removePostRequest(postRequest.getKey());
            }
        }

        /**
         * Cancellation removes the entry without calling the listener, so a cancelled request
         * produces no callback at all.
         */
        private void dispatchCancel(NetMessage resMsg) {
            int requestId = resMsg.getRequestId();
            Entry<NetRequest, INetListener> request = findRequest(requestId);
            Entry<PostRequest, INetListener> postRequest = findPostRequest(requestId);
            if (request != null) {
                removeRequest(request.getKey());
            } else if (postRequest != null) {
                removePostRequest(postRequest.getKey());
            }
        }
    }

    /**
     * Compares each key's hashCode with the id and returns the first match or null; the cost grows
     * with the number of pending requests.
     */
    private Entry<NetRequest, INetListener> findRequest(int requestHashCode) {
        Entry<NetRequest, INetListener> retRequest = null;
        for (Entry<NetRequest, INetListener> nreq : pendingRequests
                .entrySet()) {
            if (requestHashCode == nreq.getKey().hashCode()) {
                retRequest = nreq;
                break;
            }
        }
        return retRequest;
    }

    private Entry<PostRequest, INetListener> findPostRequest(
            int requestHashCode) {
        Entry<PostRequest, INetListener> retRequest = null;
        for (Entry<PostRequest, INetListener> nreq : pendingPostRequests
                .entrySet()) {
            if (requestHashCode == nreq.getKey().hashCode()) {
                retRequest = nreq;
                break;
            }
        }
        return retRequest;
    }

    /**
     * Removing a request that is no longer pending, for example after cancelRequest already
     * dropped it, leaves the map unchanged.
     */
    private void removeRequest(NetRequest nrq) {
        if (pendingRequests.containsKey(nrq)) {
            pendingRequests.remove(nrq);
        }
    }

    /**
     * The entry is stored before RequestDispatcher.enqueue, so it is already in the map when any
     * result for it is looked up.
     */
    private void addRequest(NetRequest nrq, INetListener listener) {
        pendingRequests.put(nrq, listener);
        RequestDispatcher.enqueue(nrq);
    }

    /**
     * 发送Post请求
     */
    @Override
    public int sendPostRequest(String postRequestUrl, int requestTag,
                               String postRequestBody, INetListener bindingNetListener) {
        logger.debug("requestBody == " + postRequestBody);
        PostRequest netreq = new PostRequest();
        netreq.setUrl(postRequestUrl);
        AesCipher cipher = AesCipher.getInstance();
        // Unlike sendRequest there is no empty-body branch: the body is always passed to encrypt,
        // with the secondary key selected on the shared cipher right before the call.
        cipher.useSecondaryKey();
        netreq.setBody(cipher.encrypt(postRequestBody));
        netreq.setRequestTag(requestTag);
        netreq.setTimeout(10000);
        netreq.setHandler(responseHandler);
        addPostRequest(netreq, bindingNetListener);

        // The returned hash code is the id on which dispatched results are matched in
        // pendingPostRequests.
        return netreq.hashCode();
    }

    /**
     * Same order as addRequest: the request is registered first and only then enqueued, so lookups
     * by id can find it.
     */
    private void addPostRequest(PostRequest nrq, INetListener listener) {
        pendingPostRequests.put(nrq, listener);
        RequestDispatcher.enqueue(nrq);
    }

    private void removePostRequest(PostRequest nrq) {
        if (pendingPostRequests.containsKey(nrq)) {
            pendingPostRequests.remove(nrq);
        }
    }

}
