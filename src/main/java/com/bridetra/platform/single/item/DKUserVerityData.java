/*
 * Holds a user verification reply on top of BaseResponse: a real-name flag, ID card number, phone
 * number, real name, certification type, a cashier flag, and a comment and title. Every field is a
 * String, the flags included, so callers compare text rather than numbers or booleans. The setters
 * store values as given, and toString lists all of them.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.Serializable;

public class DKUserVerityData extends BaseResponse implements Serializable {
	/**
	 * A String flag, unlike the int IsRealNameAuth in DKPreventAddicaResult; nothing here
	 * restricts its values.
	 */
	private String isRealNameAuth;
	private String userIDCard;
	
	private String userPhoneNum;
	private String userRealName;
	private String certificationType;
	private String isEnterCashier;
	private String comment;
	private String title;

	public String getIsRealNameAuth() {
		return isRealNameAuth;
	}
	public void setIsRealNameAuth(String isRealNameAuth) {
		this.isRealNameAuth = isRealNameAuth;
	}
	public String getUserIDCard() {
		return userIDCard;
	}
	public void setUserIDCard(String userIDCard) {
		this.userIDCard = userIDCard;
	}
	public String getUserPhoneNum() {
		return userPhoneNum;
	}
	public void setUserPhoneNum(String userPhoneNum) {
		this.userPhoneNum = userPhoneNum;
	}
	public String getUserRealName() {
		return userRealName;
	}
	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
	public String getCertificationType() {
		return certificationType;
	}
	public void setCertificationType(String certificationType) {
		this.certificationType = certificationType;
	}
	public String getIsEnterCashier() {
		return isEnterCashier;
	}
	public void setIsEnterCashier(String isEnterCashier) {
		this.isEnterCashier = isEnterCashier;
	}
	
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String toString() {
		// Wraps each value in single quotes, so an unset field prints as title='null'. The fields
		// appear in the same order they are declared.
		return "DKUserVerityData{" +
				"isRealNameAuth='" + isRealNameAuth + '\'' +
				", userIDCard='" + userIDCard + '\'' +
				", userPhoneNum='" + userPhoneNum + '\'' +
				", userRealName='" + userRealName + '\'' +
				", certificationType='" + certificationType + '\'' +
				", isEnterCashier='" + isEnterCashier + '\'' +
				", comment='" + comment + '\'' +
				", title='" + title + '\'' +
				'}';
	}
}
