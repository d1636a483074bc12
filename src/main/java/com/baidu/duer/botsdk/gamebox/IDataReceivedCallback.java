/*
 * Receives the string map of custom data that a backend's client listener delivers.
 */
package com.baidu.duer.botsdk.gamebox;

import java.util.Map;

public interface IDataReceivedCallback {

    void onReceive(Map<String, String> map);
}
