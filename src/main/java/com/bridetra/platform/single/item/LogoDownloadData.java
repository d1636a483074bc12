/*
 * Holds the advertised game's name, description, size, URLs, ids and version code, set through
 * setters with no getters in this class; apkSize is text while vercode is an int. It must stay
 * Serializable because LogoInfo holds one in a field and is serialized itself; a non-serializable
 * field would make writing a LogoInfo throw NotSerializableException.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * The game a logo advertises, as the logo reply describes it.
 */
public class LogoDownloadData implements Serializable {
    private String apkName;
    private String dldesc;
    private String apkSize;
    private String gameDownloadUrl;
    private String gameIconUrl;
    private String gameId;
    private String gameName;
    private String packageName;
    private int vercode;

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setDldesc(String dldesc) {
        this.dldesc = dldesc;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public void setGameDownloadUrl(String gameDownloadUrl) {
        this.gameDownloadUrl = gameDownloadUrl;
    }

    public void setGameIconUrl(String gameIconUrl) {
        this.gameIconUrl = gameIconUrl;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVercode(int vercode) {
        this.vercode = vercode;
    }
}
