/*
 * Holds one stored login record: the account name, sign time, auto-login token, guest flag, a
 * local display name, and a passport session with its time. It is built from a LoginUser after
 * login, or converted to and from JSON using short keys. fromJson returns null when the type key
 * is missing or unsupported. toJson returns null for an unsupported uid type or when building the
 * object throws. Display helpers prefer the local name over the account and mask phone numbers.
 */
package com.baidu.platformsdk.account;

import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.AccountNameUtils;

import org.json.JSONObject;

public class PassportInfo {
	private static final String KEY_NAME = "name";
	private static final String KEY_SIGN_MILLIS = "sign_millis";

	private static final String KEY_UID = "uid";
	private static final String KEY_SIGN = "sign";
	/**
	 * Always written as false by toJson and never read by fromJson.
	 */
	private static final String KEY_TYPE_FLAG = "t_p";
	private static final String KEY_TYPE = "type";

	private static final String KEY_GUEST = "g";
	private static final String KEY_LOGIN_NAME = "lname";

	private static final String KEY_BS = "bs";

	private String account;
	private long signMillis;
	private AutoLoginToken token;
	private boolean guest;

	//本地账号对外展示名字
	private String loginName;

	private String passportSession;

	/**
	 * Long.MIN_VALUE marks no session. fromLoginUser uses Long.MAX_VALUE when a token exists, and
	 * fromJson uses the sign time.
	 */
	private long passportSessionTime = Long.MIN_VALUE;

	public AutoLoginToken getToken() {
		return token;
	}

	//百度账号登录换取bduss
	public String getPassportSession() {
		return passportSession;
	}

	public void setPassportSession(String passportSession, long passportSessionTime) {
		this.passportSession = passportSession;
		this.passportSessionTime = passportSessionTime;
	}

	public long getPassportSessionTime() {
		return passportSessionTime;
	}

	public boolean hasAccount() {
		return !TextUtils.isEmpty(account);
	}

	public boolean hasValidToken() {
		// A token counts as valid only when it exists and has a non-empty sign.
		return token != null && !TextUtils.isEmpty(token.getSign());
	}

	public void setToken(AutoLoginToken token) {
		this.token = token;
	}

