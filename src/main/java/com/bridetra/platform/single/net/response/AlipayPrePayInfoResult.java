/*
 * Holds a prepay reply: an order string, a public key and an int order status. Each is stored and
 * returned unchanged, with no checks.
 */
package com.bridetra.platform.single.net.response;

import java.io.Serializable;

public class AlipayPrePayInfoResult extends BaseResponse implements
		Serializable {

	private String createOrderStr;
	private String alipayPublicKey;
	private int orderstatus;

	public String getCreateOrderStr() {
		return createOrderStr;
	}

	public void setCreateOrderStr(String createOrderStr) {
		this.createOrderStr = createOrderStr;
	}

	public String getAlipayPublicKey() {
		return alipayPublicKey;
	}

	public void setAlipayPublicKey(String alipayPublicKey) {
		this.alipayPublicKey = alipayPublicKey;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	@Override
	public String toString() {
		// Prints only the three fields declared here, not those inherited from BaseResponse. A
		// null string prints as null inside the quotes.
		return "AlipayPrePayInfoResult{" +
				"createOrderStr='" + createOrderStr + '\'' +
				", alipayPublicKey='" + alipayPublicKey + '\'' +
				", orderstatus='" + orderstatus + '\'' +
				'}';
	}
}
