/*
 * Filled by name when parsed through JsonUtil; object fields absent from the directive stay null.
 */
package com.baidu.duer.bot.directive.payload;

/**
 * Payload of the NotifyChargeStatus directive.
 */
public class NotifyChargeStatusPayload {
    public String purchaseResult;
    public AuthorizationDetails authorizationDetails;
    public String baiduOrderReferenceId;
    public String sellerOrderId;
    public String message;

    public static class AuthorizationDetails {
        public AmountInfo authorizationAmount;
        public AmountInfo capturedAmount;
        /**
         * This is a primitive, so a missing timestamp reads as 0 rather than null.
         */
        public long creationTimestamp;
    }
}
