/*
 * Carries one server reply built on BaseResponse: a real-name flag, an h5path string, activePeriod
 * strings, an activeDuration int and an adult flag. All of these are plain setters and getters
 * with no checks.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.Serializable;

public class DKPreventAddicaResult extends BaseResponse implements
		Serializable {
	private int IsRealNameAuth;
	private String h5path;
	/**
	 * The setter keeps the caller's array reference and the getter returns that same array, so a
	 * change made through either side shows in both.
	 */
	private String[] activePeriod;
	private int activeDuration;
	private boolean adult;
	public boolean isAdult() {
		return adult;
	}
	public void setAdult(boolean adult) {
		this.adult = adult;
	}
	public String[] getActivePeriod() {
		return activePeriod;
	}
	public void setActivePeriod(String[] activePeriod) {
		this.activePeriod = activePeriod;
	}
	public int getActiveDuration() {
		return activeDuration;
	}
	public void setActiveDuration(int activeDuration) {
		this.activeDuration = activeDuration;
	}
	public int getIsRealNameAuth() {
		return IsRealNameAuth;
	}
	public void setIsRealNameAuth(int isRealNameAuth) {
		this.IsRealNameAuth = isRealNameAuth;
	}
	public String getH5path() {
		return h5path;
	}
	public void setH5path(String h5path) {
		this.h5path = h5path;
	}
	
	
}
