/*
 * Holds mutable statics as well as constants. The card pay views share verifyThread and the two
 * order maps through them, so all access goes to one process-wide copy.
 */
package com.bridetra.platform.single.util;

import com.bridetra.platform.single.thread.VerifyOrderStatusThread;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's shared constants and the little state its pay threads share.
 */
public class Constants {
    /** Turns on the debug toasts and dumps. */
    public static final boolean DEBUG = false;
    public static boolean pushEnabled = false;
    /** Operator the channel amounts are filtered on. */
    public static String OPERATOR = "";

    /** Where a game download was started from, for the statistics. */
    public static final int DOWNLOAD_TYPE_ADS_1 = 1;
    public static final int DOWNLOAD_TYPE_ADS_2 = 2;
    public static final int DOWNLOAD_TYPE_INADS = 3;
    public static final int DOWNLOAD_TYPE_NOTICE = 4;
    public static final int DOWNLOAD_TYPE_AGAME_1 = 5;
    public static final int DOWNLOAD_TYPE_AGAME_2 = 6;
    /**
     * Recommend downloads use these tags: the float window's list passes SUSPEND2, and the hot
     * game list passes BOUTIQUE.
     */
    public static final int DOWNLOAD_TYPE_SUSPEND2 = 7;
    public static final int DOWNLOAD_TYPE_BOUTIQUE = 8;

    /** Statistics event names of the pay center. */
    public static final String STAT_PAY_ALIPAY = "pay_alipay";
    public static final String STAT_PAY_WECHAT = "pay_wechat";
    public static final String STAT_PAY_QUICKPAY = "pay_quickpay";
    public static final String STAT_PAY_GAMECARD = "pay_gamecard";
    public static final String STAT_PAY_YEEPAY = "pay_yeepay";
    public static final String STAT_PAY_SMS = "pay_sms";
    public static final String STAT_SMS_CONFIRM = "sms_confirm";
    public static final String STAT_MDO_CONFIRM = "mdo_confirm";
    public static final String EVENT_SUCCESS_DIALOG_CLOSE = "success_dialog_close";

    /** The one thread that checks pending card orders, shared by the card pay views. */
    public static VerifyOrderStatusThread verifyThread;
    /** Card orders marked blocked, and those marked sent, by order id. */
    public static Map<String, Boolean> blockedOrders = new HashMap<String, Boolean>();
    /**
     * Plain HashMaps keyed by order id; an id absent from a map reads as null, not false.
     */
    public static Map<String, Boolean> sentOrders = new HashMap<String, Boolean>();
    /** A pending card order is given up after this many minutes, checked this often. */
    public static int orderTimeoutMinutes = 10;
    /**
     * With the defaults, a pending order is checked every 10 seconds for 10 minutes, which is up
     * to 60 checks.
     */
    public static int queryIntervalSeconds = 10;
}
