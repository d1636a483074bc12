/*
 * A stateless static helper that hands signing to SignatureUtils with the fixed
 * GameBoxConstants.BOT_KEY.
 */
package com.baidu.platformsdk.account.botgame;

import com.baidu.duer.botsdk.util.SignatureUtils;

/**
 * Signs the random strings sent at bot registration with the bot's key.
 */
public class BotSDKUtils {

    public static String sign(String random) {
        return SignatureUtils.sign(random, GameBoxConstants.BOT_KEY);
    }
}
