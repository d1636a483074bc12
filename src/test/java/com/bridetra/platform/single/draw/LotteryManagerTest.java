/*
 * Starts the lottery by registering an AdsTestSupport.Answers through SdkManager.registerCallback
 * after AdsTestSupport.init. With luck_flag on and a logged-in user, a dialog opens with one
 * chance. A draw sends the award to Answers and shows it in both the result view and the history,
 * where claiming it changes the row's button. With the flag off, or with no recommend data, only a
 * toast appears and no dialog or answer follows.
 */
package com.bridetra.platform.single.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.AdsTestSupport;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core.SdkManager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The lottery as SdkManager.registerCallback starts it when the recommend data's flag is on. */
@RunWith(RobolectricTestRunner.class)
public class LotteryManagerTest {
    /**
     * Started before each test and stopped after it. The recommend reply and the claim go through
     * it.
     */
    private BackendStandIn server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        // A plain Activity hosts the dialog and resolves resource ids by name.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The dialog's views are looked up by resource name through ResourceHelper against the host
     * activity rather than through a generated R class.
     */
    private View find(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.getId(activity, id));
    }

    /**
     * Fails the test unless the condition holds within 5000 ms.
     */
    private static void settle(final Callable<Boolean> done) throws Exception {
        assertTrue(AdsTestSupport.waitFor(done, 5000));
    }

    @Test
    public void drawWinsAnAwardThatCanBeClaimed() throws Exception {
        // The flag is put into the recommend reply before init, so init reads data with luck_flag
        // set to 1.
        AdsTestSupport.recommend(server).put("luck_flag", 1);
        AdsTestSupport.init(activity);
        // The draw flow needs a logged-in user, so login is checked before registering.
        assertTrue(SdkManager.getInstance().isLoggedIn());

        final AdsTestSupport.Answers answers = new AdsTestSupport.Answers();
        SdkManager.getInstance().registerCallback(answers);
        // The dialog appears asynchronously, so the test waits until the latest dialog exists and
        // is showing.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("剩余抽奖次数: 1", ((TextView) find(dialog, "dk_draw_chances")).getText().toString());

        find(dialog, "dk_draw_btn").performClick();
        // The test waits for both the answer and the count ending in " 0". Checking only one of
        // them could read the view before the other has updated.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.list.isEmpty()
                        && ((TextView) find(dialog, "dk_draw_chances")).getText().toString().endsWith(" 0");
            }
        });
        // Each answer is a JSON string, and the first one is the award.
        JSONObject award = new JSONObject(answers.list.get(0));
        assertEquals("10元话费", award.getString("des"));
        assertEquals("10元话费", ((TextView) find(dialog, "dk_draw_result")).getText().toString());

        ListView history = (ListView) find(dialog, "dk_draw_history");
        // The row is built straight from the adapter, so no layout pass is needed to read it.
        View row = history.getAdapter().getView(0, null, history);
        Button action = (Button) row.findViewById(ResourceHelper.getId(activity, "id_btn_exe"));
        assertEquals("10元话费", ((TextView) row.findViewById(ResourceHelper.getId(activity, "id_tv_title"))).getText().toString());
        assertEquals("领取", action.getText().toString());
        action.performClick();
        // The claim is asynchronous, and the success toast marks its end.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "领取成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        final ListView refreshed = (ListView) find(dialog, "dk_draw_history");
        // The history reloads after the claim. The first row's button changes from the claim label
        // to the view label once the reload is done.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = refreshed.getAdapter().getView(0, null, refreshed);
                return "查看".equals(((Button) row.findViewById(ResourceHelper.getId(activity, "id_btn_exe"))).getText().toString());
            }
        });

        // With no chances left, the draw only shows a toast and sends no second answer.
        find(dialog, "dk_draw_btn").performClick();
        assertEquals("暂无抽奖机会", ShadowToast.getTextOfLatestToast());
        assertEquals(1, answers.list.size());
        find(dialog, "dk_draw_close").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void flagOffOrNoDataShowsNoLottery() throws Exception {
        // Without luck_flag in the recommend reply, this init ends with the user not logged in.
        AdsTestSupport.init(activity);
        assertFalse(SdkManager.getInstance().isLoggedIn());
        AdsTestSupport.Answers answers = new AdsTestSupport.Answers();
        SdkManager.getInstance().registerCallback(answers);
        // Registering shows the toast at once, without any wait.
        assertEquals("抽奖活动已结束", ShadowToast.getTextOfLatestToast());

        // With the recommend data cleared, registering shows the loading toast instead of the
        // ended one.
        SdkManager2.getInstance().setRecommendData(null);
        SdkManager.getInstance().registerCallback(answers);
        assertEquals("数据加载中,请稍后再试", ShadowToast.getTextOfLatestToast());
        // The condition is never true, so this only lets 300 ms pass. That gives a late dialog or
        // answer time to appear before the asserts check that none did.
        AdsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 300);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(answers.list.isEmpty());
    }
}
