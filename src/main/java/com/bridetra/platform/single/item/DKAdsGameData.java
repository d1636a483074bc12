/*
 * Groups one response's ad settings: two int values and three lists of banner and insert records.
 * The lists are stored and returned by reference without copying, so changes a caller makes to a
 * returned list show up in this object.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DKAdsGameData extends BaseResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	private int adsTime;
	private int insertadstime;
	private List<DKAdsBannerGameData> banners;
	private List<DKAdsInsertGameData> inserts;
	private List<DKAdsInsertGameData> newInserts;

	public int getAdsTime() {
		return adsTime;
	}
	public void setAdsTime(int adsTime) {
		this.adsTime = adsTime;
	}
	public List<DKAdsBannerGameData> getBanners() {
		return banners;
	}
	public void setBanners(List<DKAdsBannerGameData> banners) {
		this.banners = banners;
	}
	/**
	 * Reads newInserts, so it returns the same list as getNewInserts, that is, whatever
	 * setNewInserts last stored, not the list passed to setInserts.
	 */
	public List<DKAdsInsertGameData> getInserts() {
		return getNewInserts();
	}
	public void setInserts(List<DKAdsInsertGameData> inserts) {
		this.inserts = inserts;
	}
	public List<DKAdsInsertGameData> getNewInserts() {
		return this.newInserts;
	}
	public void setNewInserts(List<DKAdsInsertGameData> newInserts) {
		this.newInserts = newInserts;
	}
	public int getInsertadstime() {
		return insertadstime;
	}
	public void setInsertadstime(int insertadstime) {
		this.insertadstime = insertadstime;
	}

}
