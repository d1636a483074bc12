/*
 * Contract for code that wants the bot events BotMessageListener relays: intents with their
 * response, link clicks, and screen navigation events.
 */
package com.baidu.platformsdk.account.botgame;

import com.baidu.duer.botsdk.BotIntent;

import java.util.HashMap;

public interface IBotIntentCallback {

    void handleIntent(BotIntent intent, String response);

    void onClickLink(String link, HashMap<String, String> dataMap);

    void onHandleScreenNavigatorEvent(int event);
}
