/*
 * Resolves a download directory under AppInfoUtil.externalFilesDir, creates it when absent, and
 * exposes it as both the APK path and the cache path through a lazily created, synchronized
 * singleton; reload recomputes both paths and overwrites any values set through the setters.
 */
package com.bridetra.platform.single.download;

import android.content.Context;

import com.bridetra.platform.single.util.AppInfoUtil;

import java.io.File;

public class DownloadDirs {
    private DownloadDirs(Context ctx) {
        init();
    }

    private static DownloadDirs instance = null;

    public synchronized static DownloadDirs getInstance(Context ctx) {
        if (instance == null) {
            instance = new DownloadDirs(ctx);
        }
        return instance;
    }

    private String apkDir;

    private String cacheDir;

    private void init() {
        // With no base directory, both paths keep their previous values, which stay null until one
        // init succeeds.
        if (AppInfoUtil.externalFilesDir == null) {
            return;
        }
        File baseDir = AppInfoUtil.externalFilesDir;
        File downloadDir = new File(baseDir.getAbsolutePath(), AppInfoUtil.downloadDirName);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        setApkDir(downloadDir.getAbsolutePath());
        setCacheDir(downloadDir.getAbsolutePath());
    }

    public void setApkDir(String dir) {
        apkDir = dir;
    }

    public void setCacheDir(String dir) {
        cacheDir = dir;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getApkDir() {
        return apkDir;
    }

    public void reload() {
        init();
    }
}
