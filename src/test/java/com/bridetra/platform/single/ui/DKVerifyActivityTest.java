/*
 * Drives the verification screen through AddictionHarness: initGame queues a DKVerifyActivity
 * start, run advances the harness, and a DKPrevtAdcateActivity start follows. The test builds both
 * screens, submits a refused and then an adult identity, and checks the hint, the commit button,
 * the fcmauthstate preference, and that both screens finish once verification succeeds. nextScreen
 * returns the recorded starts in order, and returns null when none is left.
 */
package com.bridetra.platform.single.ui;

import static com.bridetra.platform.single.pojos.AddictionHarness.assertScreen;
import static com.bridetra.platform.single.pojos.AddictionHarness.nextScreen;
import static com.bridetra.platform.single.pojos.AddictionHarness.run;
import static com.bridetra.platform.single.pojos.AddictionHarness.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.pojos.AddictionHarness;
import com.bridetra.platform.single.util.SharedUtil;
import com.bridetra.platform.single.view.DKPrevtAdcateActivity;
import com.dalnovik.kwxmj.baidu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DKVerifyActivityTest {
    @Rule
    public AddictionHarness kit = new AddictionHarness();

    /**
     * Fills name, ID and phone, taps commit, then runs the harness once so the reply is handled
     * before the caller asserts.
     */
    private static void submit(DKVerifyActivity screen, String idCard) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.dkverify_name)).setText("张小明");
        ((EditText) screen.findViewById(R.id.dkverify_idcard)).setText(idCard);
        ((EditText) screen.findViewById(R.id.dkverify_phone)).setText("13800138000");
        screen.findViewById(R.id.dkverify_commit).performClick();
        run(1);
    }

    @Test
    public void verifyingAsAnAdultLiftsTheLimitAndARefusalKeepsTheScreen() throws Exception {
        kit.initGame();
        // The first screen after initGame is the verification screen; the limit screen is the next
        // one.
        Intent verify = nextScreen();
        assertScreen(DKVerifyActivity.class, verify);
        startedService();
        run(9);
        // The limit screen is built as a live activity so the test can later see it finish.
        DKPrevtAdcateActivity limit = Robolectric.buildActivity(DKPrevtAdcateActivity.class, nextScreen()).setup().get();

        DKVerifyActivity screen = Robolectric.buildActivity(DKVerifyActivity.class, verify).setup().get();
        assertEquals("实名认证", ((TextView) screen.findViewById(R.id.dkverify_title)).getText().toString());
        // A refused ID shows dk_verify_failed, keeps commit enabled for another try and stores
        // fcmauthstate 0.
        submit(screen, "110101199001010016");
        assertEquals(screen.getString(R.string.dk_verify_failed),
                ((TextView) screen.findViewById(R.id.dkverify_hint)).getText().toString());
        assertTrue(screen.findViewById(R.id.dkverify_commit).isEnabled());
        assertEquals(0, SharedUtil.getInstance(screen).getInt("fcmauthstate", -1));

        // The adult ID finishes the verification screen and the limit screen and stores
        // fcmauthstate 1.
        submit(screen, AddictionHarness.ADULT_ID);
        assertTrue(screen.isFinishing());
        assertTrue(limit.isFinishing());
        assertEquals(1, SharedUtil.getInstance(screen).getInt("fcmauthstate", -1));
        startedService();
        // After a further run(20) no new screen may have been started.
        run(20);
        assertNull("play goes on", nextScreen());
    }
}
