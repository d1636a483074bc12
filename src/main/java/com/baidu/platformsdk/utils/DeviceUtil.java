/*
 * Gathers device values for requests and keeps a few per-device values in the private preferences
 * file bdp_device. MCC and MNC are cut from the SIM operator string, the device id comes from the
 * secure ANDROID_ID setting, and the phone-bind flag comes from ProtocolConfig2. Writes use apply,
 * so the disk write happens later while reads in the same process already see the new value.
 * saveUserType and getDevicePlatformType share the user_type key, and saveRsaKey and loadRsaKey
 * share rsa_key.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.ProtocolConfig2;

/**
 * Device values sent with init, and the small values the SDK keeps per device (server key, basic
 * config version, auto-login flag, last user type). IMEI, IMSI, ICCID, MAC and advertising ids
 * are not readable by an app on current Android and are sent empty.
 */
public class DeviceUtil {

    /**
     * Every stored value goes through this one file, so the keys of different setters must stay
     * distinct.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bdp_device", Context.MODE_PRIVATE);
    }

    public static String getMcc(Context context) {
        String op = getSimOperator(context);
        // The operator string is the MCC followed by the MNC: for '12345' this gives '123' and
        // getMnc gives '45'; a string shorter than three characters gives an empty MCC.
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    public static String getMnc(Context context) {
        String op = getSimOperator(context);
        // Needs more than three characters, so a bare three-digit string gives an empty MNC.
        return op.length() > 3 ? op.substring(3) : "";
    }

    private static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        // With no telephony service or no SIM operator the result is an empty string, so getMcc
        // and getMnc never see null.
        return op == null ? "" : op;
    }

    public static String getDeviceId(Context context) {
        // Settings.Secure.getString returns null when the setting is absent, and that null is
        // returned unchanged.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getImsi(Context context) {
        return "";
    }

    public static String getIccid(Context context) {
        return "";
    }

    public static String getMac(Context context) {
        return "";
    }

    public static String getMac1(Context context) {
        return "";
    }

    public static String getAdId(Context context) {
        return "";
    }

    public static String getOaid(Context context) {
        return "";
    }

    public static void saveRsaKey(Context context, String key) {
        prefs(context).edit().putString("rsa_key", key).apply();
    }

    public static String loadRsaKey(Context context) {
        // Null until saveRsaKey has run on this device.
        return prefs(context).getString("rsa_key", null);
    }

    public static boolean isStorageReady(Context context) {
        // Only checks that the app's internal files directory resolves.
        return context.getFilesDir() != null;
    }

    public static String getBasicConfigVersion(Context context) {
        return prefs(context).getString("basic_config_ver", null);
    }

    public static void saveBasicConfigVersion(Context context, String version) {
        prefs(context).edit().putString("basic_config_ver", version).apply();
    }

    public static void saveAutoLogin(Context context, boolean autoLogin) {
        prefs(context).edit().putBoolean("auto_login", autoLogin).apply();
    }

    /** The uid type of the last saved login; getDevicePlatformType reads it back. */
    public static void saveUserType(Context context, int userType) {
        prefs(context).edit().putInt("user_type", userType).apply();
    }

    public static int getDevicePlatformType(Context context) {
        // -1 means no login has saved a user type yet.
        return prefs(context).getInt("user_type", -1);
    }

    public static String getBindPhoneFlag(Context context) {
        // Reads the bind switch from ProtocolConfig2's singleton and returns it as the text '1' or
        // '0'.
        return ProtocolConfig2.getInstance().isBindEnabled() ? "1" : "0";
    }

    /** Platform type 0 is the Baidu account type. */
    public static boolean isBaiduMode(Context context) {
        // True when PassportApi reports PLATFORM_TYPE_NONE; the context is passed straight
        // through.
        return PassportApi.getPlatformType(context) == PassportApi.PLATFORM_TYPE_NONE;
    }
}
