/*
 * Keeps static references to the pay view and the insert banner now showing, and builds the SDK's
 * dialogs. The pay dialog underlies the rest: the confirm form hides its channel row, and the
 * order-status form fills the confirm form from the last order saved in PreferenceUtil. The exit
 * form wraps DKExitDialog.
 */
package com.bridetra.platform.single.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.pay.view.PayMainView;
import com.bridetra.platform.single.pojos.LastOrderStatus;
import com.bridetra.platform.single.view.DKExitDialog;
import com.bridetra.platform.single.view.DKInsertBannerDialog;

/**
 * The SDK's screens and dialogs that are up now (the pay view, whose channels can be started from a
 * dialog; the insert banner), and the dialogs it builds.
 */
public class CurrentViewRegistry {
	/**
	 * Static fields live for the whole process; whoever sets them must clear them, or the view and
	 * its context stay referenced.
	 */
	public static PayMainView currentView;
	/** The last insert banner built. */
	public static DKInsertBannerDialog insertDialog;
	/** True while an insert banner is shown, so a second one is not. */
	public static boolean isInsertShowing;

	/** The pay dialog ("dk_pay_dialog"): head, message, two buttons and a row of pay channels. */
	public static Dialog createDialog(Context context) {
		Dialog dialog = new Dialog(context, ResourceHelper.getStyle(context, "payment_dialog_style"));
		dialog.setContentView(ResourceHelper.getLayout(context, "dk_pay_dialog"));
		// Touches outside the dialog do not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** The pay dialog as a plain question: message and two buttons. */
	public static Dialog createConfirmDialog(Context context) {
		Dialog dialog = createDialog(context);
		// Hiding this row leaves only the head, the message and the buttons.
		dialog.findViewById(ResourceHelper.getId(context, "pay_recent_linearlayout")).setVisibility(View.GONE);
		return dialog;
	}

	/**
	 * Tells the last order's outcome; its button answers the game with it (3010 paid, 3011 not).
	 */
	public static Dialog createDialog(Context context, final IDKSDKCallBack callBack) {
		final Dialog dialog = createConfirmDialog(context);
		LastOrderStatus last = PreferenceUtil.getInstance(context).getOrderResult();
		final DKOrderInfoData info = new DKOrderInfoData();
		info.setDkOrderId(last.getOrderId());
		info.setPayChannelString(last.getChannel());
		// The outcome and the order are read once here, so the answer reflects the order saved
		// when the dialog was built, not when the button is pressed.
		final int code = last.isPaySuccess() ? 3010 : 3011;
		((TextView) dialog.findViewById(ResourceHelper.getId(context, "dkMainHeadTxt"))).setText("订单状态");
		((TextView) dialog.findViewById(ResourceHelper.getId(context, "dk_dialog_tv_main"))).setText(
				"".equals(last.getOrderId()) ? "暂无订单" : "订单 " + last.getOrderId() + (last.isPaySuccess() ? " 支付成功" : " 未支付成功"));
		// The first button is hidden, leaving the second as the one button.
		dialog.findViewById(ResourceHelper.getId(context, "dk_dialog_btn1")).setVisibility(View.GONE);
		dialog.findViewById(ResourceHelper.getId(context, "dk_dialog_btn2")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A null callback just closes the dialog; otherwise the result code and the order
				// go to the game after the dismiss.
				if (callBack != null) {
					callBack.onResponse(RequestBuilder.getInstance().buildRechargeResult(code, info));
				}
			}
		});
		return dialog;
	}

	/** The exit dialog with data's recommended games; exit answers callback. */
	public static Dialog createDialog(Activity activity, DKCrossRecommendData data, IDKSDKCallBack callback) {
		// A separate overload that takes an Activity and recommend data and hands both straight to
		// DKExitDialog.
		return new DKExitDialog(activity, data, callback);
	}
}
