/*
 * Setter-only holder a parser fills from the prepay reply: an order id, a token id and an integer
 * status. Nothing shown reads them back.
 */
package com.bridetra.platform.single.net.response;

/**
 * Prepay reply of the WeChat pay through WFT (tag 171).
 */
public class WFTWeixinprePayInfoResult extends BaseResponse {
    private String orderId;
    private String tokenId;
    private int status;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
