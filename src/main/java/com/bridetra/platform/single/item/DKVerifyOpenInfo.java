/*
 * Carries four int verification switches from a server reply built on BaseResponse: need, single,
 * force and login. Each starts at 0 and changes only through its setter, with no range check.
 * toString prints all four as name=value pairs.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.Serializable;

public class DKVerifyOpenInfo extends BaseResponse implements Serializable {
	
	/**
	 * Any int is accepted, and this class gives no meaning to particular values.
	 */
	private int isNeedVerify;
	private int isSingleVerify;
	private int isForceVerify;
	private int isLoginVerify;
	
	public int getIsNeedVerify() {
		return isNeedVerify;
	}
	public void setIsNeedVerify(int isNeedVerify) {
		this.isNeedVerify = isNeedVerify;
	}
	public int getIsSingleVerify() {
		return isSingleVerify;
	}
	public void setIsSingleVerify(int isSingleVerify) {
		this.isSingleVerify = isSingleVerify;
	}
	public int getIsForceVerify() {
		return isForceVerify;
	}
	public void setIsForceVerify(int isForceVerify) {
		this.isForceVerify = isForceVerify;
	}
	public int getIsLoginVerify() {
		return isLoginVerify;
	}
	public void setIsLoginVerify(int isLoginVerify) {
		this.isLoginVerify = isLoginVerify;
	}
	@Override
	public String toString() {
		return "DKVerifyOpenInfo{" +
				"isNeedVerify=" + isNeedVerify +
				", isSingleVerify=" + isSingleVerify +
				", isForceVerify=" + isForceVerify +
				", isLoginVerify=" + isLoginVerify +
				'}';
	}
}
