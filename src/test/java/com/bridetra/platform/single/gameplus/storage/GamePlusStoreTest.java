/*
 * Checks the GamePlus download records under Robolectric. Each test points SdkManager2 and the
 * SQLite helper at its own application. It then saves GPDownloadItemInput rows through the
 * GPDownloadManager singleton and reads them back by game id, by package, through GamePlusAPI's
 * finished-download list, and after opening a version 1 database. The last test installs a package
 * offering the download service action and shows that the service is bound only when the
 * signatures match.
 */
package com.bridetra.platform.single.gameplus.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.app.listener.IGPDownloadCallbackListener;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo;
import com.bridetra.platform.single.gameplus.service.IDownloadInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The GamePlus download records: saved, found by game and by package, updated, listed when finished. */
@RunWith(RobolectricTestRunner.class)
public class GamePlusStoreTest {

    /** Opens the records in this test's application, not in an earlier test's. */
    public static void freshStore(Application app) {
        // Robolectric creates a new Application per test, while these singletons keep the one they
        // were given, so both are reset. WhiteListManagerTest reuses this.
        SdkManager2.getInstance().setAppContext(app);
        AppDaoImpl.AppStorageSqliteHelper.newInstance(app);
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        freshStore(app);
    }

    /**
     * Only the game id and the apk path vary. The game id fills the package suffix, the name, the
     * save name and the download URL; the version (7, "1.7") and the total of 2048 are fixed for
     * the assertions.
     */
    private static GPDownloadItemInput item(String gameId, String path) {
        return new GPDownloadItemInput("http://img/icon.png", gameId, "com.dalnovik.demo.g" + gameId, "Game " + gameId,
                gameId + ".apk", path, 7, "1.7", "http://dl/" + gameId + ".apk", 2048,
                2, 0, 2048, "promo", "http://img/bg.png", 1, 0, 0, null, null, 1, null);
    }

    @Test
    public void aSavedItemIsFoundByGameAndPackageAndItsProgressUpdated() {
        GPDownloadManager store = GPDownloadManager.getInstance();
        store.saveItem(item("7001", "/nowhere/7001.apk"));

        GPDownloadItemInput found = store.getItem("7001");
        assertEquals("Game 7001", found.getDisplayName());
        assertEquals("http://img/icon.png", found.getIconUrl());
        assertEquals("7001.apk", found.getSaveName());
        assertEquals(7, found.getVersionInt());
        assertEquals("1.7", found.getVersion());
        assertEquals(2048, found.getTotal());
        assertEquals("7001", store.findItemByPackage(app, "com.dalnovik.demo.g7001").getGameId());
        // An unknown game id gives null rather than throwing.
        assertNull(store.getItem("7002"));

        // Integer.MIN_VALUE as the state leaves the stored state at 2, as the next assertions
        // show, while the md5 and the current size 1024 are written.
        store.updateItem("7001", "abc123", Integer.MIN_VALUE, 1024);
        found = store.getItem("7001");
        assertEquals(2, found.getDlState());
        assertEquals(1024, found.getCurrent());
        assertEquals("abc123", found.getMd5());
    }

    @Test
    public void theDownloadListTellsOfFinishedItemsWhoseApkIsStillThere() throws Exception {
        // An empty file is enough: only its existence at the saved path matters.
        File apk = new File(app.getFilesDir(), "7101.apk");
        new FileOutputStream(apk).close();
        GPDownloadManager store = GPDownloadManager.getInstance();
        store.saveItem(item("7101", apk.getPath()));
        store.saveItem(item("7102", apk.getPath()));
        store.saveItem(item("7103", new File(app.getFilesDir(), "gone.apk").getPath()));
        // 7101 and 7103 are set to state 1. 7102 shares 7101's apk but is not set, and 7103's apk
        // is missing, so only 7101 is expected in the list.
        store.updateItem("7101", null, 1, 2048);
        store.updateItem("7103", null, 1, 2048);

        // The API is initialised before the list is asked for, using the application whose records
        // were just saved.
        GamePlusAPI.getInstance().init(app, "BMG_OFFLINE", "10086");
        final List<GPDownloadedAppInfo> told = new ArrayList<GPDownloadedAppInfo>();
        GamePlusAPI.getInstance().IGetDownloadList(new IGPDownloadCallbackListener() {
            @Override
            public void onGPDownloadFinished(GPDownloadedAppInfo info) {
                told.add(info);
            }
        });

        // Checked right after the call, so the listener must have been called before
        // IGetDownloadList returned.
        assertEquals(1, told.size());
        assertEquals("7101", told.get(0).getGameId());
        assertEquals("Game 7101", told.get(0).getGameName());
        assertEquals("http://img/bg.png", told.get(0).getBgurl());
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedAndOpens() {
        // Creates gp_app.db at version 1 with no tables, so the store's helper has to upgrade it
        // when freshStore opens it again.
        new SQLiteOpenHelper(app, "gp_app.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();
        // The save and read that follow show that the upgraded database has working tables.
        freshStore(app);

        GPDownloadManager.getInstance().saveItem(item("7201", "/nowhere/7201.apk"));
        assertEquals("Game 7201", GPDownloadManager.getInstance().getItem("7201").getDisplayName());
    }

    /** Installs an app, signed with the given key, whose service answers the GamePlus download action. */
    private void offerDownloadService(String pkg, Signature signature) throws Exception {
        // The package carries the given signature, and its service answers the IDownloadInterface
        // action, which is what GamePlus looks up when it binds.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[]{signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName service = new ComponentName(pkg, pkg + ".DownloadService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(IDownloadInterface.class.getName()));
    }

    @Test
    public void theDownloadServiceIsBoundOnlyFromAnAppSignedAsThisOne() throws Exception {
        Signature[] ours = new Signature[]{new Signature("0a0b")};
        // Our package gets signature 0a0b, while the service's package has 0c0d, so the first init
        // binds nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = ours;
        offerDownloadService("com.dalnovik.gameplus", new Signature("0c0d"));
        GamePlusAPI.getInstance().init(app, "BMG_OFFLINE", "10086");
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // Once the service's package has our signature, a second init makes exactly one binding.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.dalnovik.gameplus").signatures = ours;
        GamePlusAPI.getInstance().init(app, "BMG_OFFLINE", "10086");
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
