/*
 * Declares the reads and writes on stored download records, each taking whole GPDownloadItemInput
 * objects or a single game id or package name. GPDownloadManager reaches it through a fresh
 * AppDaoImpl on every call.
 */
package com.bridetra.platform.single.gameplus.storage;

import android.content.Context;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;

import java.util.List;

/** The GamePlus download records (gp_download_list), as AppDaoImpl keeps them. */
public interface AppDao {
    long addDownloadGame(GPDownloadItemInput dlInfo);

    long updateDownloadGame(GPDownloadItemInput dlInfo);

    boolean isGameExist(String game_id);

    List<GPDownloadItemInput> queryDownloadListByFlag(int flag);

    GPDownloadItemInput queryByGameId(String gameId);

    GPDownloadItemInput queryByPackageName(Context ctx, String packageName);

    String takeLocalPathAndDelete(Context ctx, String packageName);

    void updateGameDownloadInfo(String gameId, String md5, int status, long downloaded);
}
