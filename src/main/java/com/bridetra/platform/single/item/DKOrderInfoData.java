/*
 * Plain holder for an order's id, prices, product id, pay channel and status, filled through
 * setters. Prices are kept as strings, so no arithmetic or formatting happens here.
 */
package com.bridetra.platform.single.item;

/**
 * An order's outcome as reported to the game.
 */
public class DKOrderInfoData {
    private String dkOrderId;
    private String dkOrderPrice;
    /**
     * Has a setter but no getter in this class.
     */
    private String dkOrderPrice_Original;
    private String dkOrderProductId;
    /**
     * The channel is held twice, as an enum here and as text in payChannelString. The two setters
     * are independent, so setting one leaves the other untouched, and any match between them is up
     * to the caller.
     */
    private DKOrderPayChannelData dkOrderPayChannel;
    /**
     * Null until setDkOrderStatus is called.
     */
    private DKOrderStatus dkOrderStatus;
    private String payChannelString;

    public String getDkOrderId() {
        return dkOrderId;
    }

    public void setDkOrderId(String dkOrderId) {
        this.dkOrderId = dkOrderId;
    }

    public String getDkOrderPrice() {
        return dkOrderPrice;
    }

    public void setDkOrderPrice(String dkOrderPrice) {
        this.dkOrderPrice = dkOrderPrice;
    }

    public void setDkOrderPrice_Original(String dkOrderPrice_Original) {
        this.dkOrderPrice_Original = dkOrderPrice_Original;
    }

    public String getDkOrderProductId() {
        return dkOrderProductId;
    }

    public void setDkOrderProductId(String dkOrderProductId) {
        this.dkOrderProductId = dkOrderProductId;
    }

    public DKOrderPayChannelData getDkOrderPayChannel() {
        return dkOrderPayChannel;
    }

    public void setDkOrderPayChannel(DKOrderPayChannelData dkOrderPayChannel) {
        this.dkOrderPayChannel = dkOrderPayChannel;
    }

    public DKOrderStatus getDkOrderStatus() {
        return dkOrderStatus;
    }

    public void setDkOrderStatus(DKOrderStatus dkOrderStatus) {
        this.dkOrderStatus = dkOrderStatus;
    }

    public String getPayChannelString() {
        return payChannelString;
    }

    public void setPayChannelString(String payChannelString) {
        this.payChannelString = payChannelString;
    }
}
