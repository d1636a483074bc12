/*
 * Checks that ResourceHelper resolves a layout and a view id by name to nonzero ids, and that an
 * unknown layout name gives 0 instead of throwing.
 */
package com.baidu.platformsdk.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    @Test
    public void looksResourcesUpByName() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertNotEquals(0, ResourceHelper.getLayout(ctx, "activity_splash"));
        assertNotEquals(0, ResourceHelper.getId(ctx, "msdk_policy_confirm_btn"));
        // Callers must treat 0 as not found, since the unknown name raises no exception.
        assertEquals(0, ResourceHelper.getLayout(ctx, "no_such_layout"));
    }
}
