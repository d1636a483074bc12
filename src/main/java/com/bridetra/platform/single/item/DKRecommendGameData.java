/*
 * Describes one recommended game as a BaseItem: id and name, icon and download links, install
 * details, a description, and promotion fields such as adslottery, popularize_url and open_type.
 * Values go in one at a time through setters and come back out through getters, with no checks or
 * derived values. The object is Serializable except for the transient extra Bundle, and toString
 * lists most of the data fields for logs.
 */
package com.bridetra.platform.single.item;

import android.os.Bundle;

import java.io.Serializable;

public class DKRecommendGameData extends BaseItem implements Serializable {

	private String gameId;
	/**
	 * Serialization leaves this Bundle out; it is null after the item is read back.
	 */
	private transient Bundle extra;
	private String gameName;
	private String gameIconUrl;
	private String gameDownloadUrl;
	private String apkName;
	private String apkSize;
	/**
	 * Numeric version. strvercode holds a separate String form, and neither value is derived from
	 * the other.
	 */
	private int versionCode;
	private String packageName;
	/**
	 * A String here, unlike the int downloadNum in DKPointerGameData, so the count is stored as
	 * given and is never parsed.
	 */
	private String downloadNum;
	
	/**
	 * An int flag; the setter accepts any value, not only 0 or 1.
	 */
	private int isSupportHDown;
	private String hDownApkName;
	private String gameDesc;
	private int adslottery;     
	/**
	 * Reached through two accessor pairs, getStrVersionCode/setStrVersionCode and
	 * getStrvercode/setStrvercode. Both pairs read and write this one field.
	 */
	private String strvercode;
	private String popularize_url;
	private int open_type;
	
	public Bundle getExtra() {
		return extra;
	}

	public void setExtra(Bundle extra) {
		this.extra = extra;
	}

	public String getGameId() {
		return gameId;
	}
	
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	
	public String getGameName() {
		return gameName;
	}
	
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	
	public String getGameIconUrl() {
		return gameIconUrl;
	}
	
	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
	}
	
	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}
	
	public void setGameDownloadUrl(String gameDownloadUrl) {
		this.gameDownloadUrl = gameDownloadUrl;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApkSize() {
		return apkSize;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
    /**
     * Reads the same field as getStrvercode below, so after setStrVersionCode("3") both getters
     * return "3".
     */
    public String getStrVersionCode() {
        return strvercode;
    }
    
    public void setStrVersionCode(String strver) {
        this.strvercode = strver;
    }

	public String getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(String downloadNum) {
		this.downloadNum = downloadNum;
	}

	public int getIsSupportHDown() {
		return isSupportHDown;
	}

	public void setIsSupportHDown(int isSupportHDown) {
		this.isSupportHDown = isSupportHDown;
	}

	public String gethDownApkName() {
		return hDownApkName;
	}

	public void sethDownApkName(String hDownApkName) {
		this.hDownApkName = hDownApkName;
	}
	
	public String getGameDesc() {
		return gameDesc;
	}

	public void setGameDesc(String gameDesc) {
		this.gameDesc = gameDesc;
	}
	
	public int getAdslottery() {
		return adslottery;
	}

	public void setAdslottery(int adslottery) {
		this.adslottery = adslottery;
	}

    public String getStrvercode() {
        return strvercode;
    }

    public void setStrvercode(String strvercode) {
        this.strvercode = strvercode;
    }

	public String getPopularize_url() {
		return popularize_url;
	}

	public void setPopularize_url(String popularize_url) {
		this.popularize_url = popularize_url;
	}

	public int getOpen_type() {
		return open_type;
	}

	public void setOpen_type(int open_type) {
		this.open_type = open_type;
	}

	@Override
	public String toString() {
		// Leaves out extra and strvercode. The popularize_url and open_type entries follow a comma
		// with no space, unlike the other entries.
		return "DKRecommendGameData [gameId=" + gameId + ", gameName="
				+ gameName + ", gameIconUrl=" + gameIconUrl
				+ ", gameDownloadUrl=" + gameDownloadUrl + ", apkName="
				+ apkName + ", apkSize=" + apkSize + ", versionCode="
				+ versionCode + ", packageName=" + packageName
				+ ", downloadNum=" + downloadNum + ", isSupportHDown="
				+ isSupportHDown + ", hDownApkName=" + hDownApkName
				+ ", gameDesc=" + gameDesc 
				+ ", adslottery=" + adslottery + ",popularize_url=" + popularize_url+ ",open_type=" + open_type
				+ "]";
	}

	
}
