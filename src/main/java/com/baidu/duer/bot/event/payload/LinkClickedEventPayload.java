/*
 * Body of LinkClickedEvent.
 */
package com.baidu.duer.bot.event.payload;

/**
 * A link opened by the app, e.g. "dueros://botId/pay?...", and who opened it.
 */
public class LinkClickedEventPayload {
    public String url;
    public Initiator initiator;

    public static class Initiator {
        public String type;

        /**
         * The initiator type is a free string; this class does not restrict its values.
         */
        public Initiator(String type) {
            this.type = type;
        }
    }
}
