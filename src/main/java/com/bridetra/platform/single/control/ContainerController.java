/*
 * Links a DKContainerActivity with PayController. launch stores the intent and context, hands the
 * SDK callback to the pay controller, and starts the activity, which must then register itself
 * through setContainer. Until that happens, initView restarts the activity with a viewId extra,
 * and updateView and onError do nothing. After registration, all three go straight to the
 * container. UI commands reach the pay controller only for pay view codes.
 */
package com.bridetra.platform.single.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.control.pay.PayController;
import com.bridetra.platform.single.control.pay.UiCommandListener;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.Logger;

public final class ContainerController implements ViewListener,UiCommandListener {
	private Context context;
	private Intent intent;
	private PayController payController = new PayController();
	private DKContainerActivity container;
	
	private static Logger logger = Logger.getLogger(ContainerController.class.getName());
	
	public void initSdk(Context context) {
		RequestBuilder.init();
        NetManagerHolder.ensureInstance();
	}
	
	public void launch(Context context, Intent intent, IDKSDKCallBack callBack){
		this.intent = intent;
		this.context = context;
		payController.setCallback(callBack);
		this.context.startActivity(this.intent);
	}
	
	/**
	 * Relies on launch having stored the intent and context. Example: VT_PayMainSMSView before
	 * registration puts viewId 104 into the intent and starts the activity.
	 */
	public void initView(ViewType viewType, Object data) {
		if(container == null){
			intent.putExtra("viewId", viewType.getValue());
			this.context.startActivity(intent);
		}else{
			//新的activity已经准备好，此时就是更新UI
			container.initView(viewType,data);
		}
	}
	
	@Override
	public void onUICommand(ViewType viewType, EventType eventType, Object data, int vHash) {
		Log.e("xxx+pay","viewType.getValue()=" + viewType.getValue());
		//支付相关
		if (viewType.getValue() > 100 && viewType.getValue() < 200) {
			payController.onUICommand(viewType, eventType, data, vHash);
		}
	}

	@Override
	public void updateView(EventType eventType, Object data, int vHash) {
		if(container != null){
			container.updateView(eventType,data,vHash);
		}
	}

	@Override
	public void onError(EventType eventType, int errorCode, int innerCode) {
		if(container != null){
			container.getCurrentView().onError(eventType, errorCode);
		}
	}
	
	public void setContainer(DKContainerActivity container) {
		this.container = container;
	}
	
	public DKContainerActivity getActivity() {
		return container;
	}
	
	public PayController getPayController() {
		return payController;
	}
}
