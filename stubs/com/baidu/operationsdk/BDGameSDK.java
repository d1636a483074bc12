// Stand-in for the cloud-phone operation SDK (com.baidu.operationsdk). The real SDK runs inside the
// provider's cloud phone and carries data to the user's client over its own channel. This machine is
// no cloud phone until the cloud phone's side says so: clientAction (called only by a test or the
// start program, never by the app) turns the cloud phone on and delivers an action from the user's
// client to the listener the app gave. Data sent to the client has nowhere to go and is only logged.
package com.baidu.operationsdk;

import android.content.Context;
import android.util.Log;

import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.Map;

public class BDGameSDK {
    private static BDGameSDK instance;
    private boolean cloudPhone;
    private BDGameActionListener listener;

    public static synchronized BDGameSDK getInstance(Context context) {
        if (instance == null) {
            instance = new BDGameSDK();
        }
        return instance;
    }

    public boolean isCloudPhoneEnvironment() {
        return cloudPhone;
    }

    public void listenerClient(BDGameActionListener listener) {
        this.listener = listener;
    }

    public void sendCustomDataToClient(Map<String, String> data) {
        Log.i("BDGameSDK", "no client, custom data not sent: " + data);
    }

    /** The cloud phone's side: the user's client sends action with params. */
    public void clientAction(OperationAction action, Map<String, String> params) {
        cloudPhone = true;
        if (listener != null) {
            listener.processAction(action, params);
        }
    }
}
