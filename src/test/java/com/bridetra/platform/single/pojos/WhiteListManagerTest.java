/*
 * Runs WhiteListManager against a local backend server that is started in setUp and stopped in
 * tearDown. Three installed packages at known versions are listed in SdkManager2.apkList. init
 * then contacts the server, and the tests poll the static WhiteListManager.state: STATE_READY once
 * the answers are in, STATE_LIST_SENT when the server is gone. The last test asks for a download's
 * progress from a record whose total size is 0.
 */
package com.bridetra.platform.single.pojos;

import static com.bridetra.platform.single.download.DownloadTests.await;
import static com.bridetra.platform.single.download.DownloadTests.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.storage.GPDownloadManager;
import com.bridetra.platform.single.gameplus.storage.GamePlusStoreTest;
import com.bridetra.platform.single.net.response.PackageInfoResponse;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The white list (299) and the version check (300) of the installed games. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListManagerTest {
    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server starts before anything else, so init can reach it and update URLs can be
        // built from its baseUrl.
        backend = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        SdkManager2.getInstance().setAppContext(app);
        // The installed version codes are 1 for mahjong and 9 for poker; notes is installed at 1
        // as well.
        install(app, "com.dalnovik.demo.mahjong", 1);
        install(app, "com.dalnovik.demo.poker", 9);
        install(app, "com.example.notes", 1);
        // All three installed packages go into the list, including the notes app.
        SdkManager2.getInstance().apkList = new JSONArray(Arrays.asList(
                "com.dalnovik.demo.mahjong", "com.dalnovik.demo.poker", "com.example.notes"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * state is static, so the test polls the class field, not the instance.
     */
    private static void awaitState(final int state) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WhiteListManager.state == state;
            }
        });
    }

    @Test
    public void anInstalledWhiteListedGameWithANewerVersionIsMarkedForUpdate() throws Exception {
        WhiteListManager whiteList = WhiteListManager.getInstance();
        whiteList.init(app);
        awaitState(WhiteListManager.STATE_READY);

        // The server lists two packages, yet only mahjong is counted and contained; poker is left
        // out.
        assertEquals(2, whiteList.serverList.packages.size());
        assertEquals(1, whiteList.getListSize());
        assertTrue(whiteList.containsPackage("com.dalnovik.demo.mahjong"));
        assertFalse(whiteList.containsPackage("com.dalnovik.demo.poker"));
        PackageInfoResponse.PackageItem update = whiteList.versionList.packages.get(0);
        assertEquals("9001", update.key);
        assertEquals("1.5", update.version);
        assertEquals("v1", update.versionName);
        // The update URL is built from this test's server address, followed by the package key.
        assertEquals(backend.baseUrl() + "/apk/9001.apk", update.url);

        // Removing a package that is not listed leaves mahjong in place; removing mahjong brings
        // the count to 0.
        whiteList.removePackage("com.example.notes");
        assertTrue(whiteList.containsPackage("com.dalnovik.demo.mahjong"));
        whiteList.removePackage("com.dalnovik.demo.mahjong");
        assertEquals(0, whiteList.getListSize());
    }

    @Test
    public void withNoAnswerFromTheServerTheListIsNotReady() throws Exception {
        // With the server stopped before init, the state stops at STATE_LIST_SENT.
        backend.stop();
        WhiteListManager whiteList = WhiteListManager.getInstance();
        whiteList.init(app);
        awaitState(WhiteListManager.STATE_LIST_SENT);

        // -1, not 0, marks a list that never arrived, as opposed to an empty one.
        assertEquals(-1, whiteList.getListSize());
        assertFalse(whiteList.containsPackage("com.dalnovik.demo.mahjong"));
    }

    @Test
    public void aDownloadWhoseSizeIsNotRecordedYetReportsNoProgress() throws Exception {
        GamePlusStoreTest.freshStore(app);
        // The record is saved with a total size of 0 and a current size of 0.
        GPDownloadManager.getInstance().saveItem(new GPDownloadItemInput("http://img/icon.png", "7301",
                "com.dalnovik.demo.g7301", "Game 7301", "7301.apk", "", 2, "1.5", "http://dl/7301.apk", 0,
                2, 0, 0, "", "", 1, 0, 0, null, null, 1, null));
        // The apk is created under external storage, in a folder named after the package and with
        // the record's save name.
        File dir = new File(Environment.getExternalStorageDirectory(), "com.dalnovik.demo.g7301");
        assertTrue(dir.mkdirs());
        new FileOutputStream(new File(dir, "7301.apk")).close();

        Bundle state = new Bundle();
        assertTrue(WhiteListManager.getInstance().queryDownloadState("com.dalnovik.demo.g7301", "7301", state));
        // With a recorded total of 0, the query still returns true and reports 0 percent.
        assertEquals(0, state.getInt("percent"));
    }
}
