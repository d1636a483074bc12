/*
 * Backend whose data and auth methods only log an info line and return, while
 * isCloudPhoneEnvironment always reports true. CloudGameSDK builds it only inside the BD cloud
 * environment when channel is 1.
 */
package com.baidu.duer.botsdk.gamebox;

import com.baidu.duer.botsdk.Log;

import java.util.Map;

public class BridetraBDGameBoxImpl implements ICloudGameFunction {



    @Override
    public void listenerClient(IDataReceivedCallback callback) {
        Log.i("Bridetra BDCloud, listenerClient do nothing!");
    }

    @Override
    public void sendCustomDataToClient(Map<String, String> map) {
        Log.i("Bridetra BDCloud, sendCustomDataToClient do nothing!");
    }

    @Override
    public void requestAuth() {
        Log.i("Bridetra BDCloud, requestAuth do nothing!");
    }

    @Override
    public boolean isCloudPhoneEnvironment() {
        return true;
    }
}
