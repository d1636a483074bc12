/*
 * Moves bot messages across the cloud-game data channel. uploadMessage turns a received
 * custom-data map into a Message for the master. setGameBoxDataDispatcher installs the shared
 * dispatcher in MessageDispatchUtil and drains its pending queue head first.
 */
package com.baidu.duer.botsdk.gamebox;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.botsdk.Log;
import com.baidu.duer.botsdk.util.MessageConvertUtil;
import com.baidu.duer.botsdk.util.messageutil.MessageDispatchUtil;

import java.util.Map;

public class GameBoxDispatchUtil {

    public static final String KEY_BOT_MESSAGE = "cloud_bot_message";

    public static void uploadMessage(Map<String, String> customData) {
        // A missing or empty value ends the call quietly. Otherwise the value is parsed as JSON,
        // and its object form must be the what-to-JSON map that
        // MessageConvertUtil.packMessageToMap produces.
        String botMessage = customData.get(KEY_BOT_MESSAGE);
        Log.i("KEY_BOT_MESSAGE:" + botMessage);
        if (TextUtils.isEmpty(botMessage)) {
            return;
        }
        MessageDispatchUtil.dispatchMessageToMaster(
                MessageConvertUtil.unpackMapToMessage((Map) JSONObject.parseObject(botMessage)));
    }


    /**
     * 注册消息分发监听，并分发已缓存的消息
     *
     * @param dispatcher 分发器
     */
    public static void setGameBoxDataDispatcher(IGameBoxDataDispatcher dispatcher) {
        Log.i("set bot message dispatcher");
        MessageDispatchUtil.sGameBoxDataDispatcher = dispatcher;
        if (MessageDispatchUtil.sGameBoxDataDispatcher != null) {
            while (!MessageDispatchUtil.pendingMessages.isEmpty()) {
                MessageDispatchUtil.sGameBoxDataDispatcher.dispatchMessage(MessageDispatchUtil.pendingMessages.poll());
            }
        }
    }


}
