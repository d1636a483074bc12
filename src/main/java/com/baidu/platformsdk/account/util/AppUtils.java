/*
 * Looks up packages through the PackageManager to report whether an app is installed and to read
 * its version name or code. Each method catches lookup failures and returns false, null or 0
 * instead of throwing. The first three methods are synchronized on the class; the two client
 * checks are not, and they discard exceptions silently.
 */
package com.baidu.platformsdk.account.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.platformsdk.callback.MarkerCallback;

public class AppUtils implements MarkerCallback {
    // 利用系统函数判断应用程序是否安装
    public synchronized static boolean isAppInstalled(Context context, String uri) {
        PackageInfo pi = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // pi stays null and the method returns false after printing the trace.
            pi = context.getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            return true;
        }
        return false;
    }
    //获取版本名
    public synchronized static String getVersionName(Context context, String packageName) {
        String ver = null;
        PackageManager pm = null;
        PackageInfo pi = null;
        try {
            pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
            // Any exception, including the lookup failure for an absent package, leaves ver as
            // null.
            ver = pi.versionName;            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }
    //获取版本号    
    public  synchronized static int getVersionCode(Context context, String packageName) {
        // 0 is returned when the lookup fails, so callers cannot tell a missing package from a
        // version code of 0.
        int ver = 0;
        PackageManager pm = null;
        PackageInfo pi = null;
        try {
            pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
            ver = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }
    
    public static boolean isWeixinAvilible(Context context) {
        PackageInfo pi = null;
        try {
            // Unlike isAppInstalled, a failed lookup here is swallowed without printing anything.
            pi = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (Exception e) {
        }
        return pi != null;
    }
    
    public static boolean isQQClientAvailable(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
        } catch (Exception e) {
        }
        return pi != null;
    }
    
    
}
