/*
 * Copies a user's account name, display name, local account name and uid type from a LoginUser
 * into a Parcelable, and picks one name to show with phone numbers masked. Type predicates read 0
 * as guest, 1 as phone and 2 as Baidu. The Parcel field order differs from BindPhoneUser's and
 * must stay matched between write and read.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.AccountNameUtils;

public class ModifyPasswordUser implements Parcelable {
	private String accountName;
	private String displayName;
	private int userType;
	private String localAccountName;
	
	/**
	 * Needs a non-null LoginUser with a non-null AutoLoginToken for the uid type.
	 */
	public static ModifyPasswordUser fromLoginUser(LoginUser loginUser) {
		ModifyPasswordUser phoneUser = new ModifyPasswordUser();
		phoneUser.setAccountName(loginUser.getAccountName());
		phoneUser.setDisplayName(loginUser.getDisplayName());
		phoneUser.setUserType(loginUser.getAutoLoginToken().getUidType());
		phoneUser.setLocalAccountName(loginUser.getLocalAccountName());
		return phoneUser;
	}

	private ModifyPasswordUser() {
	}
	
	public void setLocalAccountName(String localAccountName) {
		this.localAccountName = localAccountName;
	}
	
	public boolean isGuestUser() {
		return userType == 0;
	}

	public boolean isBaiduUser() {
		return userType == 2;
	}

	public boolean isPhoneUser() {
		return userType == 1;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * Precedence is local, then display, then account name, skipping null or empty values; if all
	 * three are empty, the result is "". For example, an empty local name and a display name of
	 * "abc" give "abc", which is then masked only if AccountNameUtils judges it a phone number.
	 */
	public String getDisplayAccountName() {
		String ret = "";

		if (!TextUtils.isEmpty(localAccountName)) {
			ret = localAccountName;
		} else if (!TextUtils.isEmpty(displayName)) {
			ret = displayName;
		} else if (!TextUtils.isEmpty(accountName)) {
			ret = accountName;
		}

		if (AccountNameUtils.isPhone(ret)) {
			ret = AccountNameUtils.mask(ret);
		}

		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes string, string, int, string; createFromParcel must read in exactly this order.
		dest.writeString(accountName);
		dest.writeString(displayName);
		dest.writeInt(userType);
		dest.writeString(localAccountName);
	};

	public static final Parcelable.Creator<ModifyPasswordUser> CREATOR = new Creator<ModifyPasswordUser>() {
		
		@Override
		public ModifyPasswordUser createFromParcel(Parcel source) {
			ModifyPasswordUser user = new ModifyPasswordUser();
			user.accountName = source.readString();
			user.displayName = source.readString();
			user.userType = source.readInt();
			user.localAccountName = source.readString();
			return user;
		}
		
		@Override
		public ModifyPasswordUser[] newArray(int size) {
			return new ModifyPasswordUser[size];
		}
		
	};

}
