/*
 * Part of the stand-in for the Aria download library (see com.arialyy.aria.core.Aria): one
 * download and its state. The entities are kept in memory; findData and deleteData take a where
 * clause of the form "field=?" over gameID, downloadUrl or packageName.
 */
package com.arialyy.aria.core.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadEntity {
    /** Raw states, as the SDK's DownloadManager.mapState reads them. */
    public static final int STATE_WAIT = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_COMPLETE = 3;
    public static final int STATE_INSTALLED = 5;
    public static final int STATE_STOP = 6;
    public static final int STATE_FAIL = 7;

    private static final List<DownloadEntity> STORE = new ArrayList<DownloadEntity>();

    private String downloadUrl;
    private String downloadPath;
    private String orignalUrl;
    private String versionCode;
    private String iconUrl;
    private String gameID;
    private String packageName;
    private String md5;
    private long fileSize;
    private long currentProgress;
    private volatile int state = STATE_WAIT;

    /** Keeps the entity, in place of a kept one with the same URL. */
    public static synchronized void store(DownloadEntity entity) {
        for (int i = STORE.size() - 1; i >= 0; i--) {
            if (STORE.get(i) != entity && STORE.get(i).downloadUrl.equals(entity.downloadUrl)) {
                STORE.remove(i);
            }
        }
        if (!STORE.contains(entity)) {
            STORE.add(entity);
        }
    }

    public static synchronized List<DownloadEntity> all() {
        return new ArrayList<DownloadEntity>(STORE);
    }

    private String field(String name) {
        if ("gameID".equals(name)) {
            return gameID;
        } else if ("downloadUrl".equals(name)) {
            return downloadUrl;
        } else if ("packageName".equals(name)) {
            return packageName;
        }
        throw new IllegalArgumentException("no field " + name);
    }

    private static String fieldOf(String where) {
        return where.substring(0, where.indexOf('=')).trim();
    }

    /** The first kept entity matching "field=?" with the value, or null. */
    public static synchronized <T> T findData(Class<T> type, String where, String... values) {
        String name = fieldOf(where);
        for (DownloadEntity entity : STORE) {
            if (values[0] != null && values[0].equals(entity.field(name))) {
                return type.cast(entity);
            }
        }
        return null;
    }

    /** Forgets every kept entity matching "field=?" with the value. */
    public static synchronized void deleteData(Class<?> type, String where, String... values) {
        String name = fieldOf(where);
        for (int i = STORE.size() - 1; i >= 0; i--) {
            if (values[0] != null && values[0].equals(STORE.get(i).field(name))) {
                STORE.remove(i);
            }
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getFileName() {
        return downloadPath == null ? null : new File(downloadPath).getName();
    }

    public void setOrignalUrl(String orignalUrl) {
        this.orignalUrl = orignalUrl;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGameID() {
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFileSize() {
        return fileSize;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
