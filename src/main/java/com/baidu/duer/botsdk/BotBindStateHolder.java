/*
 * Defers work until the bot binding is usable. runOnBound runs a task at once when the state
 * allows it and otherwise queues it, and setState drains the queue in insertion order once the
 * state becomes BOT_BIND_SUCCESS or BOT_READY. Both hold the instance lock, so queued tasks run on
 * the thread calling setState while it holds that lock.
 */
package com.baidu.duer.botsdk;

import java.util.ArrayList;
import java.util.List;

class BotBindStateHolder {
    private BotBindState state;
    private final List<Runnable> pendingTasks = new ArrayList<Runnable>();

    public synchronized void setState(BotBindState botBindState) {
        state = botBindState;
        // BOT_LOCAL_VERIFY_PASS is not listed here: tasks queued earlier keep waiting, even though
        // runOnBound would run new ones immediately in that state.
        if (BotBindState.BOT_BIND_SUCCESS.equals(state) || BotBindState.BOT_READY.equals(state)) {
            for (Runnable runnable:pendingTasks) {
                runnable.run();
            }
            pendingTasks.clear();
        }
    }

    public synchronized void runOnBound(Runnable runnable) {
        Log.i("run on bind success and current task:" + runnable + " current state:" + state);
        if (BotBindState.BOT_BIND_SUCCESS.equals(state) ||
                BotBindState.BOT_READY.equals(state) || BotBindState.BOT_LOCAL_VERIFY_PASS.equals(state)) {
            runnable.run();
        } else {
            pendingTasks.add(runnable);
        }
    }

    public BotBindState getState() {
        return state;
    }

    public enum BotBindState {
        BOT_NONE,
        BOT_BINDING,
        BOT_BIND_SUCCESS,
        BOT_LOCAL_VERIFY_PASS,
        BOT_READY,
    }


}
