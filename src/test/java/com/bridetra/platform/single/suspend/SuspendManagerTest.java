/*
 * Runs bdgameInit against a fresh BackendStandIn with recommend data present, arriving late, or
 * missing, and checks what the game activity shows and what reaches the AdsTestSupport.Answers
 * callback. Every test edits the JSON returned by AdsTestSupport.recommend(server) before calling
 * AdsTestSupport.init. Views are looked up on the game activity by resource name, so a null lookup
 * means the view was never added.
 */
package com.bridetra.platform.single.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.AdsTestSupport;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.CurrentViewRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** bdgameInit (SdkManager2.showFloatWindow) with, later and without the stand-in's recommend data. */
@RunWith(RobolectricTestRunner.class)
public class SuspendManagerTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server and the recommend
     * JSON it edits.
     */
    private BackendStandIn server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsTestSupport.resetStartupHelper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Resolves the resource name with ResourceHelper against the game activity; null means the
     * view is not in that activity's hierarchy, which several asserts rely on.
     */
    private View find(String id) {
        return activity.findViewById(ResourceHelper.getId(activity, id));
    }

    @Test
    public void withDataShowsFloatWindowAndReservedPage() throws Exception {
        // The expected EXTRA_URL of the first page bdgameInit starts is this same server file.
        AdsTestSupport.recommend(server).put("bulletin_url", server.baseUrl() + "/files/notice.html");
        AdsTestSupport.init(activity);
        AdsTestSupport.Answers answers = new AdsTestSupport.Answers();
        DKPlatform.getInstance().bdgameInit(activity, answers);

        // getNextStartedActivity hands out recorded starts in order, so this is the page started
        // during init and the one at the float click is the next.
        Intent reserved = shadowOf(activity).getNextStartedActivity();
        assertEquals(DKRecommendActivity.class.getName(), reserved.getComponent().getClassName());
        assertEquals(ViewType.VT_RESEVEDURLView.getValue(), reserved.getIntExtra(DKRecommendActivity.EXTRA_VIEW_TYPE, 0));
        assertEquals(server.baseUrl() + "/files/notice.html", reserved.getStringExtra(DKRecommendActivity.EXTRA_URL));

        find("dk_suspension_float").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewType.VT_RecommendMainView.getValue(), page.getIntExtra(DKRecommendActivity.EXTRA_VIEW_TYPE, 0));
    }

    @Test
    public void withoutDataWaitsForItThenShowsAdsAndAnswers() throws Exception {
        JSONObject recommend = AdsTestSupport.recommend(server);
        // Zero poptime and insertadstime plus one insert ad are the settings under which the
        // banner and insert dialog asserted later are expected to appear once data is back.
        recommend.getJSONObject("ads_data").getJSONArray("bannerads").getJSONObject(0).put("poptime", 0);
        JSONObject insert = new JSONObject().put("an_gid", "9001").put("an_gname", "示例游戏")
                .put("an_img", server.baseUrl() + "/images/9001_big.png").put("open_type", 1);
        recommend.getJSONObject("an_insertads").put("insertadstime", 0).put("insertadsdata", new JSONArray().put(insert));
        AdsTestSupport.init(activity);
        // Init stores the recommend data; the test keeps it, then clears it so bdgameInit runs
        // with no data until the saved copy is put back.
        DKCrossRecommendData data = SdkManager2.getInstance().getRecommendData();
        SdkManager2.getInstance().setRecommendData(null);

        final AdsTestSupport.Answers answers = new AdsTestSupport.Answers();
        DKPlatform.getInstance().bdgameInit(activity, answers);
        // The condition never holds, so waitFor uses its whole 1500 ms; in that time nothing may
        // be answered and no float window may appear.
        AdsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 1500);
        assertTrue(answers.list.isEmpty());
        assertNull(find("dk_suspension_float"));

        // Restoring the data is what the pending init is waiting for; the next wait ends when an
        // answer and the banner exist, or after 5000 ms.
        SdkManager2.getInstance().setRecommendData(data);
        AdsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.list.isEmpty() && find("dk_banner_view") != null;
            }
        }, 5000);
        assertEquals("Init : success!!!", answers.list.get(0));
        assertNotNull(find("dk_suspension_float"));
        assertTrue(CurrentViewRegistry.insertDialog.isShowing());
        assertNotNull(find("dk_banner_view"));
        // Clicking the banner's close control must take the banner view out of the activity.
        find("dk_banner_close").performClick();
        assertNull(find("dk_banner_view"));
    }

    @Test
    public void aReplyWithoutInsertAdsKeepsItsRecommendData() throws Exception {
        // Removing an_insertads must not make init drop the rest of the reply.
        AdsTestSupport.recommend(server).remove("an_insertads");
        AdsTestSupport.init(activity);
        assertNotNull(SdkManager2.getInstance().getRecommendData());
    }

    @Test
    public void badOrNoDataEndsWithAnError() throws Exception {
        // Without an_data, init with false leaves no recommend data stored.
        AdsTestSupport.recommend(server).remove("an_data");
        AdsTestSupport.init(activity, false);
        assertNull(SdkManager2.getInstance().getRecommendData());

        final AdsTestSupport.Answers answers = new AdsTestSupport.Answers();
        // A null activity is answered at once; remove(0) empties the list so the later wait sees
        // only the answer to the real call.
        DKPlatform.getInstance().bdgameInit(null, answers);
        assertEquals("Init : param is invalid!!!", answers.list.remove(0));
        DKPlatform.getInstance().bdgameInit(activity, answers);
        // The longest wait here: up to 12000 ms for the error answer, after which no float window
        // may exist.
        AdsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.list.isEmpty();
            }
        }, 12000);
        assertEquals("request ad error: no data", answers.list.get(0));
        assertNull(find("dk_suspension_float"));
    }
}
