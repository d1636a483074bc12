/*
 * Runs the action-1 initialisation handshake. Preparing the body makes a fresh AES key,
 * RSA-encrypts it into "Sign", and AES-encrypts and Base64-encodes most device and app fields.
 * onParseBody branches on the result code. Code 1004 with a callback URL switches sysUrl once,
 * 1002 installs a new public key and 1003 clears it; each of these flags another round for the
 * caller. Code 0 validates SessionId and SdkConfig, starts keep-alive and copies server settings
 * into ProtocolConfig, ProtocolConfig2, SettingsUtil and ProtocolContext. The aesKey field links
 * both phases, because the key that encrypts the request becomes the session IV.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.model.PassportConfig;
import com.bridetra.platform.single.codec.Base64;
import com.baidu.platformsdk.protocol.crypto.CryptoUtils;
import com.baidu.platformsdk.protocol.crypto.RsaUtils;
import com.baidu.platformsdk.utils.AppVersion;
import com.baidu.platformsdk.utils.DeviceUtil;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.SettingsUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//初始化合约
public class InitRequest extends BaseProtocol<Void> {
	private final static short actId = 1;
	
	private static String getDeviceTag(Context mContext) {
		return "";
	}

	/**
	 * The redirect flag is passed in so that an instance made after a redirect will not redirect
	 * again, which would loop.
	 */
	public static InitRequest newInstance(Context context, boolean isSysUrlRedirected) {
		InitRequest pr = new InitRequest(context, ProtocolConfig.sysUrl,
				ProtocolContext.getInstance());
		pr.setEncryptType(ENCRYPT_RAW);
		pr.setActID(actId);
		pr.isSysUrlRedirected = isSysUrlRedirected;
		return pr;
	}

	/**
	 * Set by onParseBody for codes 1002, 1003 and a 1004 redirect. It is never cleared, so each
	 * round needs a new instance.
	 */
	private boolean isAnotherRoundRequested = false;
	private boolean isSysUrlRedirected = false;//系统入口地址变更标识
	/**
	 * Null until onPrepareRequestBody runs, and replaced each time the body is prepared.
	 */
	private byte[] aesKey;

	private InitRequest(Context context, String url,
			ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	@Override
	protected byte[] getAESKey() {
		// Returns the key made for this request, or null if the body has not been prepared yet.
		return aesKey;
	}

	private static byte[] generateAESKey() {
		return CryptoUtils.generateKey();
	}

	@Override
	protected JSONObject onPrepareRequestBody(
			ProtocolContext protocolContext) throws JSONException {
		// The key has to exist before any putFieldToJsonObject call below, because that method
		// encrypts with aesKey.
		aesKey = generateAESKey();
		final JSONObject jsonObject = new JSONObject();
		final Context context = getAppContext();
		
		// The AES key is RSA-encrypted with the stored public key, so only the holder of the
		// matching private key can read it.
		byte[] sign = RsaUtils.encrypt(protocolContext.getRsaPublicKey(getAppContext()), aesKey);
		jsonObject.put("Sign", Base64.encode(sign));
		putFieldToJsonObject(protocolContext, jsonObject, "AppKey", protocolContext.getAppKey());
		putFieldToJsonObject(protocolContext, jsonObject, "IMSI", getImsi(context));
		putFieldToJsonObject(protocolContext, jsonObject, "IMEI", getImei(context));
		putFieldToJsonObject(protocolContext, jsonObject, "AdId", getAdId(context));
		putFieldToJsonObject(protocolContext, jsonObject, "MAC1", getMacAddress1(context));
		putFieldToJsonObject(protocolContext, jsonObject, "MAC", getMac(context));
		putFieldToJsonObject(protocolContext, jsonObject, "ICCID", getIccid(context));
		putFieldToJsonObject(protocolContext, jsonObject, "MCC", DeviceUtil.getMcc(context));
		putFieldToJsonObject(protocolContext, jsonObject, "MNC", DeviceUtil.getMnc(context));
		putFieldToJsonObject(protocolContext, jsonObject, "CUID_ENCRYPT", getDeviceTag(context));
		putFieldToJsonObject(protocolContext, jsonObject, "DeviceId", DeviceUtil.getDeviceId(context));
		// These three fields go in as plain values, unlike the encrypted fields around them.
		jsonObject.put("AccountTypePrefer", String.valueOf(protocolContext.getUidPreferType(context)));
		jsonObject.put("AppVersionName", AppVersion.getVersionName(getAppContext()));
		jsonObject.put("AppVersionCode", AppVersion.getVersionCode(getAppContext()));
		putFieldToJsonObject(protocolContext, jsonObject, "OAID", DeviceUtil.getOaid(context));

		return jsonObject;
	}

	/**
	 * A null or empty value becomes "", so the key is still sent, holding an encrypted empty
	 * string. If encryption fails, the stack trace is printed and the key is left out while the
	 * rest of the body is still sent.
	 */
	private void putFieldToJsonObject(ProtocolContext context, JSONObject jsonObject, String key, String value) {
		try
		{
			if(TextUtils.isEmpty(value))
			{
				value = "";
			}
			jsonObject.put(key, Base64.encode(CryptoUtils.encrypt(aesKey, value.getBytes("utf-8"))));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected boolean onParseBody(ProtocolContext protocolContext, int resultCode,
			ProtocolResult<String, Void> result, JSONObject jsonObject) {
		super.onParseBody(protocolContext, resultCode, result, jsonObject);
		final String sysBackCallUrl = JsonUtils.getString(jsonObject, "SdkSysBackCallUrl");
		// A redirect happens only for code 1004 with a non-empty URL on an instance that has not
		// redirected yet. It leaves result untouched and returns true.
		if (resultCode == 1004
				&& !TextUtils.isEmpty(sysBackCallUrl) && !isSysUrlRedirected()) {
			ProtocolConfig.setSysUrl(sysBackCallUrl);
			isAnotherRoundRequested = true;
			isSysUrlRedirected = true;
			Logger.info("BaiduPlatformSDK", " sys url redirection.");
		}else if (resultCode == 0) {
			final String sessionId = JsonUtils.getString(jsonObject, "SessionId");

			if (TextUtils.isEmpty(sessionId)) {
				result.first = getAbsentErrorDesc("SessionId");
				return false;
			}
			byte[] session_key_bytes = null;
			try {
				session_key_bytes = sessionId.getBytes("utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// SessionId must be exactly 32 UTF-8 bytes. For example, 32 ASCII characters give 32
			// bytes and pass, while 32 characters that include any non-ASCII one give more bytes
			// and fail.
			if (session_key_bytes == null || session_key_bytes.length != 32) {
				result.first = getFormatErrorDesc("SessionId");
				return false;
			}

			// The session key comes from the SessionId bytes and the IV is this request's AES key,
			// so both sides must keep the same key.
			SessionKeys sessionKeys = new SessionKeys();
			sessionKeys.setSessionKey(session_key_bytes);
			sessionKeys.setSessionIv(aesKey);
			// A bad SdkConfig returns here, before any setting below is applied or keep-alive
			// starts.
			final PassportConfig passportConfig = parsePassportConfig(
					protocolContext, getAppContext(), jsonObject);
			if (passportConfig == null) {
				result.first = getFormatErrorDesc("SdkConfig");
				return false;
			}
			protocolContext.setPassportConfig(passportConfig);
			protocolContext.startKeepAlive(getAppContext(), sessionKeys);

			result.first = "ok";

			TagRecorder.retryTag(getAppContext());

			final String guideToBaidu = JsonUtils.getString(jsonObject, "GuideUserToBaidu");
			// Only "1" enables it; a missing field or any other value sets false.
			ProtocolConfig2.getInstance().setGuideUserToBaidu("1".equals(guideToBaidu));
			//是否可用PayUrl接口
			final String payUrlState = JsonUtils.getString(jsonObject, "PayUrlState");
			ProtocolConfig.setPayUrlEnabled("1".equals(payUrlState));

			final Number keepAliveTime = JsonUtils.getNumber(jsonObject, "KeepAliveTime");
			// The value is used only when positive. It overwrites the static interval that
			// ProtocolCleaner puts into its tick intent, and missing or non-positive values keep
			// the previous one.
			if (keepAliveTime != null && keepAliveTime.longValue() > 0) {
				ProtocolCleaner.keepAliveInterval = keepAliveTime.longValue();
			}

			// May replace sysUrl, which every request's updateURL then returns for later calls.
			handleBackCallUrl(protocolContext, getAppContext(), jsonObject);
			storeSeda(jsonObject);
			
			// Failures in these store steps are only logged; the init still ends as "ok".
			if(!storeBasicConfigVer(protocolContext, getAppContext(), jsonObject))
			{
				Logger.error("BaiduPlatformSDK", "format BasicConfigVer");
			}

			//服务器时间
			if (!handleServerTime(protocolContext, jsonObject)) {
				Logger.error("BaiduPlatformSDK", "format ServerTime");
			}
			
			//错误描述版本号
			if (!storeErrorDescVer(protocolContext, getAppContext(), jsonObject)) {
				Logger.error("BaiduPlatformSDK", "format ErrorDescVer");
			}
			//获取pay配置当前版本号
			if (!storePayConfigVer(protocolContext, getAppContext(), jsonObject)) {
				Logger.error("BaiduPlatformSDK", "format PayConfigVer");
			}
			
			if(!storeRealNameAuthVer(protocolContext, getAppContext(), jsonObject))
			{
				Logger.error("BaiduPlatformSDK", "format RealNameAuthVer");
			}

			//清理缓存接口数据
			clearLocalData(protocolContext, getAppContext());

			//handle bridetra config
			handleBridetraConfig(protocolContext, getAppContext(), jsonObject);
			//handle 91 config
			handle91Config(protocolContext, getAppContext(), jsonObject);
			//handle perf config
			handlePerfConfig(protocolContext, getAppContext(), jsonObject);
			//handle relnameauth config
			handleRealNameAuthConfig(getAppContext(), jsonObject);
			//handle bind phone flag
			handleBindPhoneFlag(getAppContext(), jsonObject);
			//handle scheme
			handleSchemes(getAppContext(), jsonObject);
		} else if (resultCode == 1002) {
			final String sharePubKey = JsonUtils.getString(jsonObject, "PubKey");

			if (TextUtils.isEmpty(sharePubKey)) {
				result.first = getAbsentErrorDesc("PubKey");
				return false;
			}
			// Stores the new public key and asks the caller to repeat init, so the next round's
			// Sign uses it.
			protocolContext.updateRsaKey(getAppContext(), sharePubKey);
			isAnotherRoundRequested = true;

		} else if (resultCode == 1003) {
			// A 1003 reply drops the stored shared key and still asks for another round, as a
			// retry.
			protocolContext.updateRsaKey(getAppContext(), "");
			isAnotherRoundRequested = true;
		}
		return true;
	}
	
	/**
	 * A missing ConfigureVersion object or an empty value stores nothing and returns false.
	 */
	private boolean storeErrorDescVer(ProtocolContext context, Context mContext, JSONObject jsonObject) {
		JSONObject cfgVerJson = jsonObject.optJSONObject("ConfigureVersion");
		if (cfgVerJson == null) {
			return false;
		}
		final String cfgVer = JsonUtils.getString(cfgVerJson, "ErrorDescVer");
		if (!TextUtils.isEmpty(cfgVer)) {
			context.persistData(mContext, cfgVer);
			return true;
		}
		return false;
	}
	
	private boolean storePayConfigVer(ProtocolContext context, Context mContext, JSONObject jsonObject) {
		JSONObject cfgVerJson = jsonObject.optJSONObject("ConfigureVersion");
		if (cfgVerJson == null) {
			return false;
		}
		final String cfgVer = JsonUtils.getString(cfgVerJson, "PayConfigVer");
		if (!TextUtils.isEmpty(cfgVer)) {
			context.setPayConfigVersion(mContext, cfgVer);
			return true;
		}
		return false;
	}
	
	/**
	 * A non-numeric value stores 0 and still returns true. For example, "7" stores 7, while "abc"
	 * stores 0.
	 */
	private boolean storeRealNameAuthVer(ProtocolContext context, Context mContext, JSONObject jsonObject)
	{
		JSONObject cfgVerJson = jsonObject.optJSONObject("ConfigureVersion");
		if (cfgVerJson == null) {
			return false;
		}
		final String cfgVer = JsonUtils.getString(cfgVerJson, "RealNameAuthVer");
		if (!TextUtils.isEmpty(cfgVer)) {
			int vercode = 0;
			try
			{
				vercode = Integer.valueOf(cfgVer);
			}catch (Exception e) {
			}
			SettingsUtil.setRealNameAuthVersion(mContext, vercode);
			return true;
		}
		return false;
	}

	//清理缓存接口数据
	private void clearLocalData(ProtocolContext context, Context mContext) {
		context.clearLocalData(mContext);
	}

	//检查并保存回调地址
	private boolean handleBackCallUrl(ProtocolContext context, Context mContext, JSONObject jsonObject) {
		// The value is trimmed and must parse as a java.net.URL. Otherwise sysUrl is left
		// unchanged.
		String url = JsonUtils.getString(jsonObject, "BackCallUrl");
		if (url != null) {
			url = url.trim();
		}
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			// Parsing only checks the form. A value with no scheme, such as "host/path", throws
			// MalformedURLException and returns false.
			new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		ProtocolConfig.setSysUrl(url);
		return true;
	}

	//存储Seda
	private boolean storeSeda(JSONObject jsonObject) {
		String seda = JsonUtils.getString(jsonObject, "Seda");
		if (TextUtils.isEmpty(seda)) {
			return false;
		}
		ProtocolConfig.sSecretKey = seda;
		return true;
	}

	//存储基础配置版本号
	private boolean storeBasicConfigVer(ProtocolContext context, Context mContext, JSONObject jsonObject) {
		JSONObject cfgVerJson = jsonObject.optJSONObject("ConfigureVersion");
		if (cfgVerJson == null) {
			return false;
		}
		final String cfgVer = JsonUtils.getString(cfgVerJson, "BasicConfigVer");
		if (!TextUtils.isEmpty(cfgVer)) {
			context.setSessionId(mContext, cfgVer);
			return true;
		}
		return false;
	}

	/**
	 * Needs SdkConfig.sdk_baidu with non-empty appid, appkey and tpl. Any gap returns null, which
	 * makes the caller fail with a SdkConfig format error.
	 */
	private PassportConfig parsePassportConfig(ProtocolContext context, 
			Context mContext, JSONObject jsonObject) {
		try {
			final JSONObject sdkConfigObj = jsonObject.optJSONObject("SdkConfig");
			if (sdkConfigObj == null) {
				return null;
			}
			JSONObject sdkBaiduObj = sdkConfigObj.optJSONObject("sdk_baidu");
			if (sdkBaiduObj == null) {
				return null;
			}
			String appId = JsonUtils.getString(sdkBaiduObj, "appid");
			String appKey = JsonUtils.getString(sdkBaiduObj, "appkey");
			String tpl = JsonUtils.getString(sdkBaiduObj, "tpl");

			if (TextUtils.isEmpty(appId)) {
				return null;
			}
			if (TextUtils.isEmpty(appKey)) {
				return null;
			}
			if (TextUtils.isEmpty(tpl)) {
				return null;
			}

			PassportConfig passportConfig = new PassportConfig();
			passportConfig.setAppId(appId);
			passportConfig.setAppKey(appKey);
			passportConfig.setTpl(tpl);

			return passportConfig;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void handleBridetraConfig(ProtocolContext context,
			Context mContext, JSONObject jsonObject)
	{
		// The flag is on by default and only an explicit Open of "0" turns it off, so a missing
		// sdk_bridetra block leaves it on.
		ProtocolConfig2.getInstance().setBridetraOpen(true);

		try
		{
			final JSONObject sdkConfigObj = jsonObject.optJSONObject("SdkConfig");
			if(sdkConfigObj == null)
			{
				return;
			}
			JSONObject sdkBridetraObj = sdkConfigObj.optJSONObject("sdk_bridetra");
			if(sdkBridetraObj == null)
			{
				return;
			}
			String open = JsonUtils.getString(sdkBridetraObj, "Open");
			String openLogin = JsonUtils.getString(sdkBridetraObj, "OpenLogin");
			if("0".equals(open))
			{
				ProtocolConfig2.getInstance().setBridetraOpen(false);
			}
			// Login is open only for "1", but this line is reached only when the sdk_bridetra block
			// exists.
			SettingsUtil.setBridetraLoginOpen(mContext, "1".equals(openLogin));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only runs when sdk_91 exists. There, any OpenLogin other than "1", including a missing one,
	 * sets 91 login off.
	 */
	private void handle91Config(ProtocolContext context,
			Context mContext, JSONObject jsonObject)
	{
		try
		{
			final JSONObject sdkConfigObj = jsonObject.optJSONObject("SdkConfig");
			if(sdkConfigObj == null)
			{
				return;
			}
			JSONObject sdkBridetraObj = sdkConfigObj.optJSONObject("sdk_91");
			if(sdkBridetraObj == null)
			{
				return;
			}
			String openLogin = JsonUtils.getString(sdkBridetraObj, "OpenLogin");
			if("1".equals(openLogin))
			{
				SettingsUtil.set91LoginOpen(mContext, true);
			}else 
			{
				SettingsUtil.set91LoginOpen(mContext, false);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void handlePerfConfig(ProtocolContext context,
			Context mContext, JSONObject jsonObject)
	{
		try
		{
			final JSONObject sdkConfigObj = jsonObject.optJSONObject("SdkConfig");
			if(sdkConfigObj == null)
			{
				return;
			}
			JSONObject sdkBridetraObj = sdkConfigObj.optJSONObject("sdk_perf");
			if(sdkBridetraObj == null)
			{
				return;
			}
			String openLogin = JsonUtils.getString(sdkBridetraObj, "Open");
			// Only "1" turns it on. A missing sdk_perf block leaves the setting unchanged.
			if("1".equals(openLogin))
			{
				ProtocolConfig2.getInstance().setPerfOpen(true);
			}else 
			{
				ProtocolConfig2.getInstance().setPerfOpen(false);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing SdkConfig or sdk_RealNameAuth block leaves all three real-name settings unchanged.
	 */
	private void handleRealNameAuthConfig(Context mContext, JSONObject jsonObject)
	{
		try
		{
			final JSONObject sdkConfigObj = jsonObject.optJSONObject("SdkConfig");
			if(sdkConfigObj == null)
			{
				return;
			}
			JSONObject sdkBridetraObj = sdkConfigObj.optJSONObject("sdk_RealNameAuth");
			if(sdkBridetraObj == null)
			{
				return;
			}
			String open = JsonUtils.getString(sdkBridetraObj, "Open");
			// Open and Force count as true only for "1". CheckWay counts as true for any value
			// except "2", including a missing field.
			ProtocolConfig2.getInstance().setRealNameAuthOpen("1".equals(open));
			
			String force = JsonUtils.getString(sdkBridetraObj, "Force");
			ProtocolConfig2.getInstance().setRealNameAuthForced("1".equals(force));
			
			String check = JsonUtils.getString(sdkBridetraObj, "CheckWay");
			ProtocolConfig2.getInstance().setRealNameAuthCheck(!"2".equals(check));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins non-empty scheme values, putting "#" after each one. For example, entries "a", "" and
	 * "b" give "a#b#". An empty result is not saved, so earlier schemes stay. An array element
	 * that is not an object throws and is caught, and nothing is saved for that reply.
	 */
	private void handleSchemes(Context mContext, JSONObject jsonObject)
	{
		StringBuffer scheme = new StringBuffer();
		try
		{
			final JSONObject sdkConfigObj = jsonObject.optJSONObject("SdkConfig");
			if(sdkConfigObj == null)
			{
				return;
			}
			JSONArray sJSONArray = sdkConfigObj.optJSONArray("sdk_scheme");
			if(sJSONArray == null)
			{
				return;
			}
			for(int i = 0; i < sJSONArray.length(); ++i)
			{
				JSONObject sdkBridetraObj = (JSONObject)sJSONArray.get(i);
				String schemeStr = JsonUtils.getString(sdkBridetraObj, "scheme");
				if(!TextUtils.isEmpty(schemeStr))
				{
					scheme.append(schemeStr);
					scheme.append("#");
				}
			}
			String scheStr = scheme.toString();
			if(!TextUtils.isEmpty(scheStr))
			{
				SettingsUtil.saveSchemes(mContext, scheStr);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only runs when sdk_bindPhoneFlag exists. There, an isOpen of "1" enables binding and
	 * anything else disables it.
	 */
	private void handleBindPhoneFlag(Context mContext, JSONObject jsonObject)
	{
		try
		{
			final JSONObject sdkConfigObj = jsonObject.optJSONObject("SdkConfig");
			if(sdkConfigObj == null)
			{
				return;
			}
			JSONObject sdkBridetraObj = sdkConfigObj.optJSONObject("sdk_bindPhoneFlag");
			if(sdkBridetraObj == null)
			{
				return;
			}
			String isOpen = JsonUtils.getString(sdkBridetraObj, "isOpen");
			ProtocolConfig2.getInstance().setBindEnabled("1".equals(isOpen));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//服务器时间
	private boolean handleServerTime(ProtocolContext context, JSONObject jsonObject) {
		String strServerTime = JsonUtils.getString(jsonObject, "ServerTime");
		if (TextUtils.isEmpty(strServerTime)) {
			return false;
		}

		// SimpleDateFormat reads the text in the device's default time zone. Text that does not
		// match the pattern leaves date null, and the method returns false without syncing.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;

		try {
			date = format.parse(strServerTime);
		} catch (ParseException e) {
		}

		if (date == null) {
			return false;
		}

		ServerTime.syncServerTime(date.getTime());
		return true;
	}

	/**
	 * This and the next two helpers turn a null or empty device value into "".
	 */
	private static String getImei(Context context) {
		String strImei = DeviceUtil.getImei(context);
		return !TextUtils.isEmpty(strImei) ? strImei : "";
	}
	
	private static String getAdId(Context context) {
		String adId = DeviceUtil.getAdId(context);
		return !TextUtils.isEmpty(adId) ? adId : "";
	}
	
	private static String getImsi(Context context) {
		String strImsi = DeviceUtil.getImsi(context);
		return !TextUtils.isEmpty(strImsi) ? strImsi : "";
	}
	
	/**
	 * Keeps only letters and digits and upper-cases them in the default locale. For example,
	 * "a1:b2" becomes "A1B2".
	 */
	private static String getMacAddress1(Context context) {
        String macString = DeviceUtil.getMac1(context);
        if(!TextUtils.isEmpty(macString))
        {
        	StringBuilder mac = new StringBuilder();
        	for (int i = 0; i < macString.length(); i++) {
                char c = macString.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    mac.append(c);
                }
            }
        	return mac.toString().toUpperCase(Locale.getDefault());
        }
        return "";
    }
	
	private static String getMac(Context context) {
        String macString = DeviceUtil.getMac(context);
        if(!TextUtils.isEmpty(macString))
        {
        	StringBuilder mac = new StringBuilder();
        	for (int i = 0; i < macString.length(); i++) {
                char c = macString.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    mac.append(c);
                }
            }
        	return mac.toString().toUpperCase(Locale.getDefault());
        }
        return "";
    }
	
	/**
	 * Only null is mapped here; an empty string passes through, and putFieldToJsonObject treats
	 * both the same way.
	 */
	private static String getIccid(Context context) {
		String iccid = DeviceUtil.getIccid(context);
		return iccid != null ? iccid : "";
	}

	public boolean isAnotherRoundRequested() {
		return isAnotherRoundRequested;
	}

	@Override
	protected String updateURL() {
		if(!TextUtils.isEmpty(ProtocolConfig.sysUrl))
		{
			return ProtocolConfig.sysUrl;
		}
		return super.updateURL();
	}

	public boolean isSysUrlRedirected() {
		return isSysUrlRedirected;
	}
}
