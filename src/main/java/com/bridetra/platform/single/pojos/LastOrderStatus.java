/*
 * Holds a payment order's id, its channel and a success flag parsed from a text status.
 */
package com.bridetra.platform.single.pojos;

/**
 * 记住上一次支付订单和状态
 *
 */
public class LastOrderStatus {
    /**
     * The fields are public and also have accessors, so they can be changed either way.
     */
    public String orderId;
    public String channel;
    public boolean isPaySuccess;

    /**
     * Only the exact string "0" marks failure. A null, an empty string or any other text such as
     * "1" or "2" counts as success.
     */
    public LastOrderStatus(String orderId, String channel, String ispaySuccess) {
	super();
	this.orderId = orderId;
	this.channel = channel;
	if("0".equals(ispaySuccess)){
	   this.isPaySuccess = false;	
	}
	else{
	   this.isPaySuccess = true;	    
	}
    }

    public String getOrderId() {
	return orderId;
    }

    public void setOrderId(String orderId) {
	this.orderId = orderId;
    }

    public String getChannel() {
	return channel;
    }

    public void setChannel(String channel) {
	this.channel = channel;
    }

    public boolean isPaySuccess() {
	return isPaySuccess;
    }

    public void setPaySuccess(boolean isPaySuccess) {
	this.isPaySuccess = isPaySuccess;
    }

    @Override
    public String toString() {
	return "LastOrderStatus [orderId=" + orderId + ", channel=" + channel
		+ ", isPaySuccess=" + isPaySuccess + "]";
    }

    
    
}
