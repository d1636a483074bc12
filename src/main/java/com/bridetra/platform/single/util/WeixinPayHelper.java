/*
 * Only writes an info line to the log when an SMS payment fails; nothing else changes.
 */
package com.bridetra.platform.single.util;

/**
 * Told when an SMS pay failed in a pay center opened to offer WeChat pay instead.
 */
public class WeixinPayHelper {
    public static void onPayFailed() {
        Logger.getLogger("WeixinPayHelper").info("sms pay failed; WeChat pay is still offered");
    }
}
