/*
 * Reports the start and finish of one GamePlus item to DownloadManager2's download listener by
 * calling it directly. It then checks three results: the GamePlus record, the installer intent and
 * the primary callback. The store and the FileProvider cache are reset first, so the records and
 * folders belong to this test's application. The apk is written before any report because the
 * finish report is expected to store the file's MD5.
 */
package com.bridetra.platform.single.download;

import static com.bridetra.platform.single.download.DownloadTests.awaitInstaller;
import static com.bridetra.platform.single.download.DownloadTests.forgetFileProviderFolders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.storage.GPDownloadManager;
import com.bridetra.platform.single.gameplus.storage.GamePlusStoreTest;
import com.bridetra.platform.single.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The older GamePlus path: what the download service reports lands in the records, then the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

    @Test
    public void theServiceReportsAreRecordedAndAFinishedApkIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This must run before the listener is used; otherwise the records would go to a database
        // opened by an earlier test's application.
        GamePlusStoreTest.freshStore(app);
        forgetFileProviderFolders();
        // The apk goes in the external "Download" folder. Its three bytes give it a fixed MD5,
        // which is later compared with the stored record.
        File apk = new File(app.getExternalFilesDir("Download"), "7201.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // Game id 7201 ties together the record key, the id the callback receives and the apk
        // name. The save path points at the file written above.
        GPDownloadItemInput item = new GPDownloadItemInput("http://img/icon.png", "7201", "com.dalnovik.demo.g7201",
                "Game 7201", "7201.apk", apk.getPath(), 3, "1.3", "http://dl/7201.apk", 3,
                1, 3, 3, null, null, 1, 0, 0, null, null, 1, null);
        // Only onFinish records anything. The list is final so the anonymous callback can add to
        // it.
        final List<String> finished = new ArrayList<String>();
        DownloadManager2 manager = DownloadManager2.getInstance();
        manager.setPrimaryCallback(new DownloadCallback() {
            @Override
            public void onProgress(String gameId, long progress) {
            }

            @Override
            public void onFinish(String gameId) {
                finished.add(gameId);
            }

            @Override
            public void onPause(String gameId) {
            }
        });

        // Calling the listener directly takes the place of the download service. The start report
        // alone must already create the record, with its display name.
        manager.downloadListener.onDownloadStart(item);
        assertEquals("Game 7201", GPDownloadManager.getInstance().getItem("7201").getDisplayName());
        manager.downloadListener.onDownloadFinish(item);
        // Runs whatever the finish report left queued on the main looper before the MD5, the
        // installer and the callback are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FileUtil.getFileMd5(apk.getPath()), GPDownloadManager.getInstance().getItem("7201").getMd5());
        Intent installer = awaitInstaller(app);
        // The installer must be typed with the APK MIME type, or the system would not offer to
        // install it.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(finished.contains("7201"));
    }
}
