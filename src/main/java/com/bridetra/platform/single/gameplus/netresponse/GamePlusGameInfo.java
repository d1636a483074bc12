/*
 * Serializable holder for one game entry, made of string fields plus three int switches. Each
 * field starts non-null: strings are empty, pkgsize and versioncode are "0", autoinstall is 1, and
 * the other two ints are 0. So a getter returns these defaults until a setter changes them.
 * Setters store whatever they are given, null included, so after setGname(null) the getter returns
 * null rather than "".
 */
package com.bridetra.platform.single.gameplus.netresponse;

import java.io.Serializable;

public class GamePlusGameInfo implements Serializable{
	private String gname = "";
	private String gid = "";
		
	private String pkgname = "";
	/**
	 * pkgsize and versioncode are held as text, not numbers, and default to "0" rather than "".
	 * Code that needs them as numbers must parse them itself.
	 */
	private String pkgsize = "0";
	private String gicon = "";
	private String dlurl = "";
	private String version = "";
	private String versioncode = "0";
	private String promotion = "";
	private String bgurl = "";
	/**
	 * autoinstall is the only int that defaults to 1; replace_other and iscellularable start at 0.
	 */
	private int autoinstall = 1;
	private int replace_other = 0;
	private int iscellularable = 0;	
	private String pushicon = "";
	private String pushbg = "";
	
	public String getGname() {
		return gname;
	}
	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getPkgname() {
		return pkgname;
	}
	public String getPkgsize() {
		return pkgsize;
	}
	public void setPkgsize(String pkgsize) {
		this.pkgsize = pkgsize;
	}
	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}
	public String getGicon() {
		return gicon;
	}
	public void setGicon(String gicon) {
		this.gicon = gicon;
	}
	public String getDlurl() {
		return dlurl;
	}
	public void setDlurl(String dlurl) {
		this.dlurl = dlurl;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersioncode() {
		return versioncode;
	}
	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}
	public String getPromotion() {
		return promotion;
	}
	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}
	public String getBgurl() {
		return bgurl;
	}
	public void setBgurl(String bgurl) {
		this.bgurl = bgurl;
	}

	public int getAutoinstall() {
		return autoinstall;
	}
	public void setAutoinstall(int autoinstall) {
		this.autoinstall = autoinstall;
	}

	public int getReplace_other() {
		return replace_other;
	}
	public void setReplace_other(int replace_other) {
		this.replace_other = replace_other;
	}	
	public int getIscellularable() {
		return iscellularable;
	}
	public void setIscellularable(int iscellularable) {
		this.iscellularable = iscellularable;
	}
	
	public String getPushicon() {
		return pushicon;
	}
	public void setPushicon(String pushicon) {
		this.pushicon = pushicon;
	}
	public String getPushbg() {
		return pushbg;
	}
	public void setPushbg(String pushbg) {
		this.pushbg = pushbg;
	}
	
}
