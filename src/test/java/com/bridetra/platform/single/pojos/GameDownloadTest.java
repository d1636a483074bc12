package com.bridetra.platform.single.pojos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bridetra.platform.single.download.DownloadTests.await;
import static com.bridetra.platform.single.download.DownloadTests.awaitInstaller;
import static com.bridetra.platform.single.download.DownloadTests.forgetFileProviderFolders;
import static com.bridetra.platform.single.download.DownloadTests.install;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.bridetra.platform.single.adapter.DKInsertBannerViewPagerAdapter;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.backend.DownloadEndpoints;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.item.DKAdsInsertGameData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.dalnovik.kwxmj.baidu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

/** A recommended game clicked in the insert banner: downloaded from the backend, then the installer. */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {
    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        SdkManager2.getInstance().setAppContext(app);
        NetworkState.init(app);
        forgetFileProviderFolders();
        // Flag 0 leaves the start screen out. The test that wants the start screen calls
        // recommend(1), which replaces this data.
        recommend(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A new data object is built each time, so only the flag given is set and every other field
     * keeps DKCrossRecommendData's defaults.
     */
    private static void recommend(int flagDownShow) {
        DKCrossRecommendData data = new DKCrossRecommendData();
        data.setFlagDownShow(flagDownShow);
        SdkManager2.getInstance().setRecommendData(data);
    }

    /** Clicks the insert banner's page for this game, as the banner dialog shows it. */
    private void clickBanner(String gameId, String pkg, long size) throws Exception {
        // Any kept entity for this id is deleted first, so the click starts with no record left by
        // another test.
        DownloadManager.deleteEntity(gameId);
        DKAdsInsertGameData ad = new DKAdsInsertGameData();
        ad.setAdsgid(gameId);
        ad.setAdsgname("game" + gameId);
        ad.setAdsapkname("game" + gameId + ".apk");
        ad.setAdsdl(backend.baseUrl() + "/apk/" + gameId + ".apk");
        // The size is passed as text. The failing test passes a plain 1024 because no matching
        // bytes are served.
        ad.setAdsapksize(String.valueOf(size));
        ad.setPackagename(pkg);
        ad.setOpen_type(1);
        ImageView page = new ImageView(app);
        // Instantiating position 0 binds the ad to the page view, so the test can click the
        // ImageView without showing the banner dialog.
        new DKInsertBannerViewPagerAdapter(app, Collections.singletonList(page), Collections.singletonList(ad), null)
                .instantiateItem(new ViewPager(app), 0);
        Thread.sleep(510); // the banner ignores a click within 500 ms of the one before
        page.performClick();
    }

    private File downloaded(String name) {
        // Downloads land under getExternalFilesDir("Download") with the ad's apk name, for example
        // game9001.apk for id 9001.
        return new File(app.getExternalFilesDir("Download"), name);
    }

    @Test
    public void aBannerClickDownloadsTheGameIntoItsFileAndOpensTheInstaller() throws Exception {
        clickBanner("9001", "com.dalnovik.demo.mahjong", DownloadEndpoints.apk("9001").length);

        Intent installer = awaitInstaller(app);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(DownloadEndpoints.apk("9001"), Files.readAllBytes(downloaded("game9001.apk").toPath()));
        Bundle state = new Bundle();
        // fillBundle takes an empty first argument and the id, and returns true when it has a
        // record for the id. For this finished download it writes state 1 and percent 100.
        assertTrue(DownloadManager.fillBundle("", "9001", state));
        assertEquals(1, state.getInt("state"));
        assertEquals(100, state.getInt("percent"));
    }

    @Test
    public void whenTheDataAsksTheStartScreenComesFirstAndItsButtonDownloads() throws Exception {
        // With the flag at 1 the click opens DKStartDownloadActivity instead of downloading, so no
        // file exists until that screen's OK button is pressed.
        recommend(1);
        clickBanner("9002", "com.dalnovik.demo.poker", DownloadEndpoints.apk("9002").length);

        Intent toStart = shadowOf(app).getNextStartedActivity();
        assertEquals(DKStartDownloadActivity.class.getName(), toStart.getComponent().getClassName());
        assertFalse(downloaded("game9002.apk").exists());
        DKStartDownloadActivity start = Robolectric.buildActivity(DKStartDownloadActivity.class, toStart).setup().get();
        start.findViewById(R.id.download_start_ok).performClick();

        // The OK button both finishes the start screen and starts the download, which still ends
        // at the installer.
        assertTrue(start.isFinishing());
        awaitInstaller(app);
        assertArrayEquals(DownloadEndpoints.apk("9002"), Files.readAllBytes(downloaded("game9002.apk").toPath()));
    }

    @Test
    public void aFailedDownloadIsReportedAndInstallsNothing() throws Exception {
        final String[] failed = new String[1];
        // The listener is registered before the click so the failure cannot be missed. It is
        // removed in finally so it does not outlive the test even if the wait fails.
        String key = DownloadManager.registerListener(new Aria.DownloadSchedulerListener() {
            @Override
            public void onTaskFail(DownloadTask task) {
                failed[0] = task.getDownloadEntity().getGameID();
            }
        });
        try {
            clickBanner("9404", "com.dalnovik.demo.gone", 1024);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return failed[0] != null;
                }
            });
        } finally {
            DownloadManager.removeListener(key);
        }
        assertEquals("9404", failed[0]);
        Bundle state = new Bundle();
        assertTrue(DownloadManager.fillBundle("", "9404", state));
        // For the failed id, fillBundle still knows the record and writes state 3, and no
        // installer is started.
        assertEquals(3, state.getInt("state"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aGameInstalledAtItsVersionIsNotDownloadedAgain() throws Exception {
        // The package is installed before the click, so the banner finds the game present. It must
        // show the dk_txt_game_installed toast, keep no download entity and start nothing.
        install(app, "com.dalnovik.demo.mahjong", 0);

        clickBanner("9001", "com.dalnovik.demo.mahjong", DownloadEndpoints.apk("9001").length);

        assertEquals(app.getString(R.string.dk_txt_game_installed), ShadowToast.getTextOfLatestToast());
        assertNull(DownloadManager.findEntity("9001"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFileNameLeavingTheDownloadFolderIsRefused() throws Exception {
        DownloadManager.deleteEntity("9001");
        // The name "../escaped" would place the file above the Download folder. download must
        // refuse it: no entity is kept, and escaped.apk is written in neither place a path join
        // could produce.
        DownloadManager.download(app, backend.baseUrl() + "/apk/9001.apk", "../escaped", "",
                String.valueOf(DownloadEndpoints.apk("9001").length), "9001", "com.dalnovik.demo.mahjong");
        // The sleep and idle give any started work time to run, so the absences checked below are
        // not just work that has not happened yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DownloadManager.findEntity("9001"));
        assertFalse(new File(app.getExternalFilesDir(null), "escaped.apk").exists());
        assertFalse(new File(app.getExternalFilesDir(null), "Download../escaped.apk").exists());
    }
}
