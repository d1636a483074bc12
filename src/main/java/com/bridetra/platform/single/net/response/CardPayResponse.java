/*
 * Carries a name, value, size and offset, together with an order's id, status and price. Each is
 * read and written through plain accessors.
 */
package com.bridetra.platform.single.net.response;

public class CardPayResponse extends BaseResponse {

	/**
	 * These four fields are package-private, so other classes in this package can read or change
	 * them without the accessors.
	 */
	String name;
	String value;
	int size;
	int offset;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	// The order the reply is about (tags 4 and 5).
	private String orderId;
	private int orderStatus;
	/**
	 * The price is an int that reads 0 until setOrderPrice runs.
	 */
	private int orderPrice;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(int orderPrice) {
		this.orderPrice = orderPrice;
	}
}
