/*
 * Sends LinkAccountRequired in the bot_app_sdk namespace, with the package to link.
 */
package com.baidu.duer.bot.event.payload;

public class LinkAccountRequiredEvent extends Event {
    public LinkAccountRequiredEvent(LinkAccountRequiredEventPayload payload) {
        super("ai.dueros.device_interface.bot_app_sdk", "LinkAccountRequired", payload);
    }
}
