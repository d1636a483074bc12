/*
 * Shows the exit dialog through DKPlatform.bdgameExit on a game activity after
 * AdsTestSupport.init. The tests check that the game list is filled from the recommend data, that
 * a row click leads to a package installer intent, that cancel closes the dialog with no answer
 * while confirm closes it with exactly one, and that the list is hidden when flag_show_exit_data
 * is 0 or no data is stored. The dialog is always taken from ShadowDialog.getLatestDialog, so each
 * exit call is followed by a fresh lookup.
 */
package com.bridetra.platform.single.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.AdsTestSupport;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.download.DownloadTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The exit dialog as the game's exit (DKPlatform.bdgameExit) shows it. */
@RunWith(RobolectricTestRunner.class)
public class DKExitDialogTest {
    private BackendStandIn server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks the view up in the dialog, with the id resolved against the game activity.
     */
    private View find(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.getId(activity, id));
    }

    @Test
    public void exitListsTheGamesAndConfirmAnswersTheGame() throws Exception {
        // Called before init and the row click that leads to the installer intent.
        DownloadTests.forgetFileProviderFolders();
        AdsTestSupport.init(activity);
        AdsTestSupport.Answers answers = new AdsTestSupport.Answers();
        DKPlatform.getInstance().bdgameExit(activity, answers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ListView list = (ListView) find(dialog, "dk_exit_game_list");
        assertEquals(View.VISIBLE, list.getVisibility());
        // The recommend data holds one game, so one row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("示例游戏", ((TextView) row.findViewById(ResourceHelper.getId(activity, "dk_recommend_game_title"))).getText().toString());
        list.performItemClick(row, 0, 0); // on the stand-in's own data: straight to the download
        // Waits for the installer start and checks it carries the APK MIME type.
        Intent installer = DownloadTests.awaitInstaller(activity.getApplication());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Cancel closes the dialog without answering the game.
        find(dialog, "dk_exit_cancel").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(answers.list.isEmpty());

        // A second exit builds a new dialog, which is looked up again before confirm is tapped.
        DKPlatform.getInstance().bdgameExit(activity, answers);
        dialog = ShadowDialog.getLatestDialog();
        find(dialog, "dk_exit_confirm").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, answers.list.size());
    }

    @Test
    public void exitWithoutDataOrWithTheListOffAsksOnly() throws Exception {
        // With flag_show_exit_data 0 the list is hidden even though data is present.
        AdsTestSupport.recommend(server).put("flag_show_exit_data", 0);
        AdsTestSupport.init(activity);
        AdsTestSupport.Answers answers = new AdsTestSupport.Answers();
        DKPlatform.getInstance().bdgameExit(activity, answers);
        assertEquals(View.GONE, find(ShadowDialog.getLatestDialog(), "dk_exit_game_list").getVisibility());

        // With the data cleared the list is hidden too; confirm must still answer.
        SdkManager2.getInstance().setRecommendData(null);
        DKPlatform.getInstance().bdgameExit(activity, answers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, find(dialog, "dk_exit_game_list").getVisibility());
        find(dialog, "dk_exit_confirm").performClick();
        // One answer only, because the first dialog of this test was never confirmed.
        assertEquals(1, answers.list.size());
    }
}
