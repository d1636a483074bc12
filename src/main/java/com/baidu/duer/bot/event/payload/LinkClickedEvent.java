/*
 * Reports an opened link as LinkClicked in the custom_user_interaction namespace.
 */
package com.baidu.duer.bot.event.payload;

public class LinkClickedEvent extends Event {
    public LinkClickedEvent(LinkClickedEventPayload payload) {
        super("ai.dueros.device_interface.extensions.custom_user_interaction", "LinkClicked", payload);
    }
}
