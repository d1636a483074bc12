/*
 * Lazily created singleton that forwards each call to a new AppDaoImpl built on SdkManager2's
 * application context. It holds no state besides its own instance.
 */
package com.bridetra.platform.single.gameplus.storage;

import android.content.Context;

import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;

/**
 * The SDK's access to the GamePlus download records, over AppDaoImpl with the SDK's application
 * context.
 */
public class GPDownloadManager {
    private static GPDownloadManager instance;

    /**
     * Synchronized so two threads calling this for the first time at once cannot build two
     * instances.
     */
    public static synchronized GPDownloadManager getInstance() {
        if (instance == null) {
            instance = new GPDownloadManager();
        }
        return instance;
    }

    /**
     * Called once per operation; no DAO is cached, so nothing carries between calls apart from
     * what the DAO stores.
     */
    private AppDao dao() {
        return new AppDaoImpl(SdkManager2.getInstance().getAppContext());
    }

    /** Adds the record, or updates the one with its game id. */
    public long saveItem(GPDownloadItemInput item) {
        return dao().addDownloadGame(item);
    }

    /** The newest record of the game, or null. */
    public GPDownloadItemInput getItem(String gameId) {
        return dao().queryByGameId(gameId);
    }

    /** The newest record of the package, or null. */
    public GPDownloadItemInput findItemByPackage(Context ctx, String packageName) {
        // ctx is handed to the DAO as well, alongside the application context the DAO was built
        // with.
        return dao().queryByPackageName(ctx, packageName);
    }

    /** Sets md5, state and bytes fetched; null, Integer.MIN_VALUE and Long.MIN_VALUE leave one as it is. */
    public void updateItem(String gameId, String md5, int state, long current) {
        dao().updateGameDownloadInfo(gameId, md5, state, current);
    }
}
