/*
 * String constants for analytics reporting: four event type values, plus two nested groups that
 * each pair an ID string with the event names reported under it. The values are passed as they
 * are, so changing one changes what gets reported.
 */
package com.baidu.duer.bot.util;

public class AnalyticsConstants {

    public final static String CLICK="click";
    public final static String SHOW="show";
    public final static String PLAY="play";
    public final static String QUERY="query";

    public static class BotAppEventReport{
        public final static String ID = "5179";
        public static final String BOTAPP_REQUEST_USER_AGE_INFO = "botapp_request_user_age_info";
    }

    public static class BotSdkDirectiveStatices{
        public final static String ID = "5178";
        public static final String CLIENT_SDK_RECEIVED = "client_sdk_received";
        public static final String MASTERSDK_RECEIVED = "mastersdk_received";
        public static final String PLUGIN_RECEIVED = "plugin_received";

    }

}
