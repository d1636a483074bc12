package com.bridetra.platform.single.pojos;

import static com.bridetra.platform.single.pojos.AddictionHarness.assertScreen;
import static com.bridetra.platform.single.pojos.AddictionHarness.exits;
import static com.bridetra.platform.single.pojos.AddictionHarness.nextScreen;
import static com.bridetra.platform.single.pojos.AddictionHarness.run;
import static com.bridetra.platform.single.pojos.AddictionHarness.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bridetra.platform.single.service.PreventAddicteService;
import com.bridetra.platform.single.ui.DKVerifyActivity;
import com.bridetra.platform.single.util.SharedUtil;
import com.bridetra.platform.single.view.DKPrevtAdcateActivity;
import com.dalnovik.kwxmj.baidu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The anti-addiction jobs from the game's init on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionManagerTest {
    @Rule
    public AddictionHarness kit = new AddictionHarness();

    @Test
    public void anUnverifiedUserGetsTheVerifyScreenAfterInit() throws Exception {
        kit.initGame();

        // Init answers with the 5001 function code even for an unverified user. The verify screen
        // is then the next activity started.
        assertEquals("{\"function_code\":5001}", kit.initReply);
        assertScreen(DKVerifyActivity.class, nextScreen());
    }

    @Test
    public void aMinorOverTheAllowedTimeGetsTheLimitScreenWhoseButtonsAct() throws Exception {
        kit.verify(AddictionHarness.MINOR_ID);
        kit.initGame();
        // A verified minor gets no screen at init. The play-time service is started from its
        // intent by hand before the clock is run.
        assertNull(nextScreen());
        startedService();

        // With a 5-second allowance, 3 seconds stays inside it, while 3 + 6 = 9 seconds is past
        // it. So the limit screen is the first activity started, and only after the second run.
        run(3);
        assertNull("still within the allowed time", nextScreen());
        run(6);
        Intent limit = nextScreen();
        assertScreen(DKPrevtAdcateActivity.class, limit);

        // The limit screen is built from the very intent the SDK started, so it gets the same
        // extras.
        final DKPrevtAdcateActivity screen = Robolectric.buildActivity(DKPrevtAdcateActivity.class, limit).setup().get();
        WebView page = screen.findViewById(R.id.webview);
        assertEquals(kit.backend.baseUrl() + "/standalone/fcmNotice", shadowOf(page).getLastLoadedUrl());
        // The page's buttons reach Java through this JavaScript interface. Calling its methods
        // directly does what the page's clicks would.
        final DKPrevtAdcateActivity.JSBridge buttons =
                (DKPrevtAdcateActivity.JSBridge) shadowOf(page).getJavascriptInterface("BaiDuMobileGameJsBridge");
        buttons.openVerify();
        assertScreen(DKVerifyActivity.class, nextScreen());
        // closeApp asks for the process to end, and exits reports that as true instead of letting
        // it happen. The screen must also be finishing afterwards.
        assertTrue(exits(new Runnable() {
            @Override
            public void run() {
                buttons.closeApp();
            }
        }));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAdultPlaysOnPastTheMinorsAllowance() throws Exception {
        kit.verify(AddictionHarness.ADULT_ID);
        kit.initGame();
        startedService();

        // Thirty seconds is six times the minor's allowance. The stored used time must have
        // counted all of it without any screen opening.
        run(30);

        assertNull(nextScreen());
        assertTrue(SharedUtil.getInstance(RuntimeEnvironment.getApplication())
                .getInt(PreventAddicteService.USED_TIME_KEY, 0) >= 30);
    }

    @Test
    public void anAdultIsKnownAsOneWhenTheRecommendListFails() throws Exception {
        // An errorcode of 1 in the recommend reply makes that request fail. The adult flag must
        // still be stored from verification.
        kit.users.recommend.put("errorcode", 1);
        kit.verify(AddictionHarness.ADULT_ID);
        kit.initGame();

        assertTrue(SharedUtil.getInstance(RuntimeEnvironment.getApplication()).getBoolean("adult"));
    }
}
