/*
 * Shows the insert banner dialog through SdkManager.openUserCenter and checks its pages, dots,
 * close button and what a page click does for each open_type. setUp loads six insert ads into the
 * recommend JSON before init, and the pause and page helpers wait on fixed timers, because clicks
 * closer together than the SDK's click guard are ignored. The dialog under test is read from
 * CurrentViewRegistry.insertDialog, and pages are found among the ViewPager's children by the game
 * id in each child's tag.
 */
package com.bridetra.platform.single.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.AdsTestSupport;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.bridetra.platform.single.util.CurrentViewRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The insert banner as the game's pause (SdkManager.openUserCenter) shows it, and its clicks. */
@RunWith(RobolectricTestRunner.class)
public class DKInsertBannerDialogTest {
    private BackendStandIn server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Six inserts with open types 1, 2, 4, 1, 1, 1; entry i has game id "900" + i, so i=2
        // gives "9002" with open_type 4.
        JSONArray inserts = new JSONArray();
        String[] types = {"1", "2", "4", "1", "1", "1"};
        for (int i = 0; i < types.length; i++) {
            inserts.put(new JSONObject().put("an_gid", "900" + i).put("an_gname", "游戏" + i)
                    .put("an_gdl", server.baseUrl() + "/apk/900" + i + ".apk").put("an_apksize", "1024")
                    .put("packagename", "com.example.game900" + i)
                    .put("an_img", server.baseUrl() + "/images/insert" + i + ".png").put("open_type", Integer.parseInt(types[i]))
                    .put("popularize_url", "http://promo.example/" + i));
        }
        JSONObject recommend = AdsTestSupport.recommend(server);
        recommend.put("luck_flag", 1).put("downshowflag", 1);
        // insertadstime 1 is the case in which the pause shows the dialog; the last test sets it
        // to 0 to show nothing.
        recommend.getJSONObject("an_insertads").put("insertadstime", 1).put("insertadsdata", inserts);
        AdsTestSupport.init(activity);
        Thread.sleep(600); // the click guard
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Calls the pause, waits a fixed 300 ms with a condition that never holds, and returns
     * whatever insert dialog the registry holds.
     */
    private DKInsertBannerDialog pause(AdsTestSupport.Answers answers) throws Exception {
        SdkManager.getInstance().openUserCenter(activity, answers);
        AdsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 300);
        return CurrentViewRegistry.insertDialog;
    }

    /**
     * Moves the pager to the page without animation, then matches children by tag, since ViewPager
     * keeps only the current page and its neighbours as children and not in adapter order; a page
     * that is not a child throws AssertionError.
     */
    private ImageView page(DKInsertBannerDialog dialog, int index) throws Exception {
        ViewPager pager = (ViewPager) dialog.findViewById(ResourceHelper.getId(activity, "vp_banner_insert_icon"));
        pager.setCurrentItem(index, false);
        AdsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 100);
        Thread.sleep(600); // the click guard, which the pause also passed
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((DKRecommendGameData) child.getTag()).getGameId().equals("900" + index)) {
                return (ImageView) child;
            }
        }
        throw new AssertionError("no page " + index);
    }

    @Test
    public void pauseShowsFiveLoadedPagesWithDotsAndClosesOnce() throws Exception {
        AdsTestSupport.Answers answers = new AdsTestSupport.Answers();
        final DKInsertBannerDialog dialog = pause(answers);
        // The pause answers success before anything else is checked.
        assertEquals("Pause : success!!!", answers.list.get(0));
        assertTrue(dialog.isShowing());
        ViewPager pager = (ViewPager) dialog.findViewById(ResourceHelper.getId(activity, "vp_banner_insert_icon"));
        // Six inserts are loaded but the adapter has five pages, and the fifth dot, v_dot4, is
        // visible.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceHelper.getId(activity, "v_dot4")).getVisibility());
        final ImageView first = page(dialog, 0);
        // Waits up to 5000 ms for the first page's image to arrive from the server as a bitmap.
        assertTrue(AdsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getDrawable() instanceof BitmapDrawable;
            }
        }, 5000));

        Thread.sleep(600);
        // A second pause while the dialog is still up must not show another dialog.
        SdkManager.getInstance().openUserCenter(activity, answers);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Closing hides the dialog and clears the registry's isInsertShowing flag.
        dialog.findViewById(ResourceHelper.getId(activity, "iv_banner_insert_close")).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(CurrentViewRegistry.isInsertShowing);
    }

    @Test
    public void clickActsByOpenType() throws Exception {
        DKInsertBannerDialog dialog = pause(new AdsTestSupport.Answers());
        // Page 1 has open_type 2: the click opens its popularize_url with ACTION_VIEW and closes
        // the dialog.
        page(dialog, 1).performClick();
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://promo.example/1", browser.getDataString());
        assertFalse(dialog.isShowing());

        Thread.sleep(600);
        dialog = pause(new AdsTestSupport.Answers());
        // Page 0 has open_type 1: the click starts the download page for game 9000.
        page(dialog, 0).performClick();
        Intent download = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(DKStartDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("9000", ((DKRecommendGameData) download.getSerializableExtra(
                "intent_data_dk_down_load_game_data")).getGameId());

        Thread.sleep(600);
        dialog = pause(new AdsTestSupport.Answers());
        // Page 2 has open_type 4: the click opens a draw dialog, which is closed again.
        page(dialog, 2).performClick();
        assertTrue(AdsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(
                        ResourceHelper.getId(activity, "dk_draw_btn")) != null;
            }
        }, 5000));
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(activity, "dk_draw_close")).performClick();
    }

    @Test
    public void pauseWithoutDataOrWithStartupInsertsShowsNothing() throws Exception {
        AdsTestSupport.Answers answers = new AdsTestSupport.Answers();
        // With insertadstime 0 the pause still answers success but shows no dialog.
        SdkManager2.getInstance().getRecommendData().getAdsGameData().setInsertadstime(0);
        pause(answers);
        assertEquals("Pause : success!!!", answers.list.remove(0));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        Thread.sleep(600);
        // With no recommend data stored, the pause answers that the parameters are invalid.
        SdkManager2.getInstance().setRecommendData(null);
        pause(answers);
        assertEquals("Pause : param is invalid!!!", answers.list.remove(0));
        assertNotNull(answers);
    }
}
