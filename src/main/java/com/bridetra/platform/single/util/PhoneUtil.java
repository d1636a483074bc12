/*
 * Static helpers that read device, app and network facts for the SDK and convert between screen
 * units. Most methods ask an Android system service or the PackageManager through the given
 * Context and turn the answer into a string, using "" where nothing is found. The Android ID is
 * cached in SharedUtil under ANDROID_ID_KEY, so the system is asked only while the stored value is
 * empty. getNetworkType also reports the detected network class to StatisticsReporter, and
 * getOperatorCode sets DKSingleSDKSettings.PHONE_MNC only for a known carrier type. Two methods
 * detect and install a helper app shipped as an asset.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

import org.json.JSONObject;

public class PhoneUtil {
	// 运营商类型
	public enum MNCType {
		ChinaMobile, // 中国移动
		ChinaUnicom, // 中国联通
		ChinaTelcom, // 中国电信
		UNKNOWN, // 未知
		OTHER, // 其他
	}

	/**
	 * SharedUtil key under which the first Android ID read is cached.
	 */
	private static final String ANDROID_ID_KEY = "key_android_id";

	// 返回手机屏幕尺寸
	public static String getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Width and height in pixels of the default display joined by an underscore, e.g.
		// "1080_1920".
		return metrics.widthPixels + "_" + metrics.heightPixels;
	}

	public static boolean hasSimCard(Context context) {
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		// Only ABSENT and UNKNOWN count as no card; any other state, such as PIN_REQUIRED, returns
		// true.
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			result = false;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			result = false;
			break;
		}
		return result;
	}

	public static String getAndroidId(Context context) {
		String androidid = SharedUtil.getInstance(context.getApplicationContext()).getString(ANDROID_ID_KEY);
		// An empty cache triggers a read from system settings, and the result is saved so later
		// calls return the stored value; if that read yields an empty value, the next call reads
		// the system again.
		if (TextUtils.isEmpty(androidid)) {
			androidid = android.provider.Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			SharedUtil.getInstance(context.getApplicationContext()).saveString(ANDROID_ID_KEY, androidid);
		}
		return androidid;
	}

	public static String getEmptyString(Context context) {
		return "";
	}

	public static String getSubscriberId2(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// SIMCard
		String subscriberId = tm.getSubscriberId();
		// A null subscriber ID becomes "", so callers always get a non-null string.
		return subscriberId == null ? "" : subscriberId;
	}

	/**
	 * 获取版本名称
	 */
	public static String getAppVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = "";
		if (packInfo != null) {
			versionName = packInfo.versionName;
		}
		// Falls back to the numeric versionCode as text, e.g. "12", when versionName is null or
		// empty.
		if (versionName == null || "".equals(versionName)) {
			return "" + packInfo.versionCode;
		}
		return versionName;
	}

	/**
	 * 获取版本号
	 */
	public static String getAppVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionCode = "";
		if (packInfo != null) {
			versionCode += String.valueOf(packInfo.versionCode);
		}
		if (versionCode == null || "".equals(versionCode)) {
			return packInfo.versionName;
		}
		return versionCode;
	}

	// 获取运营商类型，始终返回未知
	public static synchronized MNCType getOperatorType(Context context) {
		return MNCType.UNKNOWN;
	}

	// 根据MNC获取运营商类型
	public static synchronized MNCType parseMncType(int mnc) {
		String mncStr = "";

		// Single-digit values gain a leading zero so they can match the two-digit suffixes below:
		// 7 becomes "07" (mobile) and 3 becomes "03" (telecom). Longer values keep their digits,
		// so 201 ends in "01" and maps to unicom, while -1 stays "-1" and falls through to
		// UNKNOWN.
		mncStr = (mnc >= 0 && mnc < 10) ? "0" + mnc : String.valueOf(mnc);
		// Matched on decimal text padded to two digits, so an MNC of 0 becomes "00"; 100 ends
		// with "00" and counts as mobile.
		if (mncStr.endsWith("00") || mncStr.endsWith("02") || mncStr.endsWith("07")) {
			return MNCType.ChinaMobile;
		}
		if (mncStr.endsWith("01")) {
			return MNCType.ChinaUnicom;
		}
		if (mncStr.endsWith("03")) {
			return MNCType.ChinaTelcom;
		}
		return MNCType.UNKNOWN;
	}

	// 根据MNC获取运营商类型代码
	public static synchronized String getOperatorCode(Context context) {
		// getOperatorType returns UNKNOWN, so none of the branches match: the result is "" and
		// PHONE_MNC is left unchanged.
		MNCType type = getOperatorType(context);
		String oprcode = "";
		if (MNCType.ChinaMobile == type) {
			oprcode = "cm";
			DKSingleSDKSettings.PHONE_MNC = "cm";
		} else if (MNCType.ChinaUnicom == type) {
			oprcode = "cu";
			DKSingleSDKSettings.PHONE_MNC = "cu";
		} else if (MNCType.ChinaTelcom == type) {
			oprcode = "ct";
			DKSingleSDKSettings.PHONE_MNC = "ct";
		}
		return oprcode;
	}

	// 根据MNC获取运营商类型名称
	public static synchronized String getOperatorName(Context context) {
		String oprcode = getOperatorCode(context);
		// Starts from the code so that an unmatched code is returned as the name; with
		// getOperatorCode giving "", the result here is "".
		String oprname = oprcode;

		if ("cm".equals(oprcode)) {
			oprname = "移动";
		} else if ("cu".equals(oprcode)) {
			oprname = "联通";
		} else if ("ct".equals(oprcode)) {
			oprname = "电信";
		}
		return oprname;
	}

	// 获取本机号码

	public static String getPhoneNumber(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever TelephonyManager gives, which may be null or empty; there is no
		// fallback.
		return mTelephonyMgr.getLine1Number();
	}

	// 读取设备号，但始终返回空字符串
	public static String getDeviceId(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sbDid = new StringBuffer();
		sbDid.append(mTelephonyMgr.getDeviceId());
		return "";
	}

	public static int getFontSizeInPx(Context context, float fontSize) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Scales the font size by scaledDensity and then by two thirds, truncating the result;
		// e.g. scaledDensity 3 and size 18 give 36.
		float size = dm.scaledDensity * fontSize * 2 / 3;
		return (int) size;
	}

	public static int pxToSp(Context context, float pxValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = dm.scaledDensity;
		// Adding 0.5 before the int cast rounds positive results to the nearest whole number, e.g.
		// 50 px at scale 3 is 16.67 + 0.5, giving 17.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int spToPx(Context context, float spValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = dm.scaledDensity;
		// Uses the same rounding as pxToSp in the other direction: 10 sp at scale 2.75 is 27.5 +
		// 0.5, giving 28.
		return (int) (spValue * scale + 0.5f);
	}

	/** 
	 * dp 转成px
	 * 通过设备的密度，把用dp表示尺寸，转换成用px表示的尺寸
	 */
	public static int dpToPx(Context context, float dpValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = dm.density;
		// Uses density, not scaledDensity, so the user's font scale has no effect; e.g. 11 dp at
		// density 1.5 is 16.5 + 0.5, giving 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转成dp 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int pxToDp(Context context, float pxValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = dm.density;
		// Inverse of dpToPx with the same rounding: 17 px at density 1.5 is 11.33 + 0.5, giving
		// 11.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取联网方式
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		String netType = "";
		ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = connMan.getActiveNetworkInfo();
		// No active network yields the literal text "null" and statistics code 5, not an empty
		// string.
		if (netinfo == null) {
			StatisticsReporter.getInstance().report("net_status_statistics", "", "", 5);
			return "null";
		}
		// Statistics codes are 1 for 2g, 2 for 3g, 3 for 4g and 4 for wifi. Mobile subtypes
		// outside the listed ones, and connection types other than wifi and mobile, return "" and
		// report nothing.
		if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = "wifi";
			StatisticsReporter.getInstance().report("net_status_statistics", "", "", 4);
		} else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int gType = netinfo.getSubtype();
			if (gType == TelephonyManager.NETWORK_TYPE_EDGE || gType == TelephonyManager.NETWORK_TYPE_CDMA || gType == TelephonyManager.NETWORK_TYPE_GPRS) {
				netType = "2g";
				StatisticsReporter.getInstance().report("net_status_statistics", "", "", 1);
			} else if (gType == TelephonyManager.NETWORK_TYPE_UMTS || gType == TelephonyManager.NETWORK_TYPE_HSDPA || gType == TelephonyManager.NETWORK_TYPE_EVDO_A || gType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| gType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				netType = "3g";
				StatisticsReporter.getInstance().report("net_status_statistics", "", "", 2);
			} else if (gType == TelephonyManager.NETWORK_TYPE_LTE) {
				netType = "4g";
				StatisticsReporter.getInstance().report("net_status_statistics", "", "", 3);
			}
		}
		return netType;
	}

	/**
	 * 获取本地ip
	 * @return String
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress address = enumIpAddr.nextElement();
					// Returns the first non-loopback IPv4 address in interface enumeration order,
					// skipping IPv6 and loopback addresses; no match or any exception gives "".
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
						return address.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ignored) {
		}
		return "";
	}

	/**
	 * 获取公网ip
	 * @return String
	 */
	public static String getPublicIpAddress() {
		URL infoUrl = null;
		InputStream inStream = null;
		String ipLine = "";
		HttpURLConnection httpConnection = null;
		try {
			// This is a blocking HTTP request to a remote IP lookup service, so it has to run off
			// the UI thread, because Android rejects network calls on the main thread by default.
			String urlPath = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";
			infoUrl = new URL(urlPath);
			URLConnection connection = infoUrl.openConnection();
			httpConnection = (HttpURLConnection) connection;
			httpConnection.setUseCaches(false);
			int responseCode = httpConnection.getResponseCode();
			// Only an HTTP 200 response whose JSON has "code" equal to "0" yields the "ip" field
			// under "data"; any other status, any other code, a missing key or a parse error
			// leaves ipLine as "".
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
					strber.append(line + "\n");
				JSONObject jsonObject = new JSONObject(strber.toString());
				String code = jsonObject.getString("code");
				if (code.equals("0")) {
					JSONObject data = jsonObject.getJSONObject("data");
					ipLine = data.getString("ip");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipLine;
	}

	/**
	 * 获取sdk版本
	 * @return
	 */
	public static String getSdkVersion() {
		// A fixed string, not read from the build.
		return "1.0.0";
	}

	/**
	 * 获取百度游戏助手状态
	 * @param context
	 * @return
	 */
	public static boolean isBdGameHelperInstalled(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo("com.baidu.platformsdk.wxpay", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Being installed is not enough: the package's label must also equal the app string
		// resource "dk_bdgame_helper", otherwise the result is false.
		if (packageInfo != null) {
			String helperName = (String) packageInfo.applicationInfo.loadLabel(context.getPackageManager());
			String targetName = context.getResources().getString(ResourceHelper.getString(context, "dk_bdgame_helper"));
			if (helperName.equals(targetName)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 安装百度游戏助手
	 * @param context
	 * @return
	 */
	public static boolean installBdGameHelper(Context context) {
		try {
			InputStream is = context.getAssets().open("BDGameSDK_game_help.apk");
			// openFileOutput writes into getFilesDir() under the same name, so this File points at
			// the copied APK.
			File file = new File(context.getFilesDir(), "BDGameSDK_game_help.apk");
			FileOutputStream fos = context.openFileOutput("BDGameSDK_game_help.apk", Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies the asset in 1024-byte chunks until read returns -1.
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.close();
			is.close();
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the Context may not be an Activity, and starting an
			// activity from a non-Activity context requires this flag.
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
			context.startActivity(installIntent);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during the copy or the launch returns false; true only means the install
			// screen was asked to start.
			return false;
		}
		return true;
	}
}
