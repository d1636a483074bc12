/*
 * Mutable holder for a stored user name and its auto-login signature. LoginInfoLoader sets both
 * fields only when neither is empty.
 */
package com.baidu.platformsdk.account.util;

public class LoginInfo {
	private String userName;
	private String autoLoginSign;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAutoLoginSign() {
		return autoLoginSign;
	}
	public void setAutoLoginSign(String autoLoginSign) {
		this.autoLoginSign = autoLoginSign;
	}
}
