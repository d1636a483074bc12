/*
 * Carries a pay step's reply: a name, an address and a description, a ready flag, and whether a
 * verify code is needed. It also holds the code itself, a payment result string and an order id,
 * all stored and returned as given.
 */
package com.bridetra.platform.single.net.response;

public class PayResponse extends BaseResponse {
	
	private String name;
	private String address;
	private String description;
	/**
	 * ready starts false explicitly; needVerifyCode also starts false, as a boolean field's
	 * default.
	 */
	private boolean ready = false;
	
	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns obj.toString() for a non-null object and null otherwise, so a null input never
	 * becomes the text "null".
	 */
	private String stringOf(Object obj) {
		if (obj != null) {
			return obj.toString();
		} else {
			return null;
		}
	}

	// A quick-pay step's outcome: whether a verify code is needed, the code, and the payment
	// result "1" dealing, "2" failed, "3" paid.
	private boolean needVerifyCode;
	private String verifyCode;
	/**
	 * paymentResult is kept as a string; nothing here parses it.
	 */
	private String paymentResult;
	private String orderId;

	public boolean isNeedVerifyCode() {
		return needVerifyCode;
	}

	public void setNeedVerifyCode(boolean needVerifyCode) {
		this.needVerifyCode = needVerifyCode;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getPaymentResult() {
		return paymentResult;
	}

	public void setPaymentResult(String paymentResult) {
		this.paymentResult = paymentResult;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
