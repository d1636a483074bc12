/*
 * Listens for cloud game actions from the operation SDK and records the values sent with a login.
 * init registers an anonymous listener. On CLOUD_LOGIN, that listener copies uid, ip, appid and
 * accesstoken into this singleton's private fields and into AppConfigMgr's static fields. Every
 * other action is ignored.
 */
package com.baidu.platformsdk.account.cloudGame;

import android.content.Context;

import com.baidu.operationsdk.BDGameActionListener;
import com.baidu.operationsdk.BDGameSDK;
import com.baidu.operationsdk.commonlib.OperationAction;
import com.baidu.platformsdk.utils.Logger;

import java.util.Map;

public class CloudGameAccount {
    private static CloudGameAccount instance = new CloudGameAccount();

    public static CloudGameAccount getInstance() {
        return instance;
    }

    /**
     * 云游戏登录时下发的用户 CUID。
     */
    private String mCUID;

    /**
     * 云游戏登录时下发的 IP 地址。
     */
    private String mIpAdress;

    /**
     * 云游戏登录时下发的 APPID。
     */
    private String mAppid;
    /**
     * 云游戏登录时下发的 token。
     */
    private String mAccessToken;

    /**
     * Each call registers a new listener object with the SDK; nothing here removes one added by an
     * earlier call.
     */
    public void init(Context context) {
        BDGameSDK sdk = BDGameSDK.getInstance(context);
        sdk.listenerClient(new BDGameActionListener() {

            @Override
            public void processAction(OperationAction action, Map<String, String> params) {
                switch (action) {
                    case CLOUD_LOGIN: {
                        // Map.get returns null for a key that is absent, so a login without that
                        // key overwrites the stored value with null.
                        mCUID = params.get("uid");
                        mIpAdress = params.get("ip");
                        mAppid = params.get("appid");
                        mAccessToken = params.get("accesstoken");

                        // The logged text includes uid, ip and appid but leaves out the access
                        // token.
                        String testStr = "action:" + action.name() + "\n" + "cuid:" + params.get("uid") + "\nip:" +
                                params.get("ip") +
                                "\nappid:" + params.get("appid");
                        Logger.debug(CloudGameAccount.class, "Post: " + "下行 : cloud_account = " + testStr);

                        // Copied right after the private fields, so after each login both places
                        // hold the same four values.
                        AppConfigMgr.mCUID = mCUID;
                        AppConfigMgr.mIpAdress = mIpAdress;
                        AppConfigMgr.mAppid = mAppid;
                        AppConfigMgr.mAccessToken = mAccessToken;

                        break;
                    }
                    default:
                        break;
                }
            }

        });


    }


}
