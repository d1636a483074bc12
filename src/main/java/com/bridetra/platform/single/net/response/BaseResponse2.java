package com.bridetra.platform.single.net.response;

/**
 * Base response with the order status the server reports.
 */
public class BaseResponse2 extends BaseResponse {

	int value;

	public int getOrderStatus() {
		return value;
	}

	public void setOrderStatus(int value) {
		this.value = value;
	}
}
