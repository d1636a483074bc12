/*
 * Writes a string, an Integer, a boolean and a SharedUtil int, then reads them back through fresh
 * getInstance calls. It also checks what missing keys read as, that remove clears a key, and that
 * AppInfoUtil.isValidAppId accepts only non-empty strings of digits.
 */
package com.bridetra.platform.single.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void valuesSurviveANewInstance() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Every call goes through getInstance again instead of a saved reference, so reads must
        // come from what was stored.
        PreferenceUtil.getInstance(ctx).putString("share_last_thirdpay", "alipay");
        PreferenceUtil.getInstance(ctx).put("limit", Integer.valueOf(50));
        PreferenceUtil.getInstance(ctx).putBoolean("flag", true);
        // SharedUtil is written in the same test so its read-back and missing-key default are
        // checked as well.
        SharedUtil.getInstance(ctx).saveInt("fcmauthstate", 1);

        assertEquals("alipay", PreferenceUtil.getInstance(ctx).getString("share_last_thirdpay"));
        // an Integer given to put is read back as an int, the pay limits rely on that
        assertEquals(50, PreferenceUtil.getInstance(ctx).getInt("limit", -1));
        assertTrue(PreferenceUtil.getInstance(ctx).getBoolean("flag"));
        assertEquals(1, SharedUtil.getInstance(ctx).getInt("fcmauthstate", -1));
        // nothing stored reads as "" and the default
        assertEquals("", PreferenceUtil.getInstance(ctx).getString("missing"));
        assertEquals(-1, SharedUtil.getInstance(ctx).getInt("missing", -1));

        PreferenceUtil.getInstance(ctx).remove("flag");
        // A removed key reads back as false.
        assertFalse(PreferenceUtil.getInstance(ctx).getBoolean("flag"));
    }

    @Test
    public void appIdIsDigitsOnly() {
        assertTrue(AppInfoUtil.isValidAppId("12345"));
        assertFalse(AppInfoUtil.isValidAppId("12a45"));
        assertFalse(AppInfoUtil.isValidAppId(""));
        // null gives false rather than an exception.
        assertFalse(AppInfoUtil.isValidAppId(null));
    }
}
