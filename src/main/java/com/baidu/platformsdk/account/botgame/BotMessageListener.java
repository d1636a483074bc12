/*
 * Receives bot SDK events through one shared instance. It relays intent, link-click and
 * screen-navigation events to each registered IBotIntentCallback in the order they were added.
 * Connection and registration status events are only logged. The callback list is an
 * unsynchronized ArrayList, so one callback added twice is called twice.
 */
package com.baidu.platformsdk.account.botgame;

import com.baidu.duer.botsdk.BotIdentity;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.botsdk.IBotMessageListener;
import com.baidu.duer.botsdk.Log;
import com.baidu.sapi2.NoProguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BotMessageListener implements IBotMessageListener, NoProguard {

    /**
     * Callbacks must not be added or removed while a dispatch loop below is running. The for-each
     * iterator throws ConcurrentModificationException if the list changes mid-loop.
     */
    private List<IBotIntentCallback> callbacks = new ArrayList<>();

    private BotMessageListener() {

    }

    public void addCallback(IBotIntentCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(IBotIntentCallback callback) {
        // ArrayList.remove drops only the first equal entry, so a callback added twice stays
        // registered once.
        callbacks.remove(callback);
    }

    public void clearCallback() {
        callbacks.clear();
    }

    // 内部类实现实例创建是懒加载的，必要时创建，无额外开销，天生线程安全，调用效率高
    private static class InsanceHolder {
        /**
         * The holder class loads on the first getInstance call, and JVM class initialization
         * creates the instance exactly once.
         */
        private static BotMessageListener INSTANCE = new BotMessageListener();
    }

    public static BotMessageListener getInstance() {
        return InsanceHolder.INSTANCE;
    }

    @Override
    public void onHandleIntent(String eventId, BotIdentity botInfo, BotIntent intent, String response) {
        // eventId and botInfo are not forwarded; each callback gets only the intent and the raw
        // response string.
        for (IBotIntentCallback callback : callbacks) {
            callback.handleIntent(intent, response);
        }
    }

    @Override
    public void onClickLink(String link, HashMap<String, String> dataMap) {
        for (IBotIntentCallback callback : callbacks) {
            callback.onClickLink(link, dataMap);
        }
    }

    @Override
    public void onHandleScreenNavigatorEvent(int event) {
        for (IBotIntentCallback callback : callbacks) {
            callback.onHandleScreenNavigatorEvent(event);
        }
    }

    @Override
    public void onCloseRequested() {
        Log.i("onCloseRequested");
    }

    @Override
    public void onConnect() {
        Log.i("onConnect");
    }

    @Override
    public void onDisconnect() {
        Log.i("onDisconnect");
    }

    @Override
    public void onRegisterFailed(int subAction) {
        Log.i("onRegisterFailed:" + subAction);
    }

    @Override
    public void onRegisterSucceed() {
        Log.i("onRegisterSucceed");
    }

}
