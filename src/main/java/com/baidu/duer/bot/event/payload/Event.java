/*
 * Base of the outgoing events: each subclass fixes the namespace and name and passes only its
 * payload.
 */
package com.baidu.duer.bot.event.payload;

/**
 * An event the app sends to DuerOS through the bot master: its header names it, the payload
 * carries its values.
 */
public class Event {
    public final Header header;
    public final Object payload;

    /**
     * The constructor is package-private, so new event kinds can only be subclasses in this
     * package. The header is built once and never changes.
     */
    Event(String namespace, String name, Object payload) {
        this.header = new Header(namespace, name);
        this.payload = payload;
    }

    public static class Header {
        public final String namespace;
        public final String name;

        Header(String namespace, String name) {
            this.namespace = namespace;
            this.name = name;
        }
    }
}
