package com.baidu.duer.botsdk.gamebox;

import java.util.Map;

/**
 * Target for bot messages that arrive through the game box channel.
 */
public interface IGameBoxDataDispatcher {
    /**
     * 分发消息
     * @param msg 消息
     */
    void dispatchMessage(Map<String, String> msg);

}
