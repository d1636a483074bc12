/*
 * Holds one record of int and String values received as a BaseResponse. Each value sits behind a
 * plain getter and setter that stores the argument as given, with no checks, so null or negative
 * values are kept unchanged. Fields never set read back as 0 or null, so an unset int looks the
 * same as an explicit 0. toString prints every field, and Java serialization uses the fixed
 * version number declared below.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.Serializable;

public class DKAdsBannerGameData extends BaseResponse implements Serializable{
	/**
	 * Declared explicitly so Java serialization does not compute a version from the class shape.
	 * Adding fields does not by itself make earlier serialized forms unreadable unless this number
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private int ban_style;
	private int ban_time;
	private String ban_icon;
	private String ban_dl;
	private String ban_gname;
	private String ban_gid;
	private String ban_apkname;
	/**
	 * Kept as text, so no size arithmetic or unit handling happens in this class.
	 */
	private String ban_apksize;
	/**
	 * An int rather than a boolean; any number is stored, and this class gives no meaning to
	 * particular values.
	 */
	private int hdown_flag;
	private String hdown_apkname;
	private String dldesc;
	private String packagename;
	private int ban_lottery;
	private String popularize_url;
	private int open_type;
	private int poptime;
	private int disstrategy;
	private String game_icon;
	public int getBan_style() {
		return ban_style;
	}
	public void setBan_style(int ban_style) {
		this.ban_style = ban_style;
	}
	public int getBan_time() {
		return ban_time;
	}
	public void setBan_time(int ban_time) {
		this.ban_time = ban_time;
	}
	public String getBan_icon() {
		return ban_icon;
	}
	public void setBan_icon(String ban_icon) {
		this.ban_icon = ban_icon;
	}
	public String getBan_dl() {
		return ban_dl;
	}
	public void setBan_dl(String ban_dl) {
		this.ban_dl = ban_dl;
	}
	public String getBan_gname() {
		return ban_gname;
	}
	public void setBan_gname(String ban_gname) {
		this.ban_gname = ban_gname;
	}
	public String getBan_gid() {
		return ban_gid;
	}
	public void setBan_gid(String ban_gid) {
		this.ban_gid = ban_gid;
	}
	public String getBan_apkname() {
		return ban_apkname;
	}
	public void setBan_apkname(String ban_apkname) {
		this.ban_apkname = ban_apkname;
	}
	public String getBan_apksize() {
		return ban_apksize;
	}
	public void setBan_apksize(String ban_apksize) {
		this.ban_apksize = ban_apksize;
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
	public int getBan_lottery() {
		return ban_lottery;
	}
	public void setBan_lottery(int ban_lottery) {
		this.ban_lottery = ban_lottery;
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
	public int getPoptime() {
		return poptime;
	}
	public void setPoptime(int poptime) {
		this.poptime = poptime;
	}
	public int getDisstrategy() {
		return disstrategy;
	}
	public void setDisstrategy(int disstrategy) {
		this.disstrategy = disstrategy;
	}

	public String getGame_icon() {
		return game_icon;
	}
	public void setGame_icon(String game_icon) {
		this.game_icon = game_icon;
	}
	/**
	 * String fields appear in single quotes and int fields without them. A null string therefore
	 * prints as ban_icon='null', and an unset int prints as ban_style=0.
	 */
	@Override
	public String toString() {
		return "DKAdsBannerGameData{" +
				"ban_style=" + ban_style +
				", ban_time=" + ban_time +
				", ban_icon='" + ban_icon + '\'' +
				", ban_dl='" + ban_dl + '\'' +
				", ban_gname='" + ban_gname + '\'' +
				", ban_gid='" + ban_gid + '\'' +
				", ban_apkname='" + ban_apkname + '\'' +
				", ban_apksize='" + ban_apksize + '\'' +
				", hdown_flag=" + hdown_flag +
				", hdown_apkname='" + hdown_apkname + '\'' +
				", dldesc='" + dldesc + '\'' +
				", packagename='" + packagename + '\'' +
				", ban_lottery=" + ban_lottery +
				", popularize_url='" + popularize_url + '\'' +
				", open_type=" + open_type +
				", poptime=" + poptime +
				", disstrategy=" + disstrategy +
				", game_icon='" + game_icon + '\'' +
				'}';
	}
	/**
	 * Static, so it returns the class constant 1 without needing an instance and reads no field.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
