/*
 * Parsed by name; the nested app carries the URL and token, and stays null when the directive
 * omits it.
 */
package com.baidu.duer.bot.directive.payload;

/**
 * Payload of the NotifyLinkAccountSuccess directive.
 */
public class NotifyLinkAccountSuccessPayload {
    public App app;

    public static class App {
        public String url;
        public String accessToken;
    }
}
