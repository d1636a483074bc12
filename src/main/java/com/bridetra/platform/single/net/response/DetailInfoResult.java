/*
 * Holds one item's details in nine fields. Type, level, count, status and rank are ints; name,
 * icon, url and detail are strings. Each has a plain getter and setter with no validation.
 */
package com.bridetra.platform.single.net.response;

public class DetailInfoResult extends BaseResponse {
	/**
	 * The int fields read 0 and the string fields null until set, so a 0 here cannot be told apart
	 * from a value that was never set.
	 */
	private int type;
	private int level;
	private String name;
	private String icon;
	private int count;
	private String url;
	private String detail;
	private int status;
	private int rank;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
