/*
 * Public singleton entry point that forwards every call to one MiveviaCloudServiceManager. init
 * must run before sendCustomDataToClient or setListenerForReceiveCustomDataFromClient; otherwise
 * the manager is null and those calls throw. Each init call creates a new manager and starts a new
 * binding.
 */
package com.mivevia.gamesdk;

import android.content.Context;

import com.mivevia.gamesdk.listener.MiveviaGameSDKListener;

import java.util.Map;

public class MiveviaGameSDK {
    private static final String TAG = "MiveviaGameSDK";
    private Context mContext = null;
    private MiveviaCloudServiceManager mMiveviaCloudServiceManager;

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call; the JVM's class initialization makes that
         * creation happen once, even across threads.
         */
        private static final MiveviaGameSDK INSTANCE = new MiveviaGameSDK();
    }

    private MiveviaGameSDK() {
    }

    public static MiveviaGameSDK getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        mContext = context.getApplicationContext();
        mMiveviaCloudServiceManager = new MiveviaCloudServiceManager(mContext);
        mMiveviaCloudServiceManager.init();
    }

    // 判断是否运行在云手机环境
    public boolean isCloudPhoneEnvironment() {
        return MiveviaCloudServiceManager.isCloudPhoneEnvironment();
    }

    public void sendCustomDataToClient(Map<String, String> map) {
        mMiveviaCloudServiceManager.sendCustomDataToClient(map);
    }

    public void setListenerForReceiveCustomDataFromClient(MiveviaGameSDKListener listener) {
        mMiveviaCloudServiceManager.setListenerForReceiveCustomDataFromClient(listener);
    }
}
