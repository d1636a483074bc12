/*
 * Nested holders that become the body of ChargeEvent.
 */
package com.baidu.duer.bot.event.payload;

import com.baidu.duer.bot.directive.payload.AmountInfo;

/**
 * Asks DuerOS to charge the user: the amount to authorise, the seller's order and note, and the
 * package that asks.
 */
public class ChargeRequiredEventPayload {
    /**
     * Field names become the JSON keys when this is serialised with JsonUtil.toJson, so renaming
     * one changes the message.
     */
    public ChargeBaiduPay chargeBaiduPay;
    public String packageName;

    public static class ChargeBaiduPay {
        public AuthorizeAttribute authorizeAttributes;
        public SellerOrderStructure sellerOrderAttributes;
    }

    public static class AuthorizeAttribute {
        public AmountInfo authorizationAmount;
        public String sellerAuthorizationNote;
    }
}
