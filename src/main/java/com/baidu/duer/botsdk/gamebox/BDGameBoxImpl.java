/*
 * Adapts BDGameSDK to the ICloudGameFunction contract so that CloudGameSDK can drive it. Each
 * method except requestAuth fetches the SDK through getInstance with the stored context and
 * delegates to it; requestAuth only logs a warning.
 */
package com.baidu.duer.botsdk.gamebox;

import android.content.Context;

import com.baidu.duer.botsdk.Log;
import com.baidu.operationsdk.BDGameActionListener;
import com.baidu.operationsdk.BDGameSDK;
import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.Map;

public class BDGameBoxImpl implements ICloudGameFunction {

    private final Context context;

    public BDGameBoxImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isCloudPhoneEnvironment() {
        return BDGameSDK.getInstance(context).isCloudPhoneEnvironment();
    }

    @Override
    public void listenerClient(final IDataReceivedCallback dataCallback) {
        BDGameSDK.getInstance(context).listenerClient(new BDGameActionListener() {
            @Override
            public void processAction(OperationAction action, Map<String, String> param) {
                // Only CUSTOM_DATA actions reach the caller's callback, and the action's parameter
                // map is passed on unchanged. Every other action is ignored, and a null callback
                // makes CUSTOM_DATA a no-op as well.
                switch (action) {
                    case CUSTOM_DATA:
                        if (dataCallback != null) {
                            dataCallback.onReceive(param);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void sendCustomDataToClient(final Map<String, String> param) {
        BDGameSDK.getInstance(context).sendCustomDataToClient(param);
    }

    @Override
    public void requestAuth() {
        Log.w("Current is BD cloud, do nothing!");
    }
}
