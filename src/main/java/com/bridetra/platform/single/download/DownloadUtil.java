/*
 * Static helpers for downloads. They convert game-info responses into GPDownloadItemInput objects
 * whose local APK path is under DownloadDirs, check storage and required item fields in order, and
 * fetch a file with FinalHttp. toApkFileName is shared with DownloadManager2.startDownload, so a
 * given gameId always maps to the same "<id>.apk" name in either directory.
 */
package com.bridetra.platform.single.download;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.gp.afinal.http.AjaxCallBack;
import com.bridetra.platform.single.gameplus.netresponse.GamePlusGameInfo;
import com.bridetra.platform.single.gameplus.utils.StorageUtil;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.DKStringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {

    public static boolean canDownload(Context context, String gameName,
                                      String gameId, String downloadUrl) {
        return false;
    }

    /**
     * Returns without a request when either the source or the destination is empty. The callback
     * passes results straight to AjaxCallBack's own handling.
     */
    public static void downloadFile(Context context, String from, String to,
                                    boolean autoOpen) {

        if (DKStringUtil.isEmpty(from) || DKStringUtil.isEmpty(to)) {
            return;
        }

        AjaxCallBack<File> callback = new AjaxCallBack<File>() {

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(File t) {

                super.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                super.onFailure(t, errorNo, strMsg);
            }

        };
        com.bridetra.platform.single.gameplus.gp.afinal.FinalHttp finalHttp = new com.bridetra.platform.single.gameplus.gp.afinal.FinalHttp();
        finalHttp.download(from, to, true, callback).b();
    }

    /**
     * Checks run in a fixed order and return the first failing code. -1 is returned only when
     * storage is mounted, space is enough, and the URL, package name and gameId are present with a
     * version string and a positive versionInt.
     */
    public static int checkDownloadError(GPDownloadItemInput downloadItem) {
        // check sdcard
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            return 1003;
        }

        File sdcard = Environment.getExternalStorageDirectory();
        // Creates the app's SD card directory as a side effect of the check, even when a later
        // check fails.
        File dir = new File(sdcard.getAbsolutePath() + "/"
                + AppInfoUtil.SDCARD_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // check disk size
        long freeSize = StorageUtil.getAvailableSpace();
        long apkSize = downloadItem.getSize();
        // A size of zero or less skips this test. Free space equal to the size counts as too
        // little: 100 MB free for a 100 MB APK returns 1002.
        if (apkSize > 0 && freeSize <= apkSize) {
            return 1002;
        }

        if (DKStringUtil.isEmpty(downloadItem.getDownloadUrl())) {
            return 2000;
        }

        if (DKStringUtil.isEmpty(downloadItem.getPackageName())) {
            return 2002;
        }

        if (DKStringUtil.isEmpty(downloadItem.getGameId())) {
            return 2001;
        }

        if ((!DKStringUtil.isEmpty(downloadItem.getVersion()) && (downloadItem
                .getVersionInt() > 0))) {
            return -1;
        }

        // missing version info
        return 2003;
    }

    /**
     * Creates the APK directory if it is missing and returns a File for the name without creating
     * that file.
     */
    public static File getDownloadFile(Context ctx,
                                       String filename) {
        String dir = DownloadDirs.getInstance(ctx).getApkDir();
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(dirFile, filename);
    }

    /**
     * A null result gives null, and every field is copied from the response. The path uses
     * getApkDir, whereas startDownload uses getCacheDir.
     */
    public static GPDownloadItemInput toDownloadItem(GamePlusGameInfo result) {
        GPDownloadItemInput downloadItem;

        if (result != null) {
            downloadItem = new GPDownloadItemInput();
            // Attention: Can't download apk if no version info.
            downloadItem.setDisplayName(result.getGname());
            downloadItem.setDownloadUrl(result.getDlurl());
            downloadItem.setGameId(result.getGid());
            downloadItem.setIconUrl(result.getGicon());

            downloadItem.setLocalPath(DownloadDirs.getInstance(GamePlusAPI.getInstance().getContextInstance()).getApkDir()
                    + "/" + DownloadUtil.toApkFileName(result.getGid()));
            downloadItem.setPackageName(result.getPkgname());
            downloadItem.setSaveName(toApkFileName(result.getGid()));

            // An empty size becomes 0, which later skips the space check. Otherwise
            // Integer.parseInt is used, so non-numeric text or a value above Integer.MAX_VALUE
            // throws NumberFormatException.
            if (DKStringUtil.isEmpty(result.getPkgsize())) {
                downloadItem.setSize(0);
                downloadItem.setSizeString("");
            } else {
                downloadItem.setSize(Integer.parseInt(result.getPkgsize()));
                downloadItem.setSizeString(result.getPkgsize());
            }

            downloadItem.setVersion(result.getVersion());
            // An empty version code becomes 0, which makes checkDownloadError return 2003.
            // Non-numeric text throws NumberFormatException.
            if (DKStringUtil.isEmpty(result.getVersioncode())) {
                downloadItem.setVersionInt(0);
            } else {
                downloadItem.setVersionInt(Integer.parseInt(result
                        .getVersioncode()));
            }
            downloadItem.setAutoinstall(result.getAutoinstall());
            downloadItem.setBgurl(result.getBgurl());
            downloadItem.setReplace_other(result.getReplace_other());
            downloadItem.setPromotion(result.getPromotion());
            downloadItem.setIscellularable(result.getIscellularable());

            downloadItem.setPushicon(result.getPushicon());
            downloadItem.setPushbg(result.getPushbg());

        } else {
            downloadItem = null;
        }
        return downloadItem;
    }

    /**
     * getName keeps only the last path segment, so "a/b/123" becomes "123.apk" and no separator
     * can reach the file path. An empty id gives an empty name.
     */
    public static String toApkFileName(String productId) {
        return DKStringUtil.isEmpty(productId) ? "" : new File(productId).getName() + ".apk";
    }

    /**
     * Keeps order and size: a null entry in results becomes a null item rather than being skipped.
     */
    public static List<GPDownloadItemInput> toDownloadItems(List<GamePlusGameInfo> results) {
        List<GPDownloadItemInput> downloadItems = new ArrayList<GPDownloadItemInput>();
        for (int i = 0; i < results.size(); i++) {
            GPDownloadItemInput item = toDownloadItem(results.get(i));
            downloadItems.add(item);
        }
        return downloadItems;
    }

}
