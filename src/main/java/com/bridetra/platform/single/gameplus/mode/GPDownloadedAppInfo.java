/*
 * Copies ten fields from a GPDownloadItemInput into an immutable, Serializable snapshot. State and
 * progress fields such as dlState, current, total and md5 are not copied. The object therefore
 * records what was fetched and where it lies, not how the download went.
 */
package com.bridetra.platform.single.gameplus.mode;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;

import java.io.Serializable;

/** A finished GamePlus download, as the SDK keeps it on disk for the insert banner. */
public class GPDownloadedAppInfo implements Serializable {
    /**
     * Fixed at 1 so copies written earlier still deserialize after compatible field changes;
     * raising it makes older stored copies fail to load.
     */
    private static final long serialVersionUID = 1L;
    private final String gameId;
    private final String gameName;
    private final String packageName;
    private final int versionInt;
    private final String downloadUrl;
    private final String saveName;
    private final String localPath;
    private final long size;
    private final String promotion;
    private final String bgurl;

    public GPDownloadedAppInfo(GPDownloadItemInput item) {
        gameId = item.getGameId();
        // The item's display name is kept under the name gameName.
        gameName = item.getDisplayName();
        packageName = item.getPackageName();
        versionInt = item.getVersionInt();
        downloadUrl = item.getDownloadUrl();
        saveName = item.getSaveName();
        localPath = item.getLocalPath();
        size = item.getSize();
        promotion = item.getPromotion();
        // Only bgurl gets a default: a null value becomes an empty string, while the other copied
        // strings may stay null.
        bgurl = item.getBgurl() == null ? "" : item.getBgurl();
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionInt() {
        return versionInt;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public String getPromotion() {
        return promotion;
    }

    public String getBgurl() {
        return bgurl;
    }
}
