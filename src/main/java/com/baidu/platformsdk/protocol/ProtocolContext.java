/*
 * Holds the process-wide protocol state that the SDK's request code shares: app credentials, the
 * current session keys, the session id, the listener and the access token. It also forwards
 * account operations to a BDPlatformPassportContext. init() must run first, because it wires up
 * the passport context and the package helper that most other methods use. A login stores
 * SessionKeys through startKeepAlive and starts ProtocolCleaner through updateLoginUser. A full
 * logout reverses this in a fixed order: stop the cleaner, drop the session, then log the passport
 * user out.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.listener.PlatformListener;
import com.baidu.platformsdk.utils.Logger;

import java.security.interfaces.RSAPublicKey;

public final class ProtocolContext {
    static final short PROTOCOL_VERSION = 3;
    /**
     * Null means no session is active. The field is guarded by this object's lock in getSession,
     * setSession and isSessionEmpty.
     */
    private SessionKeys session;
    private int platformType;
    private String appKey;
    private int appId;
    private String gameId;  
    private PlatformListener listener;
    private Context context;
    private BDPlatformPassportContext passportContext;
    
    private RsaKeyCache rsaKeyCache;
    private PackageHelper packageHelper = new PackageHelper();
    /**
     * Starts as an empty string rather than null, so getSessionId returns "" before any id has
     * been set.
     */
    private String sessionId = "";

    private ProtocolContext() {
    }

    /**
     * The holder class is initialised only on the first call, and JVM class initialisation
     * guarantees the single instance is created exactly once, even across threads.
     */
    public static ProtocolContext getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Call this before any passport or login method, because passportContext stays null until this
     * runs.
     */
    public void init(Context context, int appId, String appKey,
            BDPlatformPassportContext bdPlatformPassportContext) {
    	// These three fields are assigned before the appKey check, so a call that throws still
    	// leaves them set.
    	this.appId = appId;
    	this.appKey = appKey;
        this.context = context;

        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("BaiduPlatformSDK: invalid AppKey");
        }

        // Each init replaces the RSA cache, so the public key is rebuilt from storage on its next
        // use.
        rsaKeyCache = new RsaKeyCache();

        this.passportContext = bdPlatformPassportContext;
        passportContext.init(context);
        packageHelper.initialize(context);

        // Starts with no session, so a repeated init also discards the keys from any earlier
        // login.
        setSession((SessionKeys) null);
    }

    public synchronized void setListener(PlatformListener l) {
        listener = l;
    }

    public synchronized PlatformListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A non-empty gameId takes the place of the real package name; otherwise PackageHelper,
     * prepared in init(), supplies it.
     */
    public String resolvePackageName(Context context) {
    	Log.i("BDPlaform", "getPackageName= " + context.getPackageName());
        if (!TextUtils.isEmpty(gameId)) {
            return gameId;
        } else {
        	return packageHelper.getPackageName(context);
        }
    }
    
    /**
     * Returns the fixed string below whenever gameId is null or empty.
     */
    public String getGameId() {
    	if(!TextUtils.isEmpty(gameId)){
    		return gameId;
    	}else{
    		return "APP_ID_PLACEHOLDER";
    	}
    }

    /**
     * This and the next two helpers create a new helper object on every call, so no store or
     * cleaner state is kept here between calls.
     */
    ProtocolResult<Integer, String> queryLoginResult(Context context, int userId) {
        return new ProtocolStore().query(context, userId);
    }

    void persistData(Context context, String secretData) {
        new ProtocolStore().save(context, secretData);
    }

    void clearLocalData(Context context) {
        new LocalDataCleaner().clear(context);
    }

    synchronized void setSessionId(Context context, String id) {
        sessionId = id;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public int getUidPreferType(Context context) {
    	Log.i("BDPlaform", "BDPlatformType: "+platformType+"_"+passportContext.getUIDPreferType(context));
        return passportContext.getUIDPreferType(context);
    }

    public String getAppKey() {
        return appKey;
    }

    public int getAppId() {
    	return appId;
    }
    public void setGameId(String gameId) {
    	this.gameId = gameId;
    }

    public void setPlatformType(int platformType) {
    	this.platformType = platformType;
    }

    public int getPlatformType() {
    	return platformType;
    }

    public synchronized SessionKeys getSession() {
        return session;
    }

    public synchronized void setSession(SessionKeys sessionKeys) {
        session = sessionKeys;
    }

    public synchronized boolean isSessionEmpty() {
        return session == null;
    }

    /**
     * Both invalidation methods stamp the token with ServerTime.getServerTime(), which falls back
     * to the device wall clock until a server time has been synced.
     */
    public void invalidateAutoLogin(Context context, AutoLoginToken autoLoginToken) {
        passportContext.setAutoLoginTokenInvalid(context, autoLoginToken, ServerTime.getServerTime());
    }

    public void invalidateBduss(Context context, AutoLoginToken autoLoginToken) {
        passportContext.setBdussInvalid(context, autoLoginToken, ServerTime.getServerTime());
    }

    public PassportInfo getPassport(Context context, AutoLoginToken autoLoginToken) {
        return passportContext.getPassport(context, autoLoginToken);
    }

    public void deletePassport(Context context, AutoLoginToken autoLoginToken) {
        passportContext.deletePassport(context, autoLoginToken);
    }

    public void checkLoginUser(Context context) {
        final LoginUser loginUser = passportContext.getLoginUser();
        if (loginUser == null) {
            return;
        }
    }

    void onLogout(Context context) {
        clearLoginState(context);
    }

    /**
     * The order is fixed: stop ProtocolCleaner, drop the session keys, then log the passport user
     * out. Both onLogout and clearLoginStateOnEvent take this full path.
     */
    private void clearLoginState(Context context) {
        ProtocolCleaner.stop(context);
        setSession((SessionKeys) null);
        logoutUser(context);
    }

    /**
     * Installing the keys here is what makes isSessionEmpty() return false.
     */
    public void startKeepAlive(Context context, SessionKeys keys) {
        Logger.info(ProtocolContext.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
        setSession(keys);
    }

    void clearLoginStateOnEvent(Context context, int msgType) {
        passportContext.isLogined();
        clearLoginState(context);
    }

    /**
     * Unlike clearLoginStateOnEvent, this logs the user out but keeps the session keys and leaves
     * ProtocolCleaner running.
     */
    void logoutOnEvent(Context context, int msgType) {
        passportContext.isLogined();
        logoutUser(context);
    }

    private void logoutUser(Context context) {
        passportContext.logoutUser(context);
    }

    public void updateLoginUser(Context context, LoginUser loginUser) {
        // ProtocolCleaner is started only for a non-null user, but the user, null included, is
        // always passed on to the passport context.
        if (loginUser != null) {
            Logger.info(ProtocolContext.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
            ProtocolCleaner.start(context);
        }
        passportContext.updateNewLoginUser(context, loginUser);
    }

    public void saveLoginRecord(Context context, LoginUser loginRecord) {
        passportContext.saveUserLoginRecord(context, loginRecord);
    }

    /**
     * The cache is also created lazily here, so this method works even before init().
     */
    public RSAPublicKey getRsaPublicKey(Context context) {
        if (rsaKeyCache == null) {
            rsaKeyCache = new RsaKeyCache();
        }
        return rsaKeyCache.getPublicKey(context);
    }

    /**
     * Relies on init() or getRsaPublicKey() having already created rsaKeyCache.
     */
    void updateRsaKey(Context context, String key) {
        rsaKeyCache.saveKey(context, key);
    }

    void notifyLoginStateInvalid(Context context, String description) {
    	Log.i("GameService", "ProtocolContext LoginStateInvalid");
        passportContext.notifyLoginStateInvalid(context, description);
    }

    void reserved(Context context, String description) {
    }
    
    private String accessToken;
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	private com.baidu.platformsdk.model.PassportConfig passportConfig;
	private String payConfigVersion;

	/** The sdk_baidu config of the last successful init. */
	synchronized void setPassportConfig(com.baidu.platformsdk.model.PassportConfig config) {
		passportConfig = config;
	}

	/** PayConfigVer of the last init reply. */
	synchronized void setPayConfigVersion(Context context, String version) {
		payConfigVersion = version;
	}

	private static class InstanceHolder {
        static ProtocolContext instance = new ProtocolContext();
    }
}
