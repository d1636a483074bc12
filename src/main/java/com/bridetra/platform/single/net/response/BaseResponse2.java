package com.bridetra.platform.single.net.response;

/**
 * Base response with one extra int value.
 */
public class BaseResponse2 extends BaseResponse {

	int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
