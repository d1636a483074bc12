/*
 * Drives DKPrevtAdcateActivity through three states in one test: MODE_UNVERIFIED, then
 * MODE_MINOR_RESTRICTED after the saved fcmauthstate becomes 1, then the same mode after
 * AddictionHarness.offline(). The state set up for each step stays in effect for the steps after
 * it, so the order of the three blocks matters. Each screen is built by open and pressed through
 * click, and nextScreen reads the screen a press started.
 */
package com.bridetra.platform.single.view;

import static com.bridetra.platform.single.pojos.AddictionHarness.assertScreen;
import static com.bridetra.platform.single.pojos.AddictionHarness.exits;
import static com.bridetra.platform.single.pojos.AddictionHarness.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridetra.platform.single.pojos.AddictionHarness;
import com.bridetra.platform.single.ui.DKVerifyActivity;
import com.bridetra.platform.single.util.SharedUtil;
import com.dalnovik.kwxmj.baidu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notice form of the limit screen: which buttons it offers, and what they do. */
@RunWith(RobolectricTestRunner.class)
public class DKPrevtAdcateActivityTest {

    /**
     * setup runs the activity through creation and resume, so the views are laid out for the mode
     * passed in the "mode" extra before any assertion.
     */
    private static DKPrevtAdcateActivity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DKPrevtAdcateActivity.class)
                .putExtra("mode", mode);
        return Robolectric.buildActivity(DKPrevtAdcateActivity.class, intent).setup().get();
    }

    /**
     * Returns what AddictionHarness.exits reports for the press. The callers ignore it where a
     * button only opens another screen and assert it on the rest buttons.
     */
    private static boolean click(final DKPrevtAdcateActivity screen, final int id) {
        return exits(new Runnable() {
            @Override
            public void run() {
                screen.findViewById(id).performClick();
            }
        });
    }

    @Test
    public void anUnverifiedUserIsOfferedVerifyAVerifiedMinorRestOrVerifyAndOfflineOnlyRest() {
        DKPrevtAdcateActivity unverified = open(DKPrevtAdcateActivity.MODE_UNVERIFIED);
        assertEquals(View.GONE, unverified.findViewById(R.id.dk_part_viewauth).getVisibility());
        assertTrue(((TextView) unverified.findViewById(R.id.tv_hintText)).getText().toString().contains("未实名"));
        // The press result is ignored here; only the screen it started is checked.
        click(unverified, R.id.dkfcm_auth_btn);
        assertScreen(DKVerifyActivity.class, nextScreen());

        // Saved before the second screen is built, so that screen opens with fcmauthstate 1 while
        // the first one opened without it.
        SharedUtil.getInstance(RuntimeEnvironment.getApplication()).saveInt("fcmauthstate", 1);
        DKPrevtAdcateActivity minor = open(DKPrevtAdcateActivity.MODE_MINOR_RESTRICTED);
        assertEquals(View.GONE, minor.findViewById(R.id.dkfcm_auth_btn).getVisibility());
        click(minor, R.id.dkfcm_action);
        assertScreen(DKVerifyActivity.class, nextScreen());
        // The rest button makes exits report true and also leaves the screen finishing.
        assertTrue(click(minor, R.id.dkfcm_restyixia));
        assertTrue(minor.isFinishing());

        // Offline stays set for the rest of the test. With it, the same restricted mode hides the
        // auth part and gives the auth button the rest label, so pressing it is asserted like the
        // rest button above.
        AddictionHarness.offline();
        DKPrevtAdcateActivity offline = open(DKPrevtAdcateActivity.MODE_MINOR_RESTRICTED);
        assertEquals(View.GONE, offline.findViewById(R.id.dk_part_viewauth).getVisibility());
        assertEquals("休息一下", ((Button) offline.findViewById(R.id.dkfcm_auth_btn)).getText().toString());
        assertTrue(click(offline, R.id.dkfcm_auth_btn));
    }
}
