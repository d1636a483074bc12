/*
 * One timestamp is shared by every caller in the process, so a click anywhere blocks clicks
 * everywhere for the interval.
 */
package com.bridetra.platform.single.util;

/**
 * Tells a click that follows the previous one too soon, so one tap does not start a thing twice.
 */
public class ClickGuard {
    private static long lastClick;

    public static boolean isFastClick() {
        return isFastClick(500L);
    }

    /** True when the last click was less than interval ms ago; a click that passes is remembered. */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        // A blocked click does not move the timestamp: with the default 500, clicks at 1000, 1300
        // and 1600 ms pass, block and pass.
        if (now - lastClick < interval) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
