/*
 * Holds an SDK version, app and partner credentials and a group of flag values, alongside public
 * static strings naming keys. The version and credential fields are read and written through
 * accessors. No code in this class links the KEY_ strings to the fields.
 */
package com.bridetra.platform.single.net.response;

public class FlagsResponse extends BaseResponse {

	/**
	 * These KEY_ strings are static but not final, so they are not compile-time constants. They
	 * cannot serve as switch case labels, and an assignment anywhere changes the value every
	 * reader sees.
	 */
	public static String KEY_CHECK_ID = "checkId";
	public static String KEY_APP_ID = "app_id";
	public static String KEY_APP_KEY = "app_key";
	public static String KEY_APP_SECRET = "app_secret";
	public static String KEY_PARTNER_ID = "partner_id";
	public static String KEY_PARTNER_KEY = "partner_key";
	
	/**
	 * sdkVersion is an int that reads 0 until setSdkVersion runs; the string credentials read null
	 * until set.
	 */
	private int sdkVersion;
	private String appId;
	private String appKey;
	private String appSecret;
	private String partnerId;
	private String partnerKey;
	
	public int getSdkVersion() {
		return sdkVersion;
	}
	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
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
	public String getAppSecret() {
		return appSecret;
	}
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public String getPartnerKey() {
		return partnerKey;
	}
	public void setPartnerKey(String partnerKey) {
		this.partnerKey = partnerKey;
	}
	
	
	

	// The flag reply's keys and values.
	public static String KEY_FLAG_CODE = "flag_code";
	public static String KEY_FLAG_NAME = "flag_name";
	public static String KEY_FLAG_DESC = "flag_desc";
	public static String KEY_FLAG_URL = "flag_url";
	public static String KEY_FLAG_EXTRA = "flag_extra";
	public static String KEY_FLAG_TIP = "flag_tip";
	/**
	 * flagCode is the only int among the flag values. The rest are strings, all null until their
	 * setters run.
	 */
	private int flagCode;
	private String flagName;
	private String flagDesc;
	private String flagUrl;
	private String flagExtra;
	private String flagTip;

	public void setFlagCode(int flagCode) {
		this.flagCode = flagCode;
	}

	public void setFlagName(String flagName) {
		this.flagName = flagName;
	}

	public void setFlagDesc(String flagDesc) {
		this.flagDesc = flagDesc;
	}

	public void setFlagUrl(String flagUrl) {
		this.flagUrl = flagUrl;
	}

	public void setFlagExtra(String flagExtra) {
		this.flagExtra = flagExtra;
	}

	public void setFlagTip(String flagTip) {
		this.flagTip = flagTip;
	}
}
