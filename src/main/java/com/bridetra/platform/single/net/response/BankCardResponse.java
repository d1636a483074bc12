/*
 * Carries an app identity (name, id, key, token) and a card's bank name, number, type and
 * validity. All are strings, set and read through accessors without checks or conversion.
 */
package com.bridetra.platform.single.net.response;

public class BankCardResponse extends BaseResponse {
	
	/**
	 * Every field here starts null and stays null until its setter runs, so readers must allow for
	 * a missing value.
	 */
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

	// The card looked up by its number (tag 134); cardType "1" debit, "2" credit.
	private String bankName;
	/**
	 * cardType and valid are kept as raw strings; nothing here turns them into numbers or flags.
	 */
	private String cardNumber;
	private String cardType;
	private String valid;

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}
}
