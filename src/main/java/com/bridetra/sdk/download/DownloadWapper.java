/*
 * Turns download details into an Aria DownloadEntity and starts the download. The first call also
 * registers one scheduler listener that opens the installer for each finished task's file. The
 * application context is kept in a static field and shared by every later call.
 */
package com.bridetra.sdk.download;

import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTask;
import com.bridetra.sdk.download.utils.PackageUtil;

/**
 * Starts game downloads on Aria and opens the installer for each one that completes.
 */
public class DownloadWapper {
    private static Context appContext;

    public static void startDownLoad(Context ctx, String url, String path, String packageName, String iconUrl,
                                     String name, String gameId, String versionName, String sizeM, String md5,
                                     String orignalUrl, IDownloadCallback callback) {
        DownloadEntity entity = new DownloadEntity();
        entity.setDownloadUrl(url);
        entity.setDownloadPath(path);
        entity.setPackageName(packageName);
        entity.setIconUrl(iconUrl);
        entity.setGameID(gameId);
        entity.setMd5(md5);
        entity.setOrignalUrl(orignalUrl);
        startDownLoad(ctx, entity);
    }

    public static synchronized void startDownLoad(Context ctx, DownloadEntity entity) {
        // first is true only on the very first call, so the listener is added once however many
        // downloads start. synchronized keeps two early calls from both adding it.
        boolean first = appContext == null;
        appContext = ctx.getApplicationContext();
        if (first) {
            Aria.download(appContext).addSchedulerListener(new Aria.DownloadSchedulerListener() {
                @Override
                public void onTaskComplete(DownloadTask task) {
                    // This runs for every task this Aria instance completes and installs from that
                    // entity's download path.
                    PackageUtil.installApk(appContext, task.getDownloadEntity().getDownloadPath());
                }
            });
        }
        Aria.download(appContext).load(entity).start();
    }
}
