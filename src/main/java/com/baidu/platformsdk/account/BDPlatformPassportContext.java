/*
 * Holds the process-wide signed-in user and the listeners that react to account changes, and sends
 * package-scoped broadcasts when that user changes. One instance, built by a holder class, owns
 * the current LoginUser, and synchronized methods read and replace it so each change is followed
 * by the matching broadcast. Saved login records go through a LoginRecordStore, while the
 * auto-login flag and user type are written through DeviceUtil. Clearing the user through logout,
 * logoutUser or notifyLoginAgain broadcasts a logout; setLoginStateInvalid and destory clear it
 * silently.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.facade.CallbackWrapper;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.facade.TaskExecutor;
import com.baidu.platformsdk.account.coder.AccessTokenVerifyRequest;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.LoginStateInvalidListener;
import com.baidu.platformsdk.MessageListener;
import com.baidu.platformsdk.protocol.ProtocolCleaner;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ServerTime;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.callback.MarkerCallback;
import com.baidu.platformsdk.utils.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class BDPlatformPassportContext implements MarkerCallback {
	
	/**
	 * Holder idiom: the JVM initializes this class, and so builds the single instance, only on the
	 * first getInstance call, and class initialization runs once even under concurrent calls.
	 */
	private static class InstanceHolder {
		static BDPlatformPassportContext instance = new BDPlatformPassportContext();
	}

	/**
	 * Target of onCallbackChangeAccount; while it is null, change-account results are dropped.
	 */
	private ICallback<Void> changeAccountCallback;

	public static final String ACTION_LOGIN_BDUSS = "com.baidu.platformsdk.intent.share";
	public static final String ACTION_LOGIN_BDUSS_KEY = "com.baidu.platformsdk.intent.share.key";
	private LoginUser loginUser;
	/**
	 * Held weakly so registering a listener does not keep it alive; once it is collected, the
	 * notify methods skip it.
	 */
	private WeakReference<LoginStateInvalidListener> refLoginStateInvalidListener;
	/**
	 * Starts at the PassportApi default and changes only when getUIDPreferType runs; init hands
	 * the current value to the store.
	 */
	private int uidPreferType = PassportApi.DEFAULT_PLATFORM_TYPE;
	private LoginRecordStore passportStore = new LoginRecordStore();
	/**
	 * setMessageListener ignores null, so once set this can be replaced but never cleared.
	 */
	private MessageListener mMessageListener;

	private BDPlatformPassportContext() {
	}
	
	public ICallback<Void> getChangeAccountCallback() {
        return changeAccountCallback;
    }

    public void setChangeAccountCallback(ICallback<Void> changeAccountCallback) {
        this.changeAccountCallback = changeAccountCallback;
    }

    public synchronized void onCallbackChangeAccount(int resultCode, String resultMsg, Void voidValue) {	    
	    Log.i("Changer", "changeAccountCallback====="+(changeAccountCallback == null));
	    if (changeAccountCallback != null) {
	        changeAccountCallback.onCallback(resultCode, resultMsg, voidValue);
	    }
	    
	}

	/**
	 * Forwards only when a user is signed in and the listener is still reachable; the user itself
	 * is left in place.
	 */
	public synchronized void notifyLoginStateInvalid(Context context, String resultMsg) {
		Log.i("GameService", "notifyLoginStateInvalid  loginUser : " + (loginUser==null));
		if(loginUser == null) {
			return;
		}
		LoginStateInvalidListener listener = null;
		Log.i("GameService", "LoginStateInvalid InvalidListener  : " + (refLoginStateInvalidListener==null));
		if (refLoginStateInvalidListener == null) {
			return;
		}
		listener = refLoginStateInvalidListener.get();
        Log.i("GameService", "LoginStateInvalid listener  : " + (listener==null));
		if (listener != null) {
			listener.onLoginStateInvalid(context, resultMsg);
		}
	}
	
	/**
	 * Unlike notifyLoginStateInvalid, the cleanup below runs even when no user is signed in or no
	 * listener is set.
	 */
	public synchronized void notifyLoginAgain(Context context, String resultMsg) {
        Log.i("GameService", "notifyLoginStateInvalid  loginUser : " + (loginUser==null));
        if(loginUser != null) {
            LoginStateInvalidListener listener = null;
            Log.i("GameService", "LoginStateInvalid InvalidListener  : " + (refLoginStateInvalidListener==null));
            if (refLoginStateInvalidListener != null) {
                listener = refLoginStateInvalidListener.get();
            }
            Log.i("GameService", "LoginStateInvalid listener  : " + (listener==null));
            if (listener != null) {
                listener.onLoginStateInvalid(context, resultMsg);
            }
        }
        
        // The listener above runs while loginUser is still set, because logoutUser clears it last;
        // that call broadcasts a logout only if a user was present.
        ProtocolCleaner.stop(context);
        ProtocolContext.getInstance().setSession(null);
        this.logoutUser(context);
    }

	public static BDPlatformPassportContext getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Passes the type cached in uidPreferType to the store, then drops any current user without a
	 * broadcast.
	 */
	public void init(Context context) {
		passportStore.setAccountType(context, uidPreferType);
		this.setLoginStateInvalid(context);
	}

	/**
	 * Resolves the type again on each call and caches it, so calling this before init changes what
	 * init gives the store.
	 */
	public int getUIDPreferType(Context context) {
		uidPreferType = PassportApi.resolvePlatformType(context);
		return uidPreferType;
	}

	public synchronized void logoutUser(Context context) {
		setLoginUserInvalid(context);
	}

	private void setLoginUserInvalid(Context context) {
		if (loginUser != null) {
			loginUser = null;
			brocastLogout(context);
		}
	}

	/**
	 * The incoming user must be non-null. Example: if the current user is a guest with cpUid "A"
	 * and the new one has cpUid "A", is the same user and is not a guest, guest2fullmember is
	 * broadcast; if the guest check fails but the old uid type is non-zero and the new one is 0,
	 * convert2baiduaccount is sent; in every other case, including a different cpUid or no current
	 * user, a login broadcast is sent.
	 */
	public synchronized void updateNewLoginUser(Context context, LoginUser loginUser) {
		boolean removeGuest = false;
		boolean convert2Baidu = false;
		if (this.loginUser != null
				&& this.loginUser.getCpUid().equals(loginUser.getCpUid())) {
			if(this.loginUser.isGuest() && this.loginUser.isSameUser(loginUser) && loginUser.isNotGuest()) {
				removeGuest = true;
			} else {
				if (this.loginUser.getAutoLoginToken().getUidType() != 0
						&& loginUser.getAutoLoginToken().getUidType() == 0) {
					removeGuest = false;
					convert2Baidu = true;
				}
			}
		}
		
		// Stored before any broadcast, so receivers that call getLoginUser see the new user.
		this.loginUser = loginUser;
		if(removeGuest) {
			broadcastGuest2FullMember(context);
		} else {
		    if (convert2Baidu) {
		        broadcastConvert2BaiduAccount(context);
		    } else {
		        broadcastLogin(context);
		    }
		    
		}
		
		// Passes the BDUSS on only for a uid type 0 user who is not a guest and whose BDUSS is
		// non-empty.
		if (this.loginUser.getAutoLoginToken().getUidType() == 0
				&& this.loginUser.isNotGuest() 
				&& !TextUtils.isEmpty(this.loginUser.getBaiduBDUSS())) {
		    broadcastBduss(context, this.loginUser.getBaiduBDUSS());
		}
	}

	private static void broadcastBduss(Context context, String bduss) {

	}

	/**
	 * The store reports whether the saved record qualifies for auto-login, and that result becomes
	 * the device's auto-login flag; the uid type is saved next to it.
	 */
	public void saveUserLoginRecord(Context context, LoginUser loginUser) {
		boolean isAuto = saveLoginUser(context, loginUser);
		setAutoLogin(context, isAuto);
		int userType = loginUser.getAutoLoginToken().getUidType();
		DeviceUtil.saveUserType(context, userType);
	}

	public boolean saveLoginUser(Context context, LoginUser loginUser) {
		// Each saved record is stamped with server time rather than device time.
		return passportStore.saveLoginUser(context, loginUser, ServerTime.getServerTime());
	}

	/**
	 * Shares its action with broadcastLogin, so receivers tell the two apart by result_code;
	 * setPackage limits delivery to this app's own package.
	 */
	private static void brocastLogout(Context context) {
		Log.i("GameService", "brocastLogout :");
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.login");
		intent.putExtra("result_code", -1003);// 正常退出
		intent.putExtra("result_desc",
				context.getString(ResourceHelper.getString(context, "bdp_passport_logut")));
	    intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * result_code 0 marks a login on the same action that carries -1003 for a logout.
	 */
	public static void broadcastLogin(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.login");
		intent.putExtra("result_code", 0);
		intent.putExtra("result_desc",
				context.getString(ResourceHelper.getString(context, "bdp_passport_login")));
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	private static void broadcastGuest2FullMember(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.guest2fullmember");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	private static void broadcastConvert2BaiduAccount(Context context) {
	    Intent intent = new Intent();
	    intent.setAction("com.baidu.platformsdk.intent.convert2baiduaccount");
	    intent.setPackage(context.getPackageName());
	    context.sendBroadcast(intent);
	}

	public synchronized boolean isLogined() {
		return loginUser != null;
	}

	public synchronized LoginUser getLoginUser() {
		return loginUser;
	}

	/**
	 * Stops protocol cleanup, drops the session and clears the user, but unlike notifyLoginAgain
	 * it calls no listener and sends no logout broadcast.
	 */
	public synchronized void destory(Context context) {
		ProtocolCleaner.stop(context);
		ProtocolContext.getInstance().setSession(null);
		if (loginUser != null) {
			loginUser = null;
		}
	}

	public synchronized String getAccessToken() {
		if (loginUser == null) {
			return null;
		}
		return loginUser.getAccessToken();
	}
	
	public synchronized String getUeda() {
		if (loginUser == null) {
			return null;
		}
		return loginUser.getUeda();
	}
	
	public synchronized void setUeda(String ueda) {
		if (loginUser != null) {
		    loginUser.setUeda(ueda);
		}
	}

	/**
	 * Both this and setBdussInvalid only update the stored record for the token and leave the
	 * in-memory user unchanged.
	 */
	public void setAutoLoginTokenInvalid(Context context,
			AutoLoginToken autoLoginToken, long lastChangeTime) {
		passportStore.updateLoginTime(context, autoLoginToken, lastChangeTime);
	}

	public void setBdussInvalid(Context context,
			AutoLoginToken autoLoginToken, long lastChangeTime) {
		passportStore.updateLoginTimeAndName(context, autoLoginToken, lastChangeTime);
	}

	/**
	 * The auto-login flag is cleared even when nobody is signed in, in which case the result is
	 * false.
	 */
	public synchronized boolean logout(Context context) {
		setAutoLogin(context, false);
		if (loginUser == null) {
			return false;
		}
		// The token is read before setLoginUserInvalid nulls loginUser; the request runs
		// asynchronously and its result is not awaited.
		logoutAccessToken(context, loginUser.getAccessToken());

		setLoginUserInvalid(context);
		return true;
	}

	public static void setAutoLogin(Context context, boolean state) {
		DeviceUtil.saveAutoLogin(context, state);
	}

	/**
	 * Clears the user without a broadcast and reports whether one was present.
	 */
	public synchronized boolean setLoginStateInvalid(Context context) {
		if (loginUser == null) {
			return false;
		}

		loginUser = null;
		
		return true;
	}

	/**
	 * The wrapper gets a null callback, so the outcome of the request is not reported to any
	 * caller.
	 */
	private static void logoutAccessToken(Context context, String accessToken) {
		AccessTokenVerifyRequest request = AccessTokenVerifyRequest.create(
				context, accessToken);
		CallbackWrapper getVerifyCallback = new CallbackWrapper<>(
				context, request, null);
		TaskExecutor task = new TaskExecutor(context, getVerifyCallback);
		task.start();
	}

	public PassportInfo getAutoLoginPassport(Context context) {
		return passportStore.findBestRecord(context);
	}
	
	public PassportInfo getGuestAutoLoginPassport(Context context) {
		return passportStore.findDefaultRecord(context);
	}

	/**
	 * The count is passed through to the store as the number of merged records to load.
	 */
	public List<PassportInfo> loadManualLoginPassport(Context context, int count) {
		return passportStore.loadMergedRecords(context, count);
	}

	public PassportInfo getPassport(Context context, AutoLoginToken token) {
		return passportStore.findLoginRecord(context, token);
	}

	public void deletePassport(Context context, AutoLoginToken token) {
		passportStore.removeRecordsForToken(context, token);
	}
	
	public void deletePassport(Context context, int userType, String accountId) {
	    passportStore.removeRecordsForUser(context, userType, accountId);
	}

	public boolean existPassport(Context context, int userType) {
		return passportStore.hasRecordsForFlags(context, userType);
	}

	/**
	 * Passing null removes the listener; otherwise only a weak reference is kept, so the caller
	 * must keep its own strong reference for notifications to arrive.
	 */
	public synchronized void setLoginStateInvalidListener(
			LoginStateInvalidListener loginStateInvalidListener) {
		if (loginStateInvalidListener == null) {
			this.refLoginStateInvalidListener = null;
		} else {
			this.refLoginStateInvalidListener = new WeakReference<LoginStateInvalidListener>(
					loginStateInvalidListener);
		}
	}

	public synchronized void setMessageListener(MessageListener messageListener) {
		if (messageListener != null) {
			this.mMessageListener = messageListener;
		}
	}

	/**
	 * Forwards code and data unchanged; without a registered listener the message is dropped.
	 */
	public synchronized void messageCallback(int code, String data) {
		if (mMessageListener != null) {
			mMessageListener.onMessage(code, data);
		}
	}

}
