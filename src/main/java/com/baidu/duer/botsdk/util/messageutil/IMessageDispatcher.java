package com.baidu.duer.botsdk.util.messageutil;

import android.os.Message;

/**
 * 消息分发器
 */
public interface IMessageDispatcher {

    /**
     * 消息分发
     *
     * @param message 要分发的消息
     */
    void dispatchMessage(Message message);
}
