/*
 * Read-only accessors for login values kept in a SharedPreferences file named after the current
 * SIM number, or "snsPreferences" when that number is null. Because of this, a different SIM reads
 * a different file.
 */
package com.baidu.platformsdk.account.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.utils.SimUtils;

public class LoginPrefs {
	/**
	 * 0 matches Context.MODE_PRIVATE, so the file is readable only by this app.
	 */
	private static final int MODE_PRIVATE = 0;

	private static SharedPreferences getPrefs(Context context) {
		// The file name is resolved again on every call rather than cached, so a SIM change takes
		// effect on the next read.
		String fileName = SimUtils.getSimNumber(context);
		fileName = fileName != null ? fileName : "snsPreferences";
		return context.getSharedPreferences(fileName, MODE_PRIVATE);
	}
	
	public static String getUserName(Context context) {
		return getPrefs(context).getString("userName", null);
	}
	
	public static String getAutoLoginSign(Context context) {
		return getPrefs(context).getString("autoLoginSign", null);
	}
	
	public static boolean isAutoLogin(Context context) {
		return getPrefs(context).getBoolean("autoLogin", false);
	}
	
	public static String getSimNum(Context context) {
		return getPrefs(context).getString("simNum", null);
	}	
}
