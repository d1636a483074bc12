/*
 * Runs the SMS pay step for one order. The billing destination and text come from the channel's
 * SMS amount or else its CmMdo data; the order gets a fresh 15-character id and status 1, and
 * without a destination it is reported blocked. Otherwise the order is saved and handed, with the
 * activity from the SDK controller, to an SmsOrderThread that is started with a timeout.
 */
package com.bridetra.platform.single.control.pay;

import android.app.Activity;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.pay.data.DKPayChannelViewValue;
import com.bridetra.platform.single.pay.data.DKPayOrderValue;
import com.bridetra.platform.single.pojos.SMSAmountsItem;
import com.bridetra.platform.single.thread.SmsOrderThread;
import com.bridetra.platform.single.util.RandomUtil;

/**
 * Pays an order by SMS (the confirm button of the SMS view): the channel's billing point gives
 * the number and the text prefix, the order gets an id and is kept, and SmsOrderThread uploads
 * it and sends the message; the order hears the outcome (sent, blocked or timed out).
 */
public class SmsPayment extends PayTask {

	@Override
	public void execute2(Object... params) {
		// params[0] must be a DKPayOrderValue; any other arguments are ignored.
		DKPayOrderValue value = (DKPayOrderValue) params[0];
		Order order = value.getDkOrder();
		DKPayChannelViewValue channel = value.getDkPayChannelViewValue();
		String dest = null;
		String code = null;
		SMSAmountsItem sms = channel.getSmsAmount();
		// The channel's SMS amount wins; the CmMdo data is read only when that is absent.
		if (sms != null) {
			dest = sms.getDest();
			code = sms.getCode();
		} else if (channel.getCmMdoData() != null) {
			dest = channel.getCmMdoData().getDest();
			code = channel.getCmMdoData().getCode();
		}
		// The id and status are set before the destination check, so the blocked callback sees
		// them too.
		order.setOrder_id(RandomUtil.randomString(15));
		order.setStatus("1");
		if (dest == null || dest.length() == 0) {
			// no billing point for this price: nothing can be sent
			order.onSMSPaymentBlocked();
			return;
		}
		// The order is stored locally only once a destination exists, and before the thread
		// starts.
		order.saveOrderInfo();
		Activity activity = SdkManager.getInstance().getController().getActivity();
		SmsOrderThread thread = new SmsOrderThread(activity, dest, code, order);
		// startPayment is called before startWithTimeout on the same thread object.
		thread.startPayment();
		thread.startWithTimeout();
	}
}
