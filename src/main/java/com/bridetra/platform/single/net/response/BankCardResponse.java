package com.bridetra.platform.single.net.response;

/**
 * Carries the app name, id, key and token for the bank card flow. Every field starts as null.
 */
public class BankCardResponse extends BaseResponse {
	
	private String appName;
	private String appId;
	private String appKey;
	private String appToken;

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
