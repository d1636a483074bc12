/*
 * Static holder for cloud game login values; CloudGameAccount copies them in on each CLOUD_LOGIN
 * action, and they stay null until then.
 */
package com.baidu.platformsdk.account.cloudGame;

public class AppConfigMgr {
    private static final String PREFS_FILE_NAME = "config";


    public static String mCUID;
    public static String mIpAdress;
    public static String mAppid;
    public static String mAccessToken;
}
