/*
 * Sends a game card payment request and relays its result back to the UI. execute stores the view
 * type, event, order JSON and source id in fields, then posts the JSON to one of two endpoints
 * chosen by the event. The response callbacks read those same fields, so they reflect the most
 * recent execute call. An upload event is answered with ET_UploadGameCardPayEnd and a start event
 * with ET_EndGameCardPay.
 */
package com.bridetra.platform.single.control.pay;

import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.util.Logger;

public class GameCardPayHandler extends PayTask implements INetListener {
	private ViewType viewType;
    private EventType eventType;
    private String orderJson;
    private int sourceId;
	
    Logger logger=Logger.getLogger(this.getClass().getName());
	

	@Override
	public void onNetResponse(int requestTag, BaseResponse data, int requestId) {
		// The source id stored by execute is passed on, not the request id the response carries.
		if (EventType.ET_UploadGameCardPay==eventType){
			SdkManager.getInstance().getController().getActivity()
					.onUICommand(viewType, EventType.ET_UploadGameCardPayEnd, data, this.sourceId);
		}else if(EventType.ET_StartGameCardPay==eventType){
			SdkManager.getInstance().getController().getActivity()
					.onUICommand(viewType, EventType.ET_EndGameCardPay, data, this.sourceId);
		}
	}

	/**
	 * Errors go to the controller's onError rather than the activity. Upload errors keep the
	 * ET_UploadGameCardPay event, while start errors report ET_EndGameCardPay.
	 */
	@Override
	public void onNetResponseErr(int requestTag, int requestId, int netErr,String strMsg) {
		if (EventType.ET_UploadGameCardPay==eventType){
			SdkManager.getInstance().getController().onError(EventType.ET_UploadGameCardPay, netErr, this.sourceId);
		}else if(EventType.ET_StartGameCardPay==eventType){
			SdkManager.getInstance().getController().onError(EventType.ET_EndGameCardPay, netErr, this.sourceId);
		}
	}

	@Override
	public void onDownLoadProgressCurSize(long totalLen,
			long currentLen, int requestId) {
	}

	@Override
	public void onDownLoadStatus(DownLoadStatus curStatus, int requestId) {		
	}

	
	/**
	 * params must hold, in order, a ViewType, an EventType, an object whose toString is the order
	 * JSON, and an Integer source id. A wrong type throws ClassCastException, and a null source id
	 * throws NullPointerException when unboxed. Events other than the two handled send nothing.
	 */
	@Override
	public void execute(Object... params) {
		viewType = (ViewType) params[0];
        eventType = (EventType) params[1];
        orderJson = params[2].toString();
        sourceId = (Integer)params[3];
		if (EventType.ET_UploadGameCardPay==eventType){//游戏点卡支付请求接口
			NetManagerHolder.getRequester().sendRequest("https://gamesdk.example/standalone/makeOrder", 3, orderJson, this);
		}else if(EventType.ET_StartGameCardPay==eventType){//游戏点卡支付 上传信息实现支付
			NetManagerHolder.getRequester().sendRequest("https://gamesdk.example/standalone/cardRecharge", 5, orderJson, this);
		}
		
	}

}
