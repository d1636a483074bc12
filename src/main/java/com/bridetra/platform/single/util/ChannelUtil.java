/*
 * Gathers identity values: the app key from settings or manifest metadata, a udid hashed from the
 * Android id, and orientation and screen size from the current resources.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;

/**
 * The app's SDK identity and the device and screen values the SDK's views and stores use.
 */
public class ChannelUtil {

    /**
     * The app key, which prefixes the pay limits stored per channel: the one saved at init, else
     * the manifest's dksdk_appkey.
     */
    public static String getAppKey(Context context) {
        if (!TextUtils.isEmpty(DKSingleSDKSettings.SDK_APPKEY)) {
            return DKSingleSDKSettings.SDK_APPKEY;
        }
        // Any failure, including an app with no metadata at all, gives an empty key.
        try {
            Object key = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("dksdk_appkey");
            return key == null ? "" : key.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The udid for a device id: the MD5 of it in hex. */
    public static String buildUdid(String deviceId) {
        // Lowercase MD5 hex of the id's bytes, 32 characters long; a null id gives an empty udid.
        return deviceId == null ? "" : BytesUtil.encode(deviceId.getBytes(), false);
    }

    public static String getUdid(Context context) {
        return buildUdid(PhoneUtil.getAndroidId(context));
    }

    /** 1 in landscape, 0 in portrait. */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
