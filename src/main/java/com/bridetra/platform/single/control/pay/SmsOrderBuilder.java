/*
 * Turns a billing item's comma-separated code into request data for one SMS payment. execute2
 * splits the code into fields, then appendOrderFields builds the order id, a minute-second
 * timestamp and a signature and appends them to the caller's StringBuilder.
 */
package com.bridetra.platform.single.control.pay;

import android.content.Context;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.pojos.SMSAmountsItem;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.BytesUtil;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.StringUtils;

/**
 * 生成短信支付的定单号等其他参数信息。
 * 
 */
public class SmsOrderBuilder extends PayTask {
	Context context;
	String separator = ",";
	SMSAmountsItem smsItem = null;
	Order order = null;
	String orderIdPrefix = "";
	String merchantCode = "";
	String productId = "";
	String feeCode = "";
	String extraInfo = "";
	String timestamp = "";
	String signature = "";
	StringBuilder reqData = null;

	@Override
	public void execute2(Object... args) {
		context = SdkManager.getInstance().getController().getActivity();
		// Positional arguments: the item, the order whose id gets overwritten, and the builder
		// that receives the request text.
		smsItem = (SMSAmountsItem) args[0];
		order = (Order) args[1];
		reqData = (StringBuilder) args[2];
		orderIdPrefix = "FCG" + RandomUtil.randomString(6);
		String item_code = smsItem.getCode();
		// The code needs at least four comma-separated parts; fewer throw
		// ArrayIndexOutOfBoundsException, and extra parts are ignored.
		String item_code_array[] = item_code.split(separator);
		merchantCode = item_code_array[0];
		productId = item_code_array[1];
		feeCode = item_code_array[2];
		extraInfo = item_code_array[3];
		// 填写订单号信息
		appendOrderFields();
	}

	/**
	 * 生成订单号，并把计费参数和签名拼接到请求数据中
	 */
	private void appendOrderFields() {
		// Joins the 9-character prefix, the item id and the SDK channel id, each passed to
		// StringUtils.format with width 9, 5 and 6.
		StringBuffer orderid = new StringBuffer(StringUtils.format(
				orderIdPrefix, 9))
				.append(StringUtils.format(order.item_id, 5)).append(
						StringUtils.format(DKSingleSDKSettings.SDK_CHANNELID,
								6));

		order.setOrder_id((orderid.toString()));

		// 拼接数据
		timestamp = AppInfoUtil.formatDate("mmss");

		signature = signOrder(merchantCode, order.getOrder_id(), productId,
				timestamp, feeCode);

		// The fee code appears only in the signature; the request carries merchant, product, order
		// id, timestamp, signature and extra info in this order.
		reqData.append(merchantCode).append(separator)
				.append(productId).append(separator).append(order.getOrder_id())
				.append(separator).append(timestamp).append(separator)
				.append(signature).append(separator).append(extraInfo);

	}

	/**
	 * 计算订单签名，取编码结果的后16位
	 * 
	 * @param strMerchantCode
	 *            商家代码
	 * @param orderId
	 *            商家订单号
	 * @param strProductId
	 *            本次计费的计费ID
	 * @param timestamp
	 *            时间戳
	 * @param strFeeCode
	 *            计费代码
	 * @return 签名
	 */
	private String signOrder(String strMerchantCode, String orderId,
			String strProductId, String timestamp, String strFeeCode) {
		StringBuffer sbSingleOrder = new StringBuffer();
		sbSingleOrder.append(strMerchantCode).append(strProductId)
				.append(orderId).append(timestamp).append(strFeeCode);
		String strSignForSingleOrder = BytesUtil.encode(sbSingleOrder
				.toString().getBytes(), false);
		// The encoded text must be at least 16 characters long, or substring throws.
		strSignForSingleOrder = strSignForSingleOrder.substring(
				strSignForSingleOrder.length() - 16, strSignForSingleOrder
						.length());
		return strSignForSingleOrder;
	}

}
