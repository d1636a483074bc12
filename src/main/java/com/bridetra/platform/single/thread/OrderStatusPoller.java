/*
 * Polls a server for an order's payment status and reports the result to an OrderQueryCallback.
 * queryOrder records the order id, counts the attempt and posts a query as request type 4 with
 * this object as the listener. The network layer replies through onNetResponse or
 * onNetResponseErr, which either notify the callback or call queryOrder again. setCallback has to
 * be called before the first reply arrives, since every outcome calls the callback directly.
 */
package com.bridetra.platform.single.thread;

import com.bridetra.platform.single.callback.OrderQueryCallback;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.CardPayResponse;

public class OrderStatusPoller implements INetListener {

	/**
	 * Counts the queries this instance has sent; queryOrder increments it before sending, so the
	 * first reply sees 1.
	 */
	private int retryCount = 0;
	private final int maxRetries = 2;
	private final long retryDelayMs = 300; 
	private OrderQueryCallback callback;
	private String orderId;
	
	public OrderStatusPoller() {

	}
	
	public void setCallback(OrderQueryCallback callback) {
		this.callback = callback;
	}
	
	public void queryOrder(String orderNo) {
		orderId = orderNo;
		retryCount += 1;
		RequestBuilder builder = RequestBuilder.getInstance();
		String postData = builder.buildQueryOrderParams(orderId, DKOrderPayChannelData.DK_ORDER_CHANNEL_WEIXIN_H5);
		NetManagerHolder.getRequester().sendRequest("https://gamesdk.example/standalone/queryOrderById", 4, postData, this);
	}

	private void notifySuccess() {
		callback.onSuccess(orderId);
	}

	private void notifyFailure() {
		callback.onFailure(orderId);
	}
	
	@Override
	public void onNetResponse(int requestType, BaseResponse response, int requestId) {
		if ( requestType == 4) {
			CardPayResponse tempResponse = (CardPayResponse) response;
			if ( tempResponse.getErrorCode() == 0) {
				if (String.valueOf(tempResponse.getOrderStatus()).equals("3")) {
					// 说明已经支付完成
					notifySuccess();
				} else {
					// Trace: replies seen at counts 1 and 2 lead to another query, and the reply
					// at count 3 exceeds maxRetries, so at most three queries are sent before
					// failure is reported.
					if(retryCount > maxRetries){
						notifyFailure();
					} else {
						try {
							// The sleep blocks the thread that delivered the reply for 300 ms
							// before the next query goes out.
							Thread.sleep(retryDelayMs);
							queryOrder(orderId);
						} catch (InterruptedException e) {
							notifyFailure();
							e.printStackTrace();
						}
					}
				}
			} else {
				if (retryCount > maxRetries) {
					notifyFailure();
				}
			}
		}
		
	}

	@Override
	public void onNetResponseErr(int requestType, int requestId, int errorCode,
			String errorString) {
		if ( requestType == 4) {
			if(retryCount > maxRetries){
				notifyFailure();
			} else {
				queryOrder(orderId);
			}
		}
	}

	@Override
	public void onDownLoadProgressCurSize(long totalSize, long curSize,
			int requestId) {
		
	}

	@Override
	public void onDownLoadStatus(DownLoadStatus downLoadStatus, int requestId) {
		
	}

}
