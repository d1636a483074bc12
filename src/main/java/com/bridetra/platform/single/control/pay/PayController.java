/*
 * Dispatches payment UI events to handler objects and returns recharge results to the game.
 * onUICommand creates each handler on first use and reuses it, except the YBK task, which is new
 * every time; completion events go to the controller's updateView. handleRechargeResult needs
 * setCallback to have been called first, otherwise it does nothing. It either reports straight to
 * the callback or shows a failure dialog whose button records the failure, finishes the activity
 * and then reports.
 */
package com.bridetra.platform.single.control.pay;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.pay.view.PayDialog;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.EventTracker;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.baidu.platformsdk.resource.ResourceHelper;

public class PayController implements UiCommandListener{

	private DiscountPayFactory discountPayFactory;
	private SmsPayment smsPayHandler;
	private AlipayPayProcessor alipayViewHandler;
	private UnicomWoreadPayTask woReaderViewHandler;
	private YeeCardPayTask yeeCardPayHandler;
	private GameCardPayHandler gameCardPayHandler;
	private WeixinH5PayTask tencentPayViewHandler;
	private Dialog dialog;

	public PayController() {
		smsPayHandler = new SmsPayment();
	}

	/**
	 * Handlers take different arguments: SMS and Alipay get data and vHash; the Wo reader, Tencent
	 * and YBK tasks get data only; the yee card and game card tasks get view, event, data and
	 * vHash. Events not listed fall through and are ignored.
	 */
	@Override
	public void onUICommand(ViewType fromView, EventType event, Object data, int vHash) {
        switch(event){
        case ET_ConfirmSendSMS:
        	if(smsPayHandler== null) {
				smsPayHandler = new SmsPayment();
        	}
    		smsPayHandler.execute(data,vHash);
    		break;
        case ET_GOAlipayView:
        	Log.e("xxx+pay","ET_GOAlipayView方法内");
        	if(alipayViewHandler== null) {
				alipayViewHandler = new AlipayPayProcessor();
        	}            
			alipayViewHandler.execute(data,vHash);
			
    		break;
        case ET_GOWoReaderView:
        	if(woReaderViewHandler== null) {
        		woReaderViewHandler = new UnicomWoreadPayTask();
        	}
        	woReaderViewHandler.execute(data);
    		break;
        case ET_UploadYeeCardPay:
        	if(yeeCardPayHandler==null){
        		yeeCardPayHandler=new YeeCardPayTask();
        	}
        	yeeCardPayHandler.execute(fromView, event, data, vHash);
        	break;

        case ET_UploadEndPay:
        	SdkManager.getInstance().getController().updateView(event, data, vHash);
        	break;
        case ET_StartYeeCardPay:
        	if (yeeCardPayHandler==null){
        		yeeCardPayHandler=new YeeCardPayTask();
        	}
        	yeeCardPayHandler.execute(fromView, event, data, vHash);
        	break;
        case ET_EndYeeCardPay:
        	SdkManager.getInstance().getController().updateView(event, data, vHash);
        	break;
        case ET_UploadGameCardPay:
        	// Upload and start share one GameCardPayHandler, which keeps each request's event and
        	// source id in fields. A second request sent before the first response arrives
        	// therefore changes how that response is routed.
        	if (gameCardPayHandler==null) {
        		gameCardPayHandler=new GameCardPayHandler();
			}
        	gameCardPayHandler.execute(fromView, event, data, vHash);
        	break;
        case ET_UploadGameCardPayEnd:
        	SdkManager.getInstance().getController().updateView(event, data, vHash);
        	break;
		case ET_StartGameCardPay:
			if (gameCardPayHandler==null) {
        		gameCardPayHandler=new GameCardPayHandler();
			}
			gameCardPayHandler.execute(fromView, event, data, vHash);
			break;
        case ET_EndGameCardPay:
        	SdkManager.getInstance().getController().updateView(event, data, vHash);
        	break;
        case ET_GOTencentMMView:
        	PreferenceUtil prefs=PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity());
			// Only a tencentpay_type of 4 starts the H5 task; any other value, including the
			// default 0, does nothing.
			if(prefs.getInt("tencentpay_type",0)==4) {
				if (tencentPayViewHandler==null) {
					tencentPayViewHandler = new WeixinH5PayTask();
				}
				tencentPayViewHandler.execute(data);
			}
			break;
        case ET_CM_YBK_VIEW:
        	YbkPayTask ybkPayTask = new YbkPayTask();
        	ybkPayTask.execute(data);
        	break;
		}
	}

	private IDKSDKCallBack callback = null;
	public void setCallback(IDKSDKCallBack callback) {
		this.callback = callback;
	}

	/**
	 * Reports directly when the channel is CMMM_CP, TENCENTMM or CM_GB, or when code is 3010 or
	 * 3014; every other case goes through the failure dialog. Only code 3010 tracks pay_success
	 * and, for a logged-in guest user, starts an upgrade to a full member with an empty callback.
	 */
	public void handleRechargeResult(final int code, final DKOrderInfoData info) {
		if (callback == null) {
			return;
		}
		if ((info!=null&&info.getDkOrderPayChannel()== DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP)
				||(info!=null&&info.getDkOrderPayChannel()== DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM)
				||(info!=null&&info.getDkOrderPayChannel()== DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB)
				|| code == 3010
				|| code == 3014) {
			Logger.getLogger(PayController.class.getName())
					.info("onPlatformRechargeResult DKOrderInfoData:" + info + " code:" + code);
			if(code == 3010) {
				//上报参数
				EventTracker.getInstance(SdkManager.getInstance().getController().getActivity()).track("pay_success");
				DKContainerActivity  mContext = SdkManager.getInstance().getController().getActivity();
				if (BDPlatformSDK.getInstance().isLogined(mContext)) {
					BDPlatformUser bDPlatformUser = BDPlatformSDK.getInstance().getLoginUserInternal(mContext);
					if (bDPlatformUser != null && bDPlatformUser.isGuest()) {
						BDPlatformSDK.getInstance().guestToFullMember(mContext, new ICallback<Void>() {
							@Override
							public void onCallback(int code, String message, Void obj) {

							}
						}, 1);
					}
				}
			}
			//记录订单支付结果
			boolean paySuccess = false;
			// Success is recorded only when the order status is DK_ORDER_STATUS_SUCCESS. A null
			// status records failure, and null info records failure with empty id and channel.
			if(info!=null){
				if(info.getDkOrderStatus()!=null){
					paySuccess = (info.getDkOrderStatus()==DKOrderStatus.DK_ORDER_STATUS_SUCCESS)?true:false;
				}
				PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity()).saveOrderResult(
						info.getDkOrderId(),info.getPayChannelString(),paySuccess);
			}else{
				PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity()).saveOrderResult(
						"","",false);
			}
			//回调
			String rechargeResult = RequestBuilder.getInstance().buildRechargeResult(code, info);
			callback.onResponse(rechargeResult);
		} else {
			final Activity activity = SdkManager.getInstance().getController().getActivity();
			// With no usable activity the dialog cannot be shown, so this path returns without
			// ever calling the callback.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
			dialog = PayDialog
					.newInstance(activity)
					.showOneButtonDialog("\u6e29\u99a8\u63d0\u793a", "\n\u8d2d\u4e70\u672a\u6210\u529f,\u8bf7\u8fd4\u56de\u6e38\u620f\u91cd\u65b0\u8d2d\u4e70\n",
							"\u8fd4\u56de\u6e38\u620f", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//记录订单支付结果，标识支付失败
									if (info != null) {
										PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity())
												.saveOrderResult(info.getDkOrderId(),info.getPayChannelString(),false);
									} else {
										PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity())
												.saveOrderResult("","",false);
									}
									//回调
									String rechargeResult = RequestBuilder.getInstance().buildRechargeResult(code, info);
									// Dismissal and finish are requested before the callback, so
									// the game receives the result only after the pay screen has
									// been told to close.
									dialog.dismiss();
									activity.finish();
										callback.onResponse(rechargeResult);
								}
							}, false , "DKPayController.onPlatformRechargeResult").getDialog();
			// Both views are looked up by resource name: the head back view is hidden and the main
			// text is centered.
			dialog.findViewById(ResourceHelper.getId(activity, "dkMainHeadBack")).setVisibility(View.GONE);
			((TextView)dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_tv_main"))).setGravity(Gravity.CENTER);
		}
	}

	public IDKSDKCallBack getCallback() {
		return callback;
	}
}
