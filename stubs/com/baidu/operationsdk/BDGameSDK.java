// Stand-in for the cloud-phone operation SDK (com.baidu.operationsdk). The real SDK runs inside the
// provider's cloud phone and carries data to the user's client over its own channel. This machine is
// no cloud phone, so the stand-in says so: no client is there to send actions, and data sent to the
// client has nowhere to go and is only logged.
package com.baidu.operationsdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class BDGameSDK {
    private static final BDGameSDK INSTANCE = new BDGameSDK();

    public static BDGameSDK getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isCloudPhoneEnvironment() {
        return false;
    }

    public void listenerClient(BDGameActionListener listener) {
        Log.i("BDGameSDK", "no cloud phone, no client actions to listen to");
    }

    public void sendCustomDataToClient(Map<String, String> data) {
        Log.i("BDGameSDK", "no cloud phone, custom data not sent: " + data);
    }
}
