package com.bridetra.platform.single.callback;

import java.io.Serializable;

/** 指定订单状态的回调接口，用于定制状态回调
 *
 */
public interface OrderStatusCallback extends Serializable{
	
	/**
	 * 成功后的提示语
	 */
	String getPaymentSuccessHint();
	
	/**
	 * 失败后的提示
	 */
	String getPaymentFailHint();
	/**
	 * 出错后的提示
	 */
	String getPaymentErrorHint();
	
	/**
	 * 关闭对话框
	 */
	void dismissDialog();
	
	/**
	 * 关闭activity
	 */
	void closeActivity();
	
	/**
	 * 用于初始化支付渠道
	 */
	void initPayChannelView();

	/**
	 * 展示进度对话框
	 * @param isSuccess
	 */
	void showProgressHintDialog(int isSuccess);
}
