/*
 * Holds seven strings describing one channel's offer, set through setters only; nothing is read
 * back through this class. It is not Serializable, and discount and validTime are kept as raw text
 * with no parsing.
 */
package com.bridetra.platform.single.item;

/**
 * A benefit a third-party pay channel offers.
 */
public class ThirdPayBenefitItem {
    private String channel;
    private String content;
    private String discount;
    private String extra;
    private String freeq;
    private String uploadKey;
    private String validTime;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFreeq(String freeq) {
        this.freeq = freeq;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }
}
