/*
 * Checks the server status of stored orders one after another and reports some outcomes.
 * doInBackground takes the order list and a Context, then queries the first order. Each reply
 * arrives in onNetResponse, which records the result and queries the next index, so the fields
 * order and index carry the walk from one call to the next. A status of "2" or "3" is written
 * through OrderDao, and "3" also sends a result string to the callback, which must be set with
 * setCallBack before the task runs.
 */
package com.bridetra.platform.single.order.query;

import android.content.Context;
import android.os.AsyncTask;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.channel.OrderDao;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.CardPayResponse;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.util.PayChannelUtil;

import java.util.ArrayList;

public class OrderResultQueryTask extends AsyncTask implements INetListener{
	IDKSDKCallBack callBack;
	Context mContext;
	ArrayList<Order> orders=null;
	Order order = null;
	int index = 0;
	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be the order list and params[1] the Context; a null or empty list ends
		// the task without sending any request.
		orders = (ArrayList<Order>) params[0];
		mContext = (Context)params[1];
		if(mContext==null){
			throw  new NullPointerException("Context can not be null");
		}
		if (orders == null  || orders.size()<1) {
			return null;
		}
		
		doOrderResultQueryAction(index);	
		return null;
	}
	
	public OrderResultQueryTask setCallBack(IDKSDKCallBack callback){
		callBack = callback;
		return this;
	}

	/**
	 * A request goes out only when the order at this index is non-null and the network is up;
	 * otherwise no reply arrives to move the walk on.
	 */
	private void doOrderResultQueryAction(int index) {
		order = orders.get(index);
		if (order != null) {			
			if (NetworkState.isNetworkAvailable()) {
				getOrderStatus(order);				
			}
		}		
	}
	
	private void getOrderStatus(Order order) {
		String request = RequestBuilder.getInstance().buildQueryOrderParams(order.order_id, PayChannelUtil.getPayChannel(order.channel));
		NetManagerHolder.getRequester().sendRequest("https://api.paysdk.example/standalone/queryOrderById", 4, request, this);
	}

	@Override
	public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {
	}

	@Override
	public void onDownLoadStatus(DownLoadStatus status, int requestId) {
	}

	@Override
	public void onNetResponse(int requestTag, BaseResponse response, int requestId) {
		CardPayResponse tmpRes = (CardPayResponse) response;
		// The numeric status is turned into a string so it can be compared with "2" and "3" and
		// stored as text.
		String orderStatusCode = tmpRes.getOrderStatus()+"";	
		if (tmpRes.getErrorCode() == 0) {
			if (!orderStatusCode.equals("3") && !orderStatusCode.equals("2")) {
				//其他状态不处理
				
			} else {
				// Both "2" and "3" are saved for this order id; only "3" goes on to build result
				// 2010 for the callback.
				OrderDao.getInstance(mContext).updateOrderStatus(order.order_id, orderStatusCode);
				if (orderStatusCode.equals("3")) {
					if (callBack != null) {
						DKOrderInfoData orderInfo = new DKOrderInfoData();
						orderInfo.setDkOrderId(order.order_id);
						orderInfo.setDkOrderProductId(order.item_id);
						orderInfo.setDkOrderPrice(order.getPrice());
						String retStr = RequestBuilder.getInstance().buildRechargeResult(2010, orderInfo);
						callBack.onResponse(retStr);
					}
				}			
			}
		}		
		// With three orders, the replies move index from 0 to 1 and then to 2, and the walk stops
		// at 2, the last position.
		if (index<orders.size()-1) {
			index++;
			doOrderResultQueryAction(index);
		}
	}

	@Override
	public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorMsg) {
	}
}
