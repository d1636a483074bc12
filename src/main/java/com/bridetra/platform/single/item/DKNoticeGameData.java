/*
 * Holds one notice record received as a BaseResponse: int and String values, each behind a getter
 * and setter that store the argument as given. Nothing here checks or converts a value. Unset ints
 * read as 0 and unset strings as null, so a caller cannot tell an unset int from an explicit 0.
 * The download and package fields reuse names from the banner and insert classes, but the types
 * share no code. No toString is declared in this class.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.Serializable;

public class DKNoticeGameData extends BaseResponse implements Serializable{
	/**
	 * Fixed explicitly so Java serialization keeps one version across field changes, rather than
	 * computing one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * No range is enforced; any int is stored, and 0 is returned if it was never set.
	 */
	private int an_type;
	private String an_text;
	private String an_img;
	private String an_gid;
	private String an_gname;
	private String an_gdl;
	private String an_apkname;
	/**
	 * Kept as text; no size arithmetic happens in this class.
	 */
	private String an_apksize;
	private int hdown_flag;
	private String hdown_apkname;
	private String dldesc;
	private String packagename;
	/**
	 * Stored without interpretation; an unset value reads as 0.
	 */
	private int an_lottery;
	private int open_type;
	private String popularize_url;
	private String an_icon;
	
	public int getAn_type() {
		return an_type;
	}
	public void setAn_type(int an_type) {
		this.an_type = an_type;
	}
	public String getAn_text() {
		return an_text;
	}
	public void setAn_text(String an_text) {
		this.an_text = an_text;
	}
	public String getAn_img() {
		return an_img;
	}
	public void setAn_img(String an_img) {
		this.an_img = an_img;
	}
	public String getAn_gid() {
		return an_gid;
	}
	public void setAn_gid(String an_gid) {
		this.an_gid = an_gid;
	}
	public String getAn_gname() {
		return an_gname;
	}
	public void setAn_gname(String an_gname) {
		this.an_gname = an_gname;
	}
	public String getAn_gdl() {
		return an_gdl;
	}
	public void setAn_gdl(String an_gdl) {
		this.an_gdl = an_gdl;
	}
	public String getAn_apkname() {
		return an_apkname;
	}
	public void setAn_apkname(String an_apkname) {
		this.an_apkname = an_apkname;
	}
	public String getAn_apksize() {
		return an_apksize;
	}
	public void setAn_apksize(String an_apksize) {
		this.an_apksize = an_apksize;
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
	public int getAn_lottery() {
		return an_lottery;
	}
	public void setAn_lottery(int an_lottery) {
		this.an_lottery = an_lottery;
	}
	public int getOpen_type() {
		return open_type;
	}
	public void setOpen_type(int open_type) {
		this.open_type = open_type;
	}
	public String getPopularize_url() {
		return popularize_url;
	}
	public void setPopularize_url(String popularize_url) {
		this.popularize_url = popularize_url;
	}
	public String getAn_icon() {
		return an_icon;
	}
	public void setAn_icon(String an_icon) {
		this.an_icon = an_icon;
	}
}
