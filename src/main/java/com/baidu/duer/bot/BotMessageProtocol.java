/*
 * Maps between container packages and the bot names built on them, and names the capacities and
 * status a container reports. The SpecialAPPs table is the one source of prefixes:
 * getPrefixFromPackageName turns a container's full package into its prefix, and
 * getRealPackageName strips that prefix from a bot name.
 */
package com.baidu.duer.bot;

/**
 * Names shared by the bot SDK and the bot master: DuerOS capacities, the special container apps and
 * the bot status that a container reports.
 */
public class BotMessageProtocol {

    /**
     * DuerOS capacities an app may trigger; the name is sent as key_trigger_dueros_capacity_name.
     */
    public enum DuerOSCapacity {
        AI_DUER_SHOW_REQUEST_ENABLE_CAMERA,
        AI_DUER_SHOW_UPDATE_BOT_STATUS
    }

    /**
     * Container apps that run other bots' apps; their bots are named "prefix.packageName".
     */
    public enum SpecialAPPs {
        CLOUD_APP("com.baidu.duer.cloudapp", "cloudapp");

        private final String packageName;
        private final String prefix;

        SpecialAPPs(String packageName, String prefix) {
            this.packageName = packageName;
            this.prefix = prefix;
        }

        /**
         * The package name without a container prefix: "cloudapp.com.a.b" gives "com.a.b"; any other
         * name is returned as it is.
         */
        public static String getRealPackageName(String packageName) {
            if (packageName != null) {
                for (SpecialAPPs app : values()) {
                    // The dot is part of the match, so "cloudappx.y" is returned unchanged; with
                    // several apps, the first prefix that matches wins.
                    if (packageName.startsWith(app.prefix + ".")) {
                        return packageName.substring(app.prefix.length() + 1);
                    }
                }
            }
            // Null, and names without a known prefix, fall through to here unchanged.
            return packageName;
        }

        /**
         * The prefix of a container app's package, or null when the package is no container.
         */
        public static String getPrefixFromPackageName(String packageName) {
            for (SpecialAPPs app : values()) {
                // This is an exact match on the full package: "com.baidu.duer.cloudapp" gives
                // "cloudapp". Null never equals a package name, so null gives null.
                if (app.packageName.equals(packageName)) {
                    return app.prefix;
                }
            }
            return null;
        }
    }

    /**
     * Payload of AI_DUER_SHOW_UPDATE_BOT_STATUS.
     */
    public static class BotStatusInfo {
        public String botAppId;
        public BotStatus botStatus;
    }

    public enum BotStatus {
        BOT_RESUMED
    }
}
