/*
 * Sends one card-payment request and routes the outcome back to the UI. execute2 picks the order
 * or the card-recharge request by event type. Both callbacks then choose their event from the
 * stored eventType and ignore requestType.
 */
package com.bridetra.platform.single.control.pay;

import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.util.Logger;

public class YeeCardPayTask extends PayTask implements INetListener {

	private EventType eventType;
	private int callbackId;
	private String requestData;
	private ViewType viewType;
	Logger log = Logger.getLogger(getClass().getName());

	@Override
	public void execute2(Object... params) {

		// Positional parameters: view type, event type, request data as any object through
		// toString, and an Integer callback id that must not be null when unboxed.
		viewType = (ViewType) params[0];
		eventType = (EventType) params[1];
		requestData = params[2].toString();
		callbackId = (Integer) params[3];

		// Any other event type sends nothing, and the callbacks then do nothing.
		if (EventType.ET_UploadYeeCardPay == eventType) {

			NetManagerHolder.getRequester().sendRequest("http://gamesdk.example/standalone/makeOrder", 3,
					requestData, this);

		} else if (EventType.ET_StartYeeCardPay == eventType) {

			NetManagerHolder.getRequester().sendRequest("http://gamesdk.example/standalone/cardRecharge", 5,
					requestData, this);
		}

	}

	@Override
	public void onNetResponse(int requestType, BaseResponse response, int requestId) {
		if (EventType.ET_UploadYeeCardPay == eventType) {
			SdkManager.getInstance().getController().getActivity()
					.onUICommand(viewType, EventType.ET_UploadEndPay, response, callbackId);

		} else if (EventType.ET_StartYeeCardPay == eventType) {

			SdkManager.getInstance().getController().getActivity()
					.onUICommand(viewType, EventType.ET_EndYeeCardPay, response, callbackId);
		}
	}

	@Override
	public void onNetResponseErr(int requestType, int requestId, int errCode, String errDesp) {

		// Upload errors report ET_UploadYeeCardPay, not the ET_UploadEndPay that success uses;
		// card recharges report ET_EndYeeCardPay in both cases.
		if (EventType.ET_UploadYeeCardPay == eventType) {
			SdkManager.getInstance().getController()
					.onError(EventType.ET_UploadYeeCardPay, errCode, callbackId);

		} else if (EventType.ET_StartYeeCardPay == eventType) {

			SdkManager.getInstance().getController()
					.onError(EventType.ET_EndYeeCardPay, errCode, callbackId);
		}
	}

	@Override
	public void onDownLoadStatus(DownLoadStatus status, int requestId) {
	}

	@Override
	public void onDownLoadProgressCurSize(long total, long cur, int requestId) {

	}

}
