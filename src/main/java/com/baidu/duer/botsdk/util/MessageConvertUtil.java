/*
 * Converts Android Messages to and from string maps so they can travel as custom data. Each
 * message is keyed by its what, and its data Bundle is carried as JSON.
 */
package com.baidu.duer.botsdk.util;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.bot.directive.payload.JsonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageConvertUtil {


    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * 将消息打包成map
     *
     * @param msg 消息
     * @return 打包好的map
     */
    public static Map<String, String> packMessageToMap(Message msg) {
        Map<String, Object> data = bundleToMap(msg.getData());
        Map<String, String> messageMap = new HashMap<>();
        // With what 3, the map holds one entry keyed "3" whose value is the data bundle as JSON.
        messageMap.put(msg.what + "", JsonUtil.toJson(data));
        return messageMap;
    }

    /**
     * 将map解包成Message
     *
     * @param messageMap 打包好的map
     * @return 解包后的Message，map为空时返回null
     */
    public static Message unpackMapToMessage(Map<String, String> messageMap) {
        if (messageMap == null || messageMap.isEmpty()) {
            return null;
        }
        Message message = new Message();
        for (String key : messageMap.keySet()) {
            String data = messageMap.get(key);

            Map<String, Object> thisMessage = JSONObject.parseObject(data);
            Bundle bundle = new Bundle();
            // The parsed JSON object is stored whole under message_map, so the rebuilt bundle does
            // not have the original bundle keys at top level.
            bundle.putSerializable("message_map", (Serializable)thisMessage);
            // A non-numeric key makes Integer.valueOf throw NumberFormatException. With several
            // entries, each pass overwrites what and data, so the last entry visited wins.
            message.what = Integer.valueOf(key);
            message.setData(bundle);
        }
        return message;
    }

}
