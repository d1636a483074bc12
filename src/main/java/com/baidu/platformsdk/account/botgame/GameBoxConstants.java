/*
 * Fixed strings used when registering with the bot SDK: the bot ID and the prefixes for the two
 * random registration strings.
 */
package com.baidu.platformsdk.account.botgame;

/**
 * 游戏盒子一些常量
 */
public class GameBoxConstants {

    public static final String RANDOM1_PREFIX = "eeb42d30";

    public static final String RANDOM2_PREFIX = "e70f747e";


    public static final String BOT_ID = "YOUR_BOT_ID";

    public static final String BOT_KEY = "YOUR_BOT_KEY";

}
