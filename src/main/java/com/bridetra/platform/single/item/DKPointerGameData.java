/*
 * Holds one game entry as plain mutable fields: id, title and content text, image and download
 * links, and install details such as apk name, size, package name and version code. Each field
 * starts at null or 0 and changes only through its own setter, with no checks and no derived
 * values. The class is Serializable, so the fields travel with the object, and toString prints
 * them for logging.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;

public class DKPointerGameData implements Serializable {
	
	private String gameId;
	private String gameTitle;
	private String gameContent;
	private String gameImgUrl;
	private String gameDownloadUrl;
	private String apkName;
	/**
	 * Kept as a String, so any unit or formatting is stored exactly as given; nothing in this
	 * class parses it.
	 */
	private String apkSize;
	/**
	 * An int, unlike apkSize, and 0 until setVersionCode runs.
	 */
	private int versionCode;
	private String packageName;
	private int styleIndex;
	/**
	 * A flag held as an int rather than a boolean; the setter stores any value, not only 0 or 1.
	 */
	private int isSupportHDown;
	private String hDownApkName;
	
	private String dldesc; 
	private int downloadNum;
	
	/**
	 * Set and read like the other fields, but toString does not print it.
	 */
	private String gameBigImg;
	
	public String getGameBigImg() {
		return gameBigImg;
	}

	public void setGameBigImg(String gameBigImg) {
		this.gameBigImg = gameBigImg;
	}

	public String getGameId() {
		return gameId;
	}
	
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	
	public String getGameTitle() {
		return gameTitle;
	}
	
	public void setGameTitle(String gameTitle) {
		this.gameTitle = gameTitle;
	}
	
	public String getGameContent() {
		return gameContent;
	}
	
	public void setGameContent(String gameContent) {
		this.gameContent = gameContent;
	}
	
	public String getGameImgUrl() {
		return gameImgUrl;
	}
	
	public void setGameImgUrl(String gameImgUrl) {
		this.gameImgUrl = gameImgUrl;
	}
	
	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}
	
	public void setGameDownloadUrl(String gameDownloadUrl) {
		this.gameDownloadUrl = gameDownloadUrl;
	}
	
	public int getStyleIndex() {
		return styleIndex;
	}
	
	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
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

	public String getDldesc() {
		return dldesc;
	}

	public void setDldesc(String dldesc) {
		this.dldesc = dldesc;
	}

	public int getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}

	@Override
	public String toString() {
		// Prints every field except gameBigImg, and an unset String prints as the word null; for
		// example, it shows gameId=null before setGameId is called.
		return "DKPointerGameData [gameId=" + gameId + ", gameTitle=" + gameTitle + ", gameContent=" + gameContent + ", gameImgUrl=" + gameImgUrl + ", gameDownloadUrl=" + gameDownloadUrl + ", apkName=" + apkName + ", apkSize=" + apkSize + ", versionCode=" + versionCode + ", packageName=" + packageName + ", styleIndex=" + styleIndex + ", isSupportHDown=" + isSupportHDown + ", hDownApkName=" + hDownApkName + ", dldesc=" + dldesc + ", downloadNum=" + downloadNum + "]";
	}
	
}
