/*
 * Contract that each cloud-game backend implements; CloudGameSDK holds one instance and forwards
 * its public calls to it.
 */
package com.baidu.duer.botsdk.gamebox;

import java.util.Map;

public interface ICloudGameFunction {


    void listenerClient(IDataReceivedCallback callback);

    void sendCustomDataToClient(Map<String, String> custom);

    /**
     * 请求云端权限
     */
    void requestAuth();

    boolean isCloudPhoneEnvironment();
}
