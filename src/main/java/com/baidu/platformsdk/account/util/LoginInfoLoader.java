/*
 * Builds a LoginInfo from stored preferences, or returns null when the stored record belongs to
 * another SIM or when either the user name or the signature is missing or empty.
 */
package com.baidu.platformsdk.account.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.SimUtils;

public class LoginInfoLoader {
	
	public static LoginInfo loadLoginInfo(Context context) {
		String simNum = SimUtils.getSimNumber(context);
		String simNumInPref = LoginPrefs.getSimNum(context);
		// The SIM check applies only when both numbers are known; if either is null, loading goes
		// on to read the stored credentials.
		if (simNum != null && simNumInPref != null) {
			if (!simNum.equals(simNumInPref)) {
				return null;
			}
		}
		
		String userName = LoginPrefs.getUserName(context);		
		String autoLoginSign = LoginPrefs.getAutoLoginSign(context);
		
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(autoLoginSign)) {
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setUserName(userName);
			loginInfo.setAutoLoginSign(autoLoginSign);
			return loginInfo;
		}
		
		return null;
	}
}
