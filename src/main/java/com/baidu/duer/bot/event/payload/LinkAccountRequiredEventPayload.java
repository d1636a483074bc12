/*
 * One-field body of LinkAccountRequiredEvent; a null package stays null in the event.
 */
package com.baidu.duer.bot.event.payload;

/**
 * Asks the user to link the account of the app's package.
 */
public class LinkAccountRequiredEventPayload {
    public String packageName;
}
