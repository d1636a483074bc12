/*
 * Formats SDK log lines and sends them to android.util.Log. The public i, w and e methods use the
 * fixed tag BotSdk, while the package-private variants take a tag and any number of values, which
 * formatArgs joins into one message. setEnabled changes nothing, so logging stays on.
 */
package com.baidu.duer.botsdk;

public final class Log {
    private Log() {
    }

    static void debug(Object content) {
        logDebug("BotSdk", content);
    }

    static void logDebug(String tag, Object... content) {
        android.util.Log.d(tag, formatArgs(tag, content));
    }

    public static void i(Object content) {
        logInfo("BotSdk", content);
    }

    static void logInfo(String tag, Object... content) {
        android.util.Log.i(tag, formatArgs(tag, content));
    }

    public static void w(Object content) {
        logWarn("BotSdk", content);
    }

    static void logWarn(String tag, Object... content) {
        android.util.Log.w(tag, formatArgs(tag, content));
    }

    public static void e(Object content) {
        logError("BotSdk", content);
    }

    static void logError(String tag, Object... content) {
        android.util.Log.e(tag, formatArgs(tag, content));
    }

    private static String formatArgs(String finalTagName, Object[] content) {
        try {
            // A null or empty argument list gives an empty message.
            if (content != null && content.length != 0) {
                StringBuffer sb = new StringBuffer();
                int length = content.length;

                for (int i = 0; i < length; ++i) {
                    Object c = content[i];
                    if (c != null) {
                        // The bar is added for every non-null value past index 0, even when
                        // earlier values were null, so (null, "a") produces |a.
                        if (i != 0) {
                            sb.append("|");
                        }
                        try {
                            // Throwables are expanded to their full stack trace, so
                            // Log.e(exception) prints the trace, not just the message.
                            if (c instanceof Throwable) {
                                Throwable t = (Throwable) c;
                                sb.append(android.util.Log.getStackTraceString(t));
                            } else {
                                sb.append(c.toString());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                return sb.toString();
            } else {
                return "";
            }
        } catch (Throwable t) {
            // A failure while building the message is logged under the same tag and replaced by a
            // fixed fallback text, so it does not reach the caller.
            android.util.Log.e(finalTagName, "convertArrayToString t: " + t.toString());
            return "convertArrayToString null";
        }
    }

    static void setEnabled(boolean enabled) {
        // no-op
    }
}
