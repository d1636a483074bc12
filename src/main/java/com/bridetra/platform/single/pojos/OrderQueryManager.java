/*
 * Asks the server for the state of one order and passes the outcome to a callback. The caller
 * stores the order id, pay channel and callback with setOrderParams, then run2 builds the query
 * body and sends it as request 4 with this object as the listener. A response with error code 0
 * gives the callback a result built from code 4000 and the returned order id. A non-zero code
 * gives an empty string, and a network error gives a result built from 4001 and "0".
 */
package com.bridetra.platform.single.pojos;

import android.content.Context;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.CardPayResponse;

/**
 * The singleton holds one pending order. The callback is read when the response arrives, so a
 * setOrderParams call made in between changes who receives it.
 */
public class OrderQueryManager implements INetListener, ContextTask {
    private static OrderQueryManager instance;
    private Context context = null;
    private String orderId = "";
    private int payChannel;
    private IDKSDKCallBack callback;

    private OrderQueryManager() {
    }

    public synchronized static OrderQueryManager getInstance() {
        if (instance == null) {
            instance = new OrderQueryManager();
        }
        return instance;
    }

    /**
     * callBack must be non-null before run2 is called, since both response paths call it without a
     * check.
     */
    public void setOrderParams(String orderId, int payChannel, IDKSDKCallBack callBack) {
        this.orderId = orderId;
        this.payChannel = payChannel;
        this.callback = callBack;
    }

    @Override
    public void onDownLoadStatus(DownLoadStatus status, int requestId) {
    }

    @Override
    public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {

    }

    // 4: 按订单号查询请求
    @Override
    public void onNetResponse(int what, BaseResponse baseResponse, int requestId) {
        String content = "";
        if (what == 4) {
            CardPayResponse response = (CardPayResponse) baseResponse;
            if (response.getErrorCode() == 0) {
                String orderId = String.valueOf(response.getOrderId()).trim();
                content = RequestBuilder.getInstance().buildResult(4000, orderId);
            }
            // The callback runs for every request-4 response, including failures, in which case
            // content is still the empty string.
            callback.onResponse(content);

        }
    }

    @Override
    public void onNetResponseErr(int what, int requestId, int errorCode, String error) {
        if (what == 4) {
            String content = RequestBuilder.getInstance().buildResult(4001, "0");
            callback.onResponse(content);
        }
    }

    @Override
    public void run2(Context context) {
        this.context = context;
        // The order id and channel used are whatever setOrderParams stored last; without that call
        // the id is the empty string.
        String postData = RequestBuilder.getInstance().buildQueryOrderParams(orderId, DKOrderPayChannelData.valueOf(payChannel));
        NetManagerHolder.getRequester().sendRequest("https://api.example/standalone/queryOrderById",
                4, postData, this);
    }
}
