package com.bridetra.platform.single.service;

import static com.bridetra.platform.single.pojos.AddictionHarness.assertScreen;
import static com.bridetra.platform.single.pojos.AddictionHarness.nextScreen;
import static com.bridetra.platform.single.pojos.AddictionHarness.run;
import static com.bridetra.platform.single.pojos.AddictionHarness.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridetra.platform.single.pojos.AddictionHarness;
import com.bridetra.platform.single.util.SharedUtil;
import com.bridetra.platform.single.view.NetworkErrorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreventAddicteServiceTest {
    @Rule
    public AddictionHarness kit = new AddictionHarness();

    private static SharedUtil store() {
        return SharedUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void thePlayTimeCounterStartsAgainOnANewDay() {
        // An earlier stored date with 500 seconds used means creating the service must reset the
        // count to 0 for the new day.
        store().saveString(PreventAddicteService.DATE_KEY, "20000101");
        store().saveInt(PreventAddicteService.USED_TIME_KEY, 500);
        PreventAddicteService service = Robolectric.buildService(PreventAddicteService.class).create().get();
        assertEquals(0, store().getInt(PreventAddicteService.USED_TIME_KEY, 0));

        // After creation, a count written for the same day is read back unchanged by
        // getTodayUsedTime.
        store().saveInt(PreventAddicteService.USED_TIME_KEY, 40);
        assertEquals("the same day keeps its count", 40, service.getTodayUsedTime());
    }

    @Test
    public void withoutTheServerAnAdultPlaysOnAndAMinorIsLockedOut() throws Exception {
        kit.verify(AddictionHarness.ADULT_ID);
        kit.initGame();
        startedService();
        run(1);
        kit.backend.stop();

        // After init's 5 seconds, 1 + 11 more are run. A stored count of at least 15 shows that
        // counting went on with the server gone and that no screen stopped the adult.
        run(11);
        assertNull(nextScreen());
        assertTrue("still counting", store().getInt(PreventAddicteService.USED_TIME_KEY, 0) >= 15);

        // Clearing the adult flag while offline makes the user count as not adult. Within 5
        // seconds the service must then open NetworkErrorActivity.
        store().saveBoolean("adult", false);
        run(5);
        assertScreen(NetworkErrorActivity.class, nextScreen());
    }
}
