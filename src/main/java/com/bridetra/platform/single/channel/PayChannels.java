/*
 * Holds the five pay channel names that ThirdPaySupportDao starts from before it drops unsupported
 * ones.
 */
package com.bridetra.platform.single.channel;

/**
 * 所有支付渠道名称
 *
 */
public class PayChannels {
	
	public static final String[] channelNames = new String[]{
			"alipay",
			"quickpay",
			"yeepay",
			"tencentmm",
			"gamecard"};
}
