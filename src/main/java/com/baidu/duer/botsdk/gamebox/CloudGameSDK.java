/*
 * Picks one cloud-game backend when the singleton is first built, then forwards listenerClient,
 * sendCustomDataToClient and requestAuth to it. The BD environment check runs first, and the
 * static channel chooses between its two backends. The Mivevia check is tried only when the BD
 * check fails. When neither environment is detected, no backend is kept, every forwarding call
 * becomes a no-op and isCloudPhoneEnvironment returns false.
 */
package com.baidu.duer.botsdk.gamebox;

import android.content.Context;

import com.baidu.operationsdk.BDGameSDK;
import com.mivevia.gamesdk.MiveviaGameSDK;

import java.util.Map;

public class CloudGameSDK {

    private static CloudGameSDK instance;

    /**
     * 1 : 百度云端环境下使用Duoku实现。
     */
    private static int channel;
    private ICloudGameFunction gameFunction = null;

    /**
     * Runs once per process. BDGameBoxImpl and MiveviaGameBoxImpl keep the context given here, and
     * contexts passed to later getInstance calls are ignored.
     */
    private CloudGameSDK(Context context) {
        if (BDGameSDK.getInstance(context).isCloudPhoneEnvironment()) {
            if (channel == 1) {
                this.gameFunction = new BridetraBDGameBoxImpl();
            } else {
                this.gameFunction = new BDGameBoxImpl(context);
            }
        } else if (MiveviaGameSDK.getInstance().isCloudPhoneEnvironment()) {
            // The Mivevia SDK is initialised before its backend is created.
            MiveviaGameSDK.getInstance().init(context);
            gameFunction = new MiveviaGameBoxImpl(context);
        }
    }

    public static CloudGameSDK getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudGameSDK.class) {
                if (instance == null) {
                    instance = new CloudGameSDK(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置渠道，需在首次调用getInstance前设置。channel =1 时百度云端环境使用Duoku实现。
     *
     * @param channel 渠道
     */
    public static void setChannel(int channel) {
        CloudGameSDK.channel = channel;
    }

    /**
     * 返回当前环境是否为云端游戏环境
     *
     * @return 是否是云端游戏环境
     */
    public boolean isCloudPhoneEnvironment() {
        // The answer is fixed at construction, so neither SDK is asked again.
        return gameFunction != null;
    }

    /**
     * 监听客户端发送过来的数据并回调
     *
     * @param callback 数据回调
     */
    public void listenerClient(final IDataReceivedCallback callback) {
        if (gameFunction != null) {
            gameFunction.listenerClient(callback);
        }
    }


    /**
     * 发送自定义数据给手机端
     *
     * @param dataMap 自定义数据
     */
    public void sendCustomDataToClient(final Map<String, String> dataMap) {
        if (gameFunction != null) {
            gameFunction.sendCustomDataToClient(dataMap);
        }
    }

    /**
     * 请求云端权限
     */
    public void requestAuth() {
        if (gameFunction != null) {
            gameFunction.requestAuth();
        }
    }
}