	public boolean isSameToken(PassportInfo passport) {
		// Requires this record to have a token; the comparison itself is delegated to
		// AutoLoginToken.
		return this.token.isSameAccount(passport.getToken());
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public long getSignMillis() {
		return signMillis;
	}

	public void setSignMillis(long signMillis) {
		this.signMillis = signMillis;
	}

	public boolean isGuest()
	{
		return guest;
	}

	public void setGuest(boolean guest)
	{
		this.guest = guest;
	}

	public String getDisplayName()
	{
		// The local name wins, then the account, else an empty string. For example, a null local
		// name with an account set returns the account.
		if (!TextUtils.isEmpty(loginName)) {
			return loginName;
		} else if (!TextUtils.isEmpty(account)) {
			return account;
		}

		return "";
	}

	public String getDisplayAccount() {
		String name = getDisplayName();

		// Only phone-shaped names are masked; email addresses and other names are returned
		// unchanged.
		return AccountNameUtils.isPhone(name) ? AccountNameUtils.mask(name) : name;
	}

	@Override
	public String toString() {
		// Dereferences token, so it assumes a token has been set.
		return "Passport {account:"
				+ account
				+ ", "
				+ token.toString()
				+ ", at:"
				+ signMillis + "}";
	}

	/**
	 * The session is filled only for uid type 0. Other types keep the default null session and
	 * Long.MIN_VALUE time.
	 */
	public static PassportInfo fromLoginUser(LoginUser loginUser, long loginTime) {
		PassportInfo passportInfo = new PassportInfo();

		passportInfo.setAccount(loginUser.getAccountName());
		passportInfo.setSignMillis(loginTime);
		passportInfo.setToken(loginUser.getAutoLoginToken());

		passportInfo.setGuest(loginUser.isGuest());
		passportInfo.setLoginName(loginUser.getLocalAccountName());

		//百度登录.
		if (loginUser.getAutoLoginToken().getUidType() == 0) {
			// A non-empty token gets Long.MAX_VALUE as its time; an empty one is cleared back to
			// the no-session marker.
			String bduss = loginUser.getBaiduBDUSS();
			if (!TextUtils.isEmpty(bduss))
				passportInfo.setPassportSession(bduss, Long.MAX_VALUE);
			else
				passportInfo.setPassportSession(null, Long.MIN_VALUE);
		}

		return passportInfo;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public static PassportInfo fromJson(JSONObject jObj) {
		PassportInfo passport = new PassportInfo();
		passport.setAccount(jObj.optString(KEY_NAME, ""));
		passport.setSignMillis(jObj.optLong(KEY_SIGN_MILLIS));
		passport.setGuest(jObj.optBoolean(KEY_GUEST, false));
		// A missing local name becomes null, not an empty string.
		passport.setLoginName(jObj.optString(KEY_LOGIN_NAME, null));

		// An empty stored session gets the no-session time; a non-empty one takes the record's
		// sign time.
		String bdduss = jObj.optString(KEY_BS, "");
		if (TextUtils.isEmpty(bdduss)) {
			passport.setPassportSession(bdduss, Long.MIN_VALUE);
		} else {
			passport.setPassportSession(bdduss, passport.getSignMillis());
		}

		AutoLoginToken token = new AutoLoginToken();
		passport.setToken(token);
		token.setSign(jObj.optString(KEY_SIGN));
		token.setUid(jObj.optString(KEY_UID));

		// -1 is the default for a missing key. Only 0, 1, 2 and 4 are accepted, so a stored type
		// of 3 makes the whole record null.
		int uidType = jObj.optInt(KEY_TYPE, -1);
		if (uidType == -1)
			return null;

		switch (uidType) {
			case 0:
				token.setUidType(0);
				break;
			case 1:
				token.setUidType(1);
				break;
			case 2:
				token.setUidType(2);
				break;
			case 4:
				token.setUidType(4);
				break;
			default:
				return null;
		}

		return passport;
	}

	public static JSONObject toJson(PassportInfo passportInfo) {
		JSONObject jObj = new JSONObject();

		try {
			// Null or empty text fields are written as empty strings, which fromJson reads back as
			// empty.
			jObj.put(KEY_NAME, TextUtils.isEmpty(passportInfo.account) ? "" : passportInfo.account);
			jObj.put(KEY_SIGN_MILLIS, passportInfo.signMillis);
			jObj.put(KEY_UID, passportInfo.token.getUid());
			jObj.put(KEY_SIGN, TextUtils.isEmpty(passportInfo.token.getSign()) ? "" : passportInfo.token.getSign());
			jObj.put(KEY_TYPE_FLAG, false);
			jObj.put(KEY_GUEST, passportInfo.guest);
			jObj.put(KEY_LOGIN_NAME, TextUtils.isEmpty(passportInfo.loginName) ? "" : passportInfo.loginName);
			jObj.put(KEY_BS, TextUtils.isEmpty(passportInfo.passportSession) ? "" : passportInfo.passportSession);

			// Uses the same accepted set of uid types as fromJson, so any record written here can
			// be read back.
			int type = 0;
			switch (passportInfo.getToken().getUidType()) {
				case 0:
					type = 0;
					break;
				case 1:
					type = 1;
					break;
				case 2:
					type = 2;
					break;
				case 4:
					type = 4;
					break;
				default:
					return null;
			}

			jObj.put(KEY_TYPE, type);

			return jObj;
		} catch (Exception e) {
			// Any exception while building the object is printed and the method returns null.
			e.printStackTrace();
		}

		return null;
	}
}
