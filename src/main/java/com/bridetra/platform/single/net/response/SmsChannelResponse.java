/*
 * Holds an int type and count, a name and a list of DKPropsChannelInfo entries. It also holds two
 * more ints, mdo and dmax, and a province string, all stored and returned unchanged.
 */
package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.DKPropsChannelInfo;

import java.util.ArrayList;

public class SmsChannelResponse extends BaseResponse {

	private int type;
	private int count;
	private String name;
	/**
	 * The setter keeps the caller's ArrayList itself, so later changes to that list show through
	 * getChannels. It is null until set.
	 */
	private ArrayList<DKPropsChannelInfo> channels;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<DKPropsChannelInfo> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<DKPropsChannelInfo> channels) {
		this.channels = channels;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Whether China Mobile SMS (MDO) pay is on, its daily maximum, and the phone's province.
	private int mdo;
	private int dmax;
	private String province;

	public int getMdo() {
		return mdo;
	}

	public void setMdo(int mdo) {
		this.mdo = mdo;
	}

	public int getDmax() {
		return dmax;
	}

	public void setDmax(int dmax) {
		this.dmax = dmax;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
