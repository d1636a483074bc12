/*
 * Filled by name when parsed through JsonUtil; fields absent from the directive stay null,
 * including the nested app with its access token.
 */
package com.baidu.duer.bot.directive.payload;

/**
 * Payload of the NotifyBuyStatus directive.
 */
public class NotifyBuyStatusPayload {
    public String purchaseResult;
    public String productId;
    public String baiduOrderReferenceId;
    public String sellerOrderId;
    public String message;
    public App app;

    public static class App {
        public String accessToken;
    }
}
