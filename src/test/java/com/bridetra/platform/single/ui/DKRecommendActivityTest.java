/*
 * Opens DKRecommendActivity two ways: through the float window that bdgameInit adds to a game
 * activity, and directly from an intent carrying a view type and URL. Shadow activities only
 * record starts, so each recorded intent is rebuilt with Robolectric.buildActivity(...).setup() to
 * get a live page whose views and finish state can be checked. setUp turns on luck_flag and
 * downshowflag in the recommend JSON before init, which the main-page test needs for the lottery
 * entry.
 */
package com.bridetra.platform.single.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.AdsTestSupport;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.item.DKRecommendGameData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The recommend pages the float window opens. */
@RunWith(RobolectricTestRunner.class)
public class DKRecommendActivityTest {
    private BackendStandIn server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init, so the data init loads carries both flags.
        AdsTestSupport.recommend(server).put("luck_flag", 1).put("downshowflag", 1);
        AdsTestSupport.init(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page the float window's click opens. */
    private DKRecommendActivity openFromFloatWindow() {
        // No bulletin_url is set in this class, so the next start after the float click is taken
        // as the recommend page.
        DKPlatform.getInstance().bdgameInit(game, new AdsTestSupport.Answers());
        game.findViewById(ResourceHelper.getId(game, "dk_suspension_float")).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(DKRecommendActivity.class, intent).setup().get();
    }

    @Test
    public void mainPageListsGamesDownloadsAndOpensTheLottery() throws Exception {
        DKRecommendActivity page = openFromFloatWindow();
        // The recommend data holds one game, so the list has exactly one row.
        ListView list = (ListView) page.findViewById(ResourceHelper.getId(page, "dk_recommend_list"));
        assertEquals(1, list.getAdapter().getCount());
        // getView with no convertView builds the row outside any layout pass, so its title and
        // button can be used directly.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("示例游戏", ((TextView) row.findViewById(ResourceHelper.getId(page, "dk_suspension_item_tv"))).getText().toString());
        row.findViewById(ResourceHelper.getId(page, "dk_suspension_item_ib")).performClick();
        // The download page is started through the application, so its shadow holds the intent,
        // not the page's.
        Intent download = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(DKStartDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("9001", ((DKRecommendGameData) download.getSerializableExtra("intent_data_dk_down_load_game_data")).getGameId());

        // Visible because luck_flag was set to 1 in setUp.
        View lottery = page.findViewById(ResourceHelper.getId(page, "dk_recommend_lottery"));
        assertEquals(View.VISIBLE, lottery.getVisibility());
        lottery.performClick();
        // The lottery opens a dialog; this waits up to 5000 ms for it to be showing, then closes
        // it before leaving.
        assertTrue(AdsTestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 5000));
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(page, "dk_draw_close")).performClick();

        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void urlPageLoadsItsUrlAndOtherTypesFinish() {
        // Built straight from an intent, without bdgameInit, so only the URL view type is under
        // test.
        String url = server.baseUrl() + "/files/notice.html";
        Intent intent = new Intent(game, DKRecommendActivity.class)
                .putExtra(DKRecommendActivity.EXTRA_VIEW_TYPE, ViewType.VT_RESEVEDURLView.getValue())
                .putExtra(DKRecommendActivity.EXTRA_URL, url);
        DKRecommendActivity page = Robolectric.buildActivity(DKRecommendActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(ResourceHelper.getId(page, "dk_recommend_webview"));
        // The shadow WebView records the last URL loaded, which must be the EXTRA_URL given.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        page.findViewById(ResourceHelper.getId(page, "dk_recommend_close")).performClick();
        assertTrue(page.isFinishing());

        // The same intent with another view type makes the page finish during setup.
        intent.putExtra(DKRecommendActivity.EXTRA_VIEW_TYPE, ViewType.VT_PayMainBaseView.getValue());
        assertTrue(Robolectric.buildActivity(DKRecommendActivity.class, intent).setup().get().isFinishing());
    }
}
