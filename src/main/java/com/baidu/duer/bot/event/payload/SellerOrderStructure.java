/*
 * Identifies the bot's order inside a charge request's seller attributes.
 */
package com.baidu.duer.bot.event.payload;

/**
 * The seller's (the bot's) own order.
 */
public class SellerOrderStructure {
    public String sellerOrderId;
}
