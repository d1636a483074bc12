/*
 * Groups the protocol names the SDK exchanges with the voice side (namespaces, directive and event
 * names, client-context keys) together with a base address, a certificate endpoint and a signature
 * whitelist. The whitelist holds uppercase colon-separated MD5 signature strings in the form
 * SignChecker produces. Two entries are added when the nested class loads, and addSelfSignMd5 can
 * add the host app's own signature at run time.
 */
package com.baidu.duer.bot.util;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class ApiConstants {
    public static final String CUSTOM_URL_BASE = "http://sdk.bot.dueros.ai";

    public static final class NameSpaces {
        public static final String CUSTOM_UI =
                "ai.dueros.device_interface.extensions.custom_user_interaction";
        public static final String NAVIGATION =
                "ai.dueros.device_interface.extensions.screen_navigation";
        public static final String BOT_SDK = "ai.dueros.device_interface.bot_app_sdk";
    }

    public static final class Directives {
        public static final String HANDLE_INTENT = "HandleIntent";
        public static final String HANDLE_UNKNOWN_UTTERANCE = "HandleUnknownUtterance";
        public static final String CLOSE = "Close";
        public static final String OPEN = "Open";
        public static final String CLICK_LINK = "ClickLink";
        public static final String SCROLL = "Scroll";
        public static final String NEXT_PAGE = "NextPage";
        public static final String PREVIOUS_PAGE = "PreviousPage";
        public static final String GO_BACK = "GoBack";
        public static final String GOTO_HOMEPAGE = "GotoHomepage";
        public static final String NOTIFY_BUY_STATUS = "NotifyBuyStatus";
        public static final String NOTIFY_CHARGE_STATUS = "NotifyChargeStatus";
        public static final String NOTIFY_LINK_ACCOUNT_SUCCESS = "NotifyLinkAccountSuccess";
        public static final String EXIT = "Exit";
    }

    public static final class Events {
        public static final String CUSTOM_REQUESTED = "CustomRequested";
        public static final String CLOSED = "Closed";
        public static final String OPENED = "Opened";
        public static final String INSTALLED_APPS_UPLOADED = "InstalledAppsUploaded";
        public static final String SPEAK_REQUESTED = "SpeakRequested";
        public static final String CHARGE_REQUIRED = "ChargeRequired";
        public static final String LINK_ACCOUNT_REQUIRED = "LinkAccountRequired";
    }

    public static final class ClientContext {
        public static final String INTERACTION_STATE = "InteractionState";
        public static final String BOT_APP_STATE = "BotAppState";
    }

    public static final class ServerApi {
        public static final String URL_CERTIFICATE =
                "https://dueros.baidu.com/dbp/nlu/certificate";
    }

    public static final class AppSignWhiteList {
        private static String trustedSignatureOne = "F2:B3:3A:7F:9F:62:7E:F6:1F:4C:24:95:7F:C5:5D:31";
        private static String trustedSignatureTwo = "FF:3C:C4:B3:DF:CB:24:19:EA:8C:F8:AB:FC:BA:66:84";
        /**
         * Static and shared by all callers; entries are only ever added, never removed.
         */
        private static final Set<String> trustedSignatures = new HashSet<>();

        static {
            trustedSignatures.add(trustedSignatureOne);
            trustedSignatures.add(trustedSignatureTwo);
        }

        /**
         * Matches by exact string equality, so case and colons must match the stored form; a null
         * argument returns false without touching the set.
         */
        public static boolean inWhiteList(String certification) {
            return certification != null && trustedSignatures.contains(certification);
        }

        /**
         * Computes the MD5 of the first signing certificate of this app's own package. If that
         * lookup fails, SignChecker returns null and null is stored, which inWhiteList never
         * matches because it rejects null first.
         */
        public static void addSelfSignMd5(Context context) {
            trustedSignatures.add(SignChecker.getAppSignMD5(context, context.getPackageName()));
        }
    }

}
