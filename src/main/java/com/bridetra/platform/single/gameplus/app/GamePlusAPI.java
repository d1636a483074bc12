/*
 * Entry point that init must set up first: it keeps the Application as context and starts binding
 * the download service through GPAppManagerDelegate. IGetDownloadList then reads the download
 * records carrying the SDK's flag through AppDaoImpl, keeps those whose state is finished and
 * whose APK file still exists, and hands each to the listener as a GPDownloadedAppInfo. Before
 * init no record is read and the listener is never called.
 */
package com.bridetra.platform.single.gameplus.app;

import android.app.Application;
import android.content.Context;

import com.bridetra.platform.single.gameplus.app.listener.IGPDownloadCallbackListener;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo;
import com.bridetra.platform.single.gameplus.storage.AppDaoImpl;

import java.io.File;
import java.util.List;

/**
 * The SDK's entry to GamePlus: the application it runs in, the download service, and the list of
 * finished downloads.
 */
public class GamePlusAPI {
    /** dl_state of a record whose APK is fully fetched. */
    private static final int STATE_FINISHED = 1;
    /** downloadmanagerflag of the records the SDK's downloads write. */
    private static final int FLAG_SDK = 1;
    private static GamePlusAPI instance;
    /**
     * Null until init, and IGetDownloadList returns early while it is.
     */
    private Context context;

    public static synchronized GamePlusAPI getInstance() {
        if (instance == null) {
            instance = new GamePlusAPI();
        }
        return instance;
    }

    /** Keeps the application and binds the GamePlus download service; channel and appId name the caller. */
    public void init(Application application, String channel, String appId) {
        // channel and appId are not kept or used.
        this.context = application;
        GPAppManagerDelegate.getInstance().bind(application);
    }

    public Context getContextInstance() {
        return context;
    }

    /** Tells the listener of each finished download whose APK is still on disk. */
    public void IGetDownloadList(IGPDownloadCallbackListener listener) {
        if (context == null) {
            return;
        }
        // Only records tagged with the SDK's flag are read; a null list ends the call without any
        // callback.
        List<GPDownloadItemInput> items = new AppDaoImpl(context).queryDownloadListByFlag(FLAG_SDK);
        if (items == null) {
            return;
        }
        for (GPDownloadItemInput item : items) {
            // A finished record whose file is gone is skipped, e.g. state 1 with a deleted path
            // gives no callback.
            if (item.getDlState() == STATE_FINISHED && checkApkFileExsit(item.getLocalPath())) {
                // Called once per matching record on the caller's thread; no separate call marks
                // the end of the list.
                listener.onGPDownloadFinished(new GPDownloadedAppInfo(item));
            }
        }
    }

    public boolean checkApkFileExsit(String path) {
        // isFile is false for a directory or a missing path, so only an existing regular file
        // counts.
        return path != null && new File(path).isFile();
    }
}
