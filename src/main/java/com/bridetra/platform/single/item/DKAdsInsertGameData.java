/*
 * Holds one insert record received as a BaseResponse: String and int values, each behind a getter
 * and setter that store the argument as given without checks. Several names also appear in
 * DKAdsBannerGameData and DKNoticeGameData, such as hdown_flag, dldesc, packagename,
 * popularize_url and open_type. The classes share no code, so a change to one is not carried over
 * to the others. No toString is declared in this class.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.Serializable;

public class DKAdsInsertGameData extends BaseResponse implements Serializable{
	/**
	 * Fixed explicitly so Java serialization does not derive a version from the field list.
	 * Serialized forms stay readable while this number stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private String adsid;
	private String adsicon;
	private String adsdl;
	private String adsgname;
	private String adsgid;
	private String adsapkname;
	/**
	 * Stored as text; nothing here parses it as a number.
	 */
	private String adsapksize;
	private int hdown_flag;
	private String hdown_apkname;
	private String dldesc;
	private String packagename;
	/**
	 * Stored without interpretation; if never set it reads as 0, the same as an explicit 0.
	 */
	private int adslottery;
	private String popularize_url;
	private int open_type;
	private String gameicon;
	/**
	 * Only setAntype writes this field; if never set, getAntype returns 0.
	 */
	private int antype;

	public String getAdsid() {
		return adsid;
	}

	public void setAdsid(String adsid) {
		this.adsid = adsid;
	}

	public String getAdsicon() {
		return adsicon;
	}

	public void setAdsicon(String adsicon) {
		this.adsicon = adsicon;
	}

	public String getAdsdl() {
		return adsdl;
	}

	public void setAdsdl(String adsdl) {
		this.adsdl = adsdl;
	}

	public String getAdsgname() {
		return adsgname;
	}

	public void setAdsgname(String adsgname) {
		this.adsgname = adsgname;
	}

	public String getAdsgid() {
		return adsgid;
	}

	public void setAdsgid(String adsgid) {
		this.adsgid = adsgid;
	}

	public String getAdsapkname() {
		return adsapkname;
	}

	public void setAdsapkname(String adsapkname) {
		this.adsapkname = adsapkname;
	}

	public String getAdsapksize() {
		return adsapksize;
	}

	public void setAdsapksize(String adsapksize) {
		this.adsapksize = adsapksize;
	}

	public int getHdown_flag() {
		return hdown_flag;
	}

	public void setHdown_flag(int hdown_flag) {
		this.hdown_flag = hdown_flag;
	}

	public String getHdown_apkname() {
		return hdown_apkname;
	}

	public void setHdown_apkname(String hdown_apkname) {
		this.hdown_apkname = hdown_apkname;
	}

	public String getDldesc() {
		return dldesc;
	}

	public void setDldesc(String dldesc) {
		this.dldesc = dldesc;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public int getAdslottery() {
		return adslottery;
	}

	public void setAdslottery(int adslottery) {
		this.adslottery = adslottery;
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
	public String getGameicon() {
		return gameicon;
	}

	public void setGameicon(String gameicon) {
		this.gameicon = gameicon;
	}

	public int getAntype() {
		return antype;
	}

	public void setAntype(int antype) {
		this.antype = antype;
	}
}
