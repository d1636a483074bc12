/*
 * Gathers one response into a single object: top-level flags, URLs and strings, plus nested
 * recommend and pointer lists, one DKAdsGameData and one DKNoticeGameData. Unlike the ad and
 * notice classes, it does not extend BaseResponse and declares no serialVersionUID, so Java
 * serialization derives the version from the class shape and any field change alters it. Several
 * fields have two accessor pairs on the same field, so whichever setter runs last decides what
 * both getters return. Nested objects and lists are held by reference, not copied.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;
import java.util.List;

public class DKCrossRecommendData implements Serializable {
	private String ad_alert_url;
	private String reservedUrl;
	private int logout_display_flag;
	private String schemes;
	private int flagPointRecommend;// 指定游戏激活首次推荐

	private String moreGameUrl;
	private List<DKRecommendGameData> commonGamesList;
	private List<DKPointerGameData> pointerGameData;
	/**
	 * Held by reference; getAdsGameData returns this same object, so edits made through it change
	 * this record.
	 */
	private DKAdsGameData adsGameData;
	private DKNoticeGameData noticeGameData;
	private int suspendShowType;
	/**
	 * Written by both setLogoInfo and setmLogoInfo and read by both getLogoInfo and getmLogoInfo,
	 * so the two pairs cannot disagree.
	 */
	private LogoInfo mLogoInfo;
	/**
	 * Backs getHdown_url/setHdown_url and getHdownUrl/setHdownUrl alike.
	 */
	private String hdown_url;
	/**
	 * Backs getHdown_gameid/setHdown_gameid and getHdownGmaeId/setHdownGmaeId alike.
	 */
	private String hdown_gameid;
	/**
	 * Backs getHdown_gamename/setHdown_gamename and getHdownPkName/setHdownPkName alike.
	 */
	private String hdown_gamename;
	private int flagShowExitData; // 是否展示退出数据
	private int flagLotteryDraw;
	private int flagDownShow;
	private String su_three_pageurl;
	private String seckill_url;
	/**
	 * Starts at -1 while every other int field here starts at 0, so a value never set reads back
	 * as -1.
	 */
	private int suspension_icon_mode = -1;// 悬浮窗显示的类型
	private int open_type;
	/**
	 * Kept as a plain String; no address format is checked here.
	 */
	private String user_ip;
	private String red_point_versionstamp;
	private String logo_handler_versionstamp;

	public String getAd_alert_url() {
		return ad_alert_url;
	}

	public void setAd_alert_url(String ad_alert_url) {
		this.ad_alert_url = ad_alert_url;
	}

	public String getReservedUrl() {
		return reservedUrl;
	}

	public void setReservedUrl(String reservedUrl) {
		this.reservedUrl = reservedUrl;
	}

	public int getLogout_display_flag() {
		return logout_display_flag;
	}

	public void setLogout_display_flag(int logout_display_flag) {
		this.logout_display_flag = logout_display_flag;
	}

	public String getSchemes() {
		return schemes;
	}

	public void setSchemes(String schemes) {
		this.schemes = schemes;
	}

	public int getFlagPointRecommend() {
		return flagPointRecommend;
	}

	public void setFlagPointRecommend(int flagPointRecommend) {
		this.flagPointRecommend = flagPointRecommend;
	}

	public String getMoreGameUrl() {
		return moreGameUrl;
	}

	public void setMoreGameUrl(String moreGameUrl) {
		this.moreGameUrl = moreGameUrl;
	}

	public List<DKRecommendGameData> getCommonGamesList() {
		return commonGamesList;
	}

	public void setCommonGamesList(List<DKRecommendGameData> commonGamesList) {
		this.commonGamesList = commonGamesList;
	}

	public List<DKPointerGameData> getPointerGameData() {
		return pointerGameData;
	}

	public void setPointerGameData(List<DKPointerGameData> pointerGameData) {
		this.pointerGameData = pointerGameData;
	}

	public String getHdown_url() {
		return hdown_url;
	}

	public void setHdown_url(String hdown_url) {
		this.hdown_url = hdown_url;
	}

	public String getHdown_gameid() {
		return hdown_gameid;
	}

	public void setHdown_gameid(String hdown_gameid) {
		this.hdown_gameid = hdown_gameid;
	}

	public String getHdown_gamename() {
		return hdown_gamename;
	}

	public void setHdown_gamename(String hdown_gamename) {
		this.hdown_gamename = hdown_gamename;
	}

	public int getFlagShowExitData() {
		return flagShowExitData;
	}

	public void setFlagShowExitData(int flagShowExitData) {
		this.flagShowExitData = flagShowExitData;
	}

	public DKAdsGameData getAdsGameData() {
		return adsGameData;
	}

	public void setAdsGameData(DKAdsGameData adsGameData) {
		this.adsGameData = adsGameData;
	}

	public DKNoticeGameData getNoticeGameData() {
		return noticeGameData;
	}

	public void setNoticeGameData(DKNoticeGameData noticeGameData) {
		this.noticeGameData = noticeGameData;
	}

	public void setLogoInfo(LogoInfo logoInfo) {
		this.mLogoInfo = logoInfo;
	}

	public LogoInfo getLogoInfo() {
		return mLogoInfo;
	}

	/**
	 * Same effect as setHdown_url; both assign hdown_url.
	 */
	public void setHdownUrl(String hdown_url) {
		this.hdown_url = hdown_url;
	}

	public String getHdownUrl() {
		return this.hdown_url;
	}

	/**
	 * Assigns hdown_gameid, the same field setHdown_gameid writes, so getHdownGmaeId and
	 * getHdown_gameid always return the same value.
	 */
	public void setHdownGmaeId(String hdown_gameid) {
		this.hdown_gameid = hdown_gameid;
	}

	public String getHdownGmaeId() {
		return this.hdown_gameid;
	}

	/**
	 * Assigns hdown_gamename, the same field setHdown_gamename writes, so getHdownPkName and
	 * getHdown_gamename always agree.
	 */
	public void setHdownPkName(String hdown_gamename) {
		this.hdown_gamename = hdown_gamename;
	}

	public String getHdownPkName() {
		return this.hdown_gamename;
	}

	public int getSuspendShowType() {
		return suspendShowType;
	}

	public void setSuspendShowType(int suspendShowType) {
		this.suspendShowType = suspendShowType;
	}

	/**
	 * Returns the same field as getLogoInfo.
	 */
	public LogoInfo getmLogoInfo() {
		return mLogoInfo;
	}

	public void setmLogoInfo(LogoInfo mLogoInfo) {
		this.mLogoInfo = mLogoInfo;
	}

	public int getFlagLotteryDraw() {
		return flagLotteryDraw;
	}

	public void setFlagLotteryDraw(int flagLotteryDraw) {
		this.flagLotteryDraw = flagLotteryDraw;
	}

	public int getFlagDownShow() {
		return flagDownShow;
	}

	public void setFlagDownShow(int flagDownShow) {
		this.flagDownShow = flagDownShow;
	}

	public String getSu_three_pageurl() {
		return su_three_pageurl;
	}

	public void setSu_three_pageurl(String su_three_pageurl) {
		this.su_three_pageurl = su_three_pageurl;
	}

	public String getSeckill_url() {
		return seckill_url;
	}

	public void setSeckill_url(String seckill_url) {
		this.seckill_url = seckill_url;
	}

	public int getSuspension_icon_mode() {
		return suspension_icon_mode;
	}

	public void setSuspension_icon_mode(int suspension_icon_mode) {
		this.suspension_icon_mode = suspension_icon_mode;
	}

	public int getOpen_type() {
		return open_type;
	}

	public void setOpen_type(int open_type) {
		this.open_type = open_type;
	}

	public String getUser_ip() {
		return user_ip;
	}

	public void setUser_ip(String user_ip) {
		this.user_ip = user_ip;
	}

	public String getRed_point_versionstamp() {
		return red_point_versionstamp;
	}

	public void setRed_point_versionstamp(String red_point_versionstamp) {
		this.red_point_versionstamp = red_point_versionstamp;
	}

	public String getLogo_handler_versionstamp() {
		return logo_handler_versionstamp;
	}

	public void setLogo_handler_versionstamp(String logo_handler_versionstamp) {
		this.logo_handler_versionstamp = logo_handler_versionstamp;
	}

	/**
	 * Output starts at suspendShowType; ad_alert_url, reservedUrl, logout_display_flag and schemes
	 * are not part of the text. Nested objects and lists are joined by string concatenation, so
	 * each one renders through its own toString, and a null one prints as null.
	 */
	@Override
	public String toString() {
		return "DKCrossRecommendData [suspendShowType=" + suspendShowType + ", flagPointRecommend="
				+ flagPointRecommend + ", moreGameUrl=" + moreGameUrl + ", commonGamesList=" + commonGamesList
				+ ", pointerGameData=" + pointerGameData + ", adsGameData=" + adsGameData + ", noticeGameData="
				+ noticeGameData + ", mLogoInfo=" + mLogoInfo + ", hdown_url=" + hdown_url + ", hdown_gameid="
				+ hdown_gameid + ", hdown_gamename=" + hdown_gamename + ", flagShowExitData=" + flagShowExitData
				+ ", flagLotteryDraw=" + flagLotteryDraw + ", flagDownShow=" + flagDownShow + ", su_three_pageurl="
				+ su_three_pageurl + ", seckill_url=" + seckill_url + ", suspension_icon_mode=" + suspension_icon_mode
				+ ", open_type=" + open_type + ", user_ip=" + user_ip + ", red_point_versionstamp="
				+ red_point_versionstamp + ", logo_handler_versionstamp=" + logo_handler_versionstamp + "]";
	}
}
