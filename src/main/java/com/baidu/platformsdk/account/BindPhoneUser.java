/*
 * Copies a signed-in user's account names, email-protection and phone flags, and uid type from a
 * LoginUser into a Parcelable so they can be passed between components. The uid type maps to three
 * predicates: 2 for Baidu, 1 for phone and 0 for guest. Fields are written to and read from the
 * Parcel in one fixed order.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.account.coder.LoginUser;

public class BindPhoneUser implements Parcelable {
	private String accountName;
	private String displayName;
	private boolean bind91PasswordProtectEmail;
	private boolean hasPhoneNum;
	private int userType;
	private String localAccountName;

	/**
	 * Needs a non-null LoginUser with a non-null AutoLoginToken; the user type is taken from that
	 * token's uid type.
	 */
	public static BindPhoneUser fromLoginUser(LoginUser loginUser) {
		BindPhoneUser phoneUser = new BindPhoneUser();
		phoneUser.setAccountName(loginUser.getAccountName());
		phoneUser.setBind91PasswordProtectEmail(loginUser.isBind91Email());
		phoneUser.setDisplayName(loginUser.getDisplayName());
		phoneUser.setHasPhoneNum(loginUser.hasPhoneNum());
		phoneUser.setUserType(loginUser.getAutoLoginToken().getUidType());
		phoneUser.setLocalAccountName(loginUser.getLocalAccountName());
		return phoneUser;
	}

	/**
	 * Private, so instances come only from fromLoginUser or CREATOR.
	 */
	private BindPhoneUser() {
	}
	
	public void setLocalAccountName(String localAccountName) {
		this.localAccountName = localAccountName;
	}

	/**
	 * The three type predicates never overlap; a type other than 0, 1 or 2 matches none of them.
	 */
	public boolean isBaiduUser() {
		return 2 == userType;
	}

	public boolean isPhoneUser() {
		return 1 == userType;
	}

	public boolean isGuestUser() {
		return userType == 0;
	}

	private void setUserType(int userType) {
		this.userType = userType;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * The stored flag counts only for type 2; for example, a type 1 user whose flag was copied as
	 * true still gets false.
	 */
	public boolean isBind91PasswordProtectEmail() {
		if (!isBaiduUser()) {
			return false;
		}
		return bind91PasswordProtectEmail;
	}

	public void setBind91PasswordProtectEmail(boolean bind91PasswordProtectEmail) {
		this.bind91PasswordProtectEmail = bind91PasswordProtectEmail;
	}

	public boolean getHasPhoneNum() {
		return hasPhoneNum;
	}

	public void setHasPhoneNum(boolean hasPhoneNum) {
		this.hasPhoneNum = hasPhoneNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order, int, three strings, two ints, string, must match the reads in
		// createFromParcel; booleans travel as 1 or 0.
		dest.writeInt(userType);
		dest.writeString(accountName);
		dest.writeString(displayName);
		dest.writeInt(bind91PasswordProtectEmail ? 1 : 0);
		dest.writeInt(hasPhoneNum ? 1 : 0);
		dest.writeString(localAccountName);
	};

	public static final Parcelable.Creator<BindPhoneUser> CREATOR = new Creator<BindPhoneUser>() {

		@Override
		public BindPhoneUser createFromParcel(Parcel source) {
			BindPhoneUser phoneUser = new BindPhoneUser();
			phoneUser.userType = source.readInt();
			phoneUser.accountName = source.readString();
			phoneUser.displayName = source.readString();
			// Only the value 1 reads back as true; any other int becomes false.
			phoneUser.bind91PasswordProtectEmail = source.readInt() == 1;
			phoneUser.hasPhoneNum = source.readInt() == 1;
			phoneUser.localAccountName = source.readString();
			return phoneUser;
		}

		@Override
		public BindPhoneUser[] newArray(int size) {
			return new BindPhoneUser[size];
		}
	};

}
