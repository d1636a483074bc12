/*
 * Shows toasts using one duration rule, sends debug text to the log instead of the screen, and
 * turns local network errors into one fixed message for the player.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.widget.Toast;

import com.bridetra.platform.single.net.NetMessage;

/**
 * The SDK's toasts.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /** duration is Toast.LENGTH_SHORT / LENGTH_LONG, or milliseconds. */
    public static void show(Context context, String text, int duration) {
        // Toast accepts only its two length constants, so every other value is mapped: LENGTH_LONG
        // itself, or 3500 ms and up, shows long, and anything else, such as 2000, shows short.
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG || duration >= 3500
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int textResId, int duration) {
        show(context, context.getString(textResId), duration);
    }

    /** Details meant for the SDK's developers go to the log, not to the player. */
    public static void showDebug(Context context, String text) {
        Logger.getLogger("ToastUtil").debug(text);
    }

    public static void showDebug(Context context, String text, int duration) {
        showDebug(context, text);
    }

    /**
     * Tells the player when a request failed locally (no network or an unreadable reply) and
     * returns true; an error the server answered is left to the caller.
     */
    public static boolean showNetError(Context context, int requestTag, int requestId, int errorCode,
                                       String errorMsg) {
        // Only these two codes count as local failures; every other code returns false, leaving
        // the caller free to show the server's own message.
        if (errorCode != NetMessage.ERROR_NETWORK && errorCode != NetMessage.ERROR_PARSE) {
            return false;
        }
        show(context, "网络连接失败,请检查网络后重试");
        return true;
    }
}
