/*
 * Holds process-wide mutable statics whose defaults are empty strings or fixed values, so a read
 * before init gets those defaults rather than null.
 */
package com.bridetra.platform.single.setting;

/**
 * The settings the SDK keeps for the process: saved at init from the manifest meta-data and the
 * device, read by the requests and screens.
 */
public class DKSingleSDKSettings {
    public static String SDK_APPID = "";
    public static String SDK_APPKEY = "";
    public static String SDK_CHANNELID = "";
    public static String SDK_PKGNAME = "";
    public static String PHONE_UA = "";
    /** "cm", "cu" or "ct" once the SIM operator is known. */
    public static String PHONE_MNC = "";
    /** 0 landscape, 1 portrait. */
    public static int SCREEN_ORIENT = 1;
    public static boolean CROSSRECOMMEND_INIT_FINSIH = false;
    /**
     * Scheme, host and port that replace those of every URL the SDK opens (its backend's hosts
     * are placeholders). Set with the system property "dksdk.server"; loopback by default.
     */
    public static String SERVER_BASE_URL = System.getProperty("dksdk.server", "http://127.0.0.1:18080");
}
