/*
 * Checks the path where AddictionHarness.offline() is set before kit.initGame(). The game must get
 * the 1001 reply, the next started screen must be NetworkErrorActivity, and that screen's action
 * button must end play and stop PreventAddicteService. The lock intent that nextScreen returns is
 * reused to build the activity, so it sees the extras it was started with.
 */
package com.bridetra.platform.single.view;

import static com.bridetra.platform.single.pojos.AddictionHarness.assertScreen;
import static com.bridetra.platform.single.pojos.AddictionHarness.exits;
import static com.bridetra.platform.single.pojos.AddictionHarness.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridetra.platform.single.pojos.AddictionHarness;
import com.bridetra.platform.single.service.PreventAddicteService;
import com.dalnovik.kwxmj.baidu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorActivityTest {
    /**
     * A JUnit rule, so JUnit sets up and tears down the harness around each test, and the test
     * reads initGame and initReply from it.
     */
    @Rule
    public AddictionHarness kit = new AddictionHarness();

    @Test
    public void offlineAndNotAuthorisedTheGameGets1001AndTheLockWhoseButtonEndsThePlay() throws Exception {
        AddictionHarness.offline();
        kit.initGame();

        assertEquals("{\"function_code\":1001}", kit.initReply);
        Intent lock = nextScreen();
        assertScreen(NetworkErrorActivity.class, lock);

        final NetworkErrorActivity screen = Robolectric.buildActivity(NetworkErrorActivity.class, lock).setup().get();
        assertTrue(exits(new Runnable() {
            @Override
            public void run() {
                screen.findViewById(R.id.dkfcm_action).performClick();
            }
        }));
        assertTrue(screen.isFinishing());
        // getNextStoppedService pops the oldest recorded service stop, which must be the
        // anti-addiction service stopped by the press.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PreventAddicteService.class.getName(), stopped.getComponent().getClassName());
    }
}
