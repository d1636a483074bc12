/*
 * Groups static helpers the SDK shares. cacheFile maps a (folder, name) pair to a file under
 * externalFilesDir; readObject, saveObject and clearCache build on it with Java serialization, and
 * recordPendingStat and saveImage build on those. Until externalFilesDir is set, every cache call
 * does nothing or returns null, so it must be set before first use. The remaining helpers wrap
 * PackageManager, Build, intents and date formatting, and log failures they catch rather than
 * throwing.
 */
package com.bridetra.platform.single.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.bridetra.platform.single.net.NetRequest;
import com.bridetra.sdk.download.utils.PackageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * App, device and date helpers, and the SDK's small file cache: objects and images kept under
 * externalFilesDir, one file per (folder, name).
 */
public class AppInfoUtil {
    /**
     * Folder and file names passed to cacheFile; each (DIR, FILE) pair names one cache file.
     */
    public static final String LOGO_DIR = "logo";
    public static final String LOGO_FILE = "logo_info";
    public static final String STAT_DIR = "stat";
    public static final String STAT_FILE = "stat_cache";
    public static final String DOWNLOAD_DIR = "download_info";
    public static final String DOWNLOAD_FILE = "downloaded_apps";
    public static final String IMAGE_DIR = "image";
    public static final String PROMOTION_DIR = "promotion";
    public static final String HOMELIST_FILE = "homelist";
    /** Folder on the external storage for the game downloads. */
    public static final String SDCARD_DIR_NAME = "dkgames";
    /** Folder under externalFilesDir for the game downloads. */
    public static String downloadDirName = "download";

    /** The app's external files folder, set when the SDK is attached to the application. */
    public static File externalFilesDir;

    /**
     * Base addresses of the SDK's services; they are not final, so any code may reassign them
     * before requests are built.
     */
    public static String apiBaseUrl = "https://api.example/";
    public static String payBaseUrl = "https://paysdk.example/";
    public static String statBaseUrl = "https://stat.example/";
    public static String imageBaseUrl = "https://image.example/";

    private static final Logger logger = Logger.getLogger("AppInfoUtil");

    /**
     * Returns the file for (dir, name), creating the folder on the way, or null before
     * externalFilesDir is set. The file itself is not created, and the result of mkdirs is not
     * checked, so a later open is where a failure shows.
     */
    public static File cacheFile(String dir, String name) {
        if (externalFilesDir == null) {
            return null;
        }
        File folder = new File(externalFilesDir, dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    /** The object saved under (dir, name), or null. */
    public static Object readObject(String dir, String name) {
        File f = cacheFile(dir, name);
        if (f == null || !f.exists()) {
            return null;
        }
        // Any failure, including a corrupt file or a stored class that no longer matches, is
        // logged and reported as null, just like a missing file.
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            logger.warn("readObject " + name + ": " + e);
            return null;
        }
    }

    public static void saveObject(String dir, String name, Object obj) {
        File f = cacheFile(dir, name);
        if (f == null) {
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
            out.writeObject(obj);
            out.close();
        } catch (Exception e) {
            logger.warn("saveObject " + name + ": " + e);
        }
    }

    public static void clearCache(String dir, String name) {
        File f = cacheFile(dir, name);
        if (f != null) {
            f.delete();
        }
    }

    /** Adds one to the count kept under key in the statistics cache, to be reported later. */
    @SuppressWarnings("unchecked")
    public static synchronized void recordPendingStat(String key) {
        // Read, increment and write all go through the file, so the method is synchronized to keep
        // two callers from losing a count. Example: an absent key gives 1, and a stored 3 becomes
        // 4.
        HashMap<String, Integer> cache = (HashMap<String, Integer>) readObject(STAT_DIR, STAT_FILE);
        if (cache == null) {
            cache = new HashMap<String, Integer>();
        }
        Integer n = cache.get(key);
        cache.put(key, n == null ? 1 : n + 1);
        saveObject(STAT_DIR, STAT_FILE, cache);
    }

    /** Fetches the image at url into the folder dir, in the background. */
    public static void saveImage(final String dir, final String url) {
        // The file name comes from the URL, so the same URL always lands on the same file and a
        // later fetch overwrites it.
        final File f = cacheFile(dir, imageName(url));
        if (f == null || url == null || url.length() == 0) {
            return;
        }
        // Each call starts a new thread; the caller gets no result, and a failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = NetRequest.open(url, 10000);
                    FileOutputStream out = new FileOutputStream(f);
                    out.write(NetRequest.readAll(conn.getInputStream()));
                    out.close();
                } catch (Exception e) {
                    logger.warn("saveImage " + url + ": " + e);
                }
            }
        }).start();
    }

    public static String imageName(String url) {
        // The name is the hex of the URL's String hashCode: "a" hashes to 97, giving "61". A null
        // URL gives an empty name.
        return url == null ? "" : Integer.toHexString(url.hashCode());
    }

    public static String buildKey(String prefix, String name) {
        return prefix + "_" + name;
    }

    public static String formatDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static String getCurrentDate() {
        return formatDate("yyyy-MM-dd");
    }

    public static String getCurrentTime() {
        return formatDate("yyyy-MM-dd HH:mm:ss");
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** An id of this device made from its build, stable across runs. */
    public static String getDeviceId() {
        // A name-based UUID of the fingerprint, model and board, so it is the same on every run
        // and on every device with the same build values.
        return UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.MODEL + Build.BOARD).getBytes()).toString();
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** An app id is made of digits only. */
    public static boolean isValidAppId(String appId) {
        // The whole string must be digits: "123" passes, while "" and "12a" do not.
        return appId != null && appId.matches("[0-9]+");
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the package is installed at versionCode or later. */
    public static boolean isInstalled(Context context, String packageName, int versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Example: installed code 12 against 10 gives true; a missing package throws from
            // getPackageInfo and gives false.
            return info.versionCode >= versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(PackageUtil.getUriFromFile(apk, intent, context), "application/vnd.android.package-archive");
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            logger.warn("installApk " + apk + ": " + e);
        }
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            logger.warn("openBrowser " + url + ": " + e);
        }
    }

    /** Opens url in the browser; from names the link for the log. */
    public static void openUrl(String url, Context context, String from) {
        logger.debug("open " + from + ": " + url);
        openBrowser(context, url);
    }

    /** How many players to show on a recommended game. */
    public static int getRandomDownloadNum() {
        // nextInt(9000) gives 0 to 8999, so the result is 1000 to 9999 and differs on each call.
        return 1000 + new Random().nextInt(9000);
    }
}
