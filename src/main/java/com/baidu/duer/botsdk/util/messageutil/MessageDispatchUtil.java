/*
 * Routes Android Messages along two paths and holds them while no receiver is registered. Game-box
 * messages are converted to maps and sent to sGameBoxDataDispatcher, or queued in pendingMessages.
 * Master messages go to masterDispatcher, or wait in pendingMasterMessages until setDispatcher
 * registers a receiver and replays them. All state is static, and the concurrent queues let any
 * thread enqueue.
 */
package com.baidu.duer.botsdk.util.messageutil;

import android.os.Message;

import com.baidu.duer.botsdk.Log;
import com.baidu.duer.botsdk.gamebox.IGameBoxDataDispatcher;
import com.baidu.duer.botsdk.util.MessageConvertUtil;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 消息分发工具类
 */

public class MessageDispatchUtil {

    public static final Queue<Map> pendingMessages = new ConcurrentLinkedQueue<>();

    public static IGameBoxDataDispatcher sGameBoxDataDispatcher = null;

    private static IMessageDispatcher masterDispatcher;

    private static final Queue<Message> pendingMasterMessages = new ConcurrentLinkedQueue<>();

    public static void dispatchGameBoxData(Message msg) {
        Map messageMap = MessageConvertUtil.packMessageToMap(msg);
        Log.i("dispatch message:" + messageMap + " dispatcher:" + sGameBoxDataDispatcher);
        // Reading the field once makes the null check and the call use the same reference even if
        // another thread resets the field in between.
        IGameBoxDataDispatcher gameBoxDataDispatcher = sGameBoxDataDispatcher;
        if (gameBoxDataDispatcher != null) {
            gameBoxDataDispatcher.dispatchMessage(messageMap);
        } else {
            pendingMessages.offer(messageMap);
        }
    }

    public static void setDispatcher(IMessageDispatcher dispatcher) {
        masterDispatcher = dispatcher;
        if (dispatcher != null) {
            // Replays held messages in arrival order; passing null just clears the dispatcher, so
            // later messages queue again.
            while (!pendingMasterMessages.isEmpty()) { //消息重发
                masterDispatcher.dispatchMessage(pendingMasterMessages.poll());
            }
        }
    }

    public static void dispatchMessageToMaster(Message msg) {
        Log.i("dispatch message and meg what:" + msg.what + " data:" + msg.getData());
        IMessageDispatcher dispatcher = masterDispatcher;
        if (dispatcher != null) {
            dispatcher.dispatchMessage(msg);
        } else {
            pendingMasterMessages.offer(msg);
        }
    }
}
