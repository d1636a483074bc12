/*
 * Fixes the header of a charge request to the bot_app_sdk namespace and the name ChargeRequired;
 * only the payload varies.
 */
package com.baidu.duer.bot.event.payload;

public class ChargeEvent extends Event {
    public ChargeEvent(ChargeRequiredEventPayload payload) {
        super("ai.dueros.device_interface.bot_app_sdk", "ChargeRequired", payload);
    }
}
