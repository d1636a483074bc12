/*
 * Global mutable statics with no synchronization: readers see whatever the last setter or init
 * reply stored, and every address stays null until something sets it.
 */
package com.baidu.platformsdk.protocol;

import com.baidu.platformsdk.BDPlatformSetting;

/**
 * The passport server's addresses (there are no defaults: setServerUrl or init replies set them),
 * the debug domain and the flags init replies carry.
 */
public class ProtocolConfig {

    /** Init and system requests; init replies may move it (SdkSysBackCallUrl, BackCallUrl). */
    public static String sysUrl;
    public static String baseUrl;
    public static String accountUrl;
    public static String loginUrl;
    /** Cloud and bot game logins. */
    public static String SERVER_URL;
    /** Seda of the last init reply. */
    public static String sSecretKey;
    public static BDPlatformSetting.Domain domain;
    /** PayUrlState of the last init reply. */
    public static boolean payUrlEnabled;

    /** Points every passport address at one server, e.g. "http://127.0.0.1:8080/". */
    public static void setServerUrl(String url) {
        // SERVER_URL takes the same value too, so cloud and bot game logins also go to this
        // server.
        sysUrl = url;
        baseUrl = url;
        accountUrl = url;
        loginUrl = url;
        SERVER_URL = url;
    }

    /**
     * Moves only the init and system address; the other addresses keep their values.
     */
    public static void setSysUrl(String url) {
        sysUrl = url;
    }

    public static void setPayUrlEnabled(boolean enabled) {
        payUrlEnabled = enabled;
    }
}
