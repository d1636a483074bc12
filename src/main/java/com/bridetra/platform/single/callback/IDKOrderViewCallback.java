/*
 * Callback contract for a pay view: show a progress dialog with text, dismiss it, and close the
 * pay screen.
 */
package com.bridetra.platform.single.callback;

import java.io.Serializable;

public interface IDKOrderViewCallback extends Serializable{
	
	/**
	 * 显示进度对话框
	 * @param tips 进度对话框展示内容
	 */
	void showProgressDialog(String tips);
	/**
	 * 取消进度对话框
	 */
	void dismissProgressDialog();
	/**
	 * 关闭支付中心界面
	 */
	void closePaycenterActivity();
	
}
