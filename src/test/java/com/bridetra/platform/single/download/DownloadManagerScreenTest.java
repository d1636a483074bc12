/*
 * Opens the download manager screen through DownloadManager.openDownloadManager and checks its two
 * tabs. The Upgrade list comes from the white list against the installed packages, and the Hot
 * list comes from the recommended games. setUp installs one package at version 1, names it in
 * SdkManager2's apkList and sets a recommend list holding a single game, 9002. Saved entities for
 * 9001 and 9002 are deleted so that state left by an earlier test can't change which button a row
 * shows. The backend is started before and stopped after each test, so no test sees another's
 * requests.
 */
package com.bridetra.platform.single.download;

import static com.bridetra.platform.single.download.DownloadTests.await;
import static com.bridetra.platform.single.download.DownloadTests.awaitInstaller;
import static com.bridetra.platform.single.download.DownloadTests.forgetFileProviderFolders;
import static com.bridetra.platform.single.download.DownloadTests.install;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.backend.DownloadEndpoints;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.pojos.WhiteListManager;
import com.bridetra.sdk.download.ui.DKDownloadManagerActivity;
import com.dalnovik.kwxmj.baidu.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The download manager: the Upgrade page from the white list, the Hot page from the recommended games. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerScreenTest {
    /**
     * Started in setUp and stopped in tearDown; the white-list and apk requests in these tests go
     * to it.
     */
    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        SdkManager2.getInstance().setAppContext(app);
        NetworkState.init(app);
        forgetFileProviderFolders();
        install(app, "com.dalnovik.demo.mahjong", 1);
        // Only packages named here are set up for the Upgrade page; it matches the single package
        // installed just above.
        SdkManager2.getInstance().apkList = new JSONArray(Collections.singletonList("com.dalnovik.demo.mahjong"));
        DKRecommendGameData poker = new DKRecommendGameData();
        poker.setGameId("9002");
        poker.setGameName("Poker");
        poker.setPackageName("com.dalnovik.demo.poker");
        DKCrossRecommendData data = new DKCrossRecommendData();
        data.setCommonGamesList(Collections.singletonList(poker));
        SdkManager2.getInstance().setRecommendData(data);
        // Without these deletions a leftover finished download would show the install action
        // instead of the update action.
        DownloadManager.deleteEntity("9001");
        DownloadManager.deleteEntity("9002");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the first row, or null when the list is empty. The second test waits for that null
     * to know the updated game has left the list.
     */
    private static View row(DKDownloadManagerActivity screen) {
        ViewGroup list = screen.findViewById(R.id.download_game_list);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    /**
     * Reads the label of a row's action button, which tells update, install and download apart.
     */
    private static String action(View row) {
        return ((Button) row.findViewById(R.id.download_game_action)).getText().toString();
    }

    @Test
    public void theScreenKeepsItsPagesWhenRecreated() {
        DownloadManager.openDownloadManager(app);
        Intent toScreen = shadowOf(app).getNextStartedActivity();
        // recreate() tears the screen down and builds it again, so the asserts check state after
        // recreation: two tabs and one page view.
        DKDownloadManagerActivity screen = Robolectric.buildActivity(DKDownloadManagerActivity.class, toScreen).setup().recreate().get();

        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.download_manager_tabs)).getChildCount());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.download_manager_page)).getChildCount());
    }

    @Test
    public void anUpdateIsDownloadedFromTheUpgradePageAndLeavesItOnceInstalled() throws Exception {
        // The white list loads asynchronously. Without waiting for STATE_READY the Upgrade page
        // would open with no rows.
        WhiteListManager.getInstance().init(app);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WhiteListManager.state == WhiteListManager.STATE_READY;
            }
        });
        DownloadManager.openDownloadManager(app);
        Intent toScreen = shadowOf(app).getNextStartedActivity();
        final DKDownloadManagerActivity screen = Robolectric.buildActivity(DKDownloadManagerActivity.class, toScreen).setup().get();

        ViewGroup tabs = screen.findViewById(R.id.download_manager_tabs);
        Button upgrade = (Button) tabs.getChildAt(0);
        Button hot = (Button) tabs.getChildAt(1);
        assertEquals("升级", upgrade.getText().toString());
        assertEquals("热门", hot.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable. The Upgrade tab carries one
        // and the Hot tab carries none.
        assertNotNull(upgrade.getCompoundDrawables()[2]);
        assertNull(hot.getCompoundDrawables()[2]);
        View update = row(screen);
        // The left part is the installed versionName, which install builds as "v" + 1, giving
        // "v1". The right part is the version the update offers.
        assertEquals("v1 → 1.5", ((TextView) update.findViewById(R.id.download_game_info)).getText().toString());
        assertEquals(app.getString(R.string.download_action_update), action(update));

        // The click starts the download. awaitInstaller returns once an installer intent is
        // started, and by then the saved file must hold exactly the bytes DownloadEndpoints gives
        // for 9001.
        update.findViewById(R.id.download_game_action).performClick();
        awaitInstaller(app);
        assertArrayEquals(DownloadEndpoints.apk("9001"),
                Files.readAllBytes(new File(app.getExternalFilesDir("Download"), "9001.apk").toPath()));
        // Idling lets the row refresh, so its button switches to the install label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.download_action_install), action(row(screen)));

        // A package-added broadcast for the updated package must remove its row. The test then
        // expects the empty view to become visible.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dalnovik.demo.mahjong")));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(screen) == null;
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.download_game_empty).getVisibility());

        // Switching to Hot lists the recommended game, which is not installed, so its row offers
        // the download action.
        hot.performClick();
        assertEquals("Poker", ((TextView) row(screen).findViewById(R.id.download_game_name)).getText().toString());
        assertEquals(app.getString(R.string.download_action_download), action(row(screen)));
    }
}
