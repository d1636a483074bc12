/*
 * Sets up the bot SDK: initializes it, enables its logging and registers the shared
 * BotMessageListener with two random strings and their signatures. Any exception during setup is
 * caught and dropped, so init returns normally whether or not setup worked.
 */
package com.baidu.platformsdk.account.botgame;

import android.content.Context;

import com.baidu.duer.botsdk.BotSdk;

public class BotGameAccount {
    private static BotGameAccount instance = new BotGameAccount();

    public static BotGameAccount getInstance() {
        return instance;
    }

    public void init(Context context) {
        try {
            // 初始化
            BotSdk.getInstance().init(context, 1);
            // 设置log开关
            BotSdk.enableLog(true);
            // 注册消息监听, 附带两个随机串及其签名

            String appkey = GameBoxConstants.RANDOM1_PREFIX + Math.random();
            // Like appkey above, this is a fixed prefix plus Math.random(), a double in [0,1).
            // Each init call therefore registers fresh strings.
            String deviceId = GameBoxConstants.RANDOM2_PREFIX + Math.random();

            // Each random string travels with its own BotSDKUtils.sign result. The listener is the
            // singleton that relays bot events to IBotIntentCallback objects.
            BotSdk.getInstance().register(BotMessageListener.getInstance(), GameBoxConstants.BOT_ID, appkey, BotSDKUtils
                    .sign
                            (appkey), deviceId, BotSDKUtils.sign(deviceId));
        } catch (Exception e) {

        }
    }

}
