/*
 * Shared by the charge request and the charge-status reply; the amount stays text and is never
 * parsed here.
 */
package com.baidu.duer.bot.directive.payload;

/**
 * An amount of money, as a decimal string.
 */
public class AmountInfo {
    public String amount;
}
