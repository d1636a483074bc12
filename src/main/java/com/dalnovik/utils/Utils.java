/*
 * Process-wide singleton implementing IMainActivity. It forwards lifecycle callbacks and login,
 * payment, ad and review calls to Baidu.getInstance(), and holds the current activity, a numeric
 * game state and an init flag. Its static helpers act on _instance and read manifest meta-data and
 * resources by name through the stored activity; before setActivity is called they hit a null
 * activity, catch the exception and return their defaults. It also converts JSON parameters to and
 * from a URL-encoded Base64 string. Several static hooks have empty bodies and do nothing.
 */
package com.dalnovik.utils;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;

import com.dalnovik.baidu.Baidu;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Utils implements IMainActivity {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final Utils _instance = new Utils();
    private boolean gameInit = false;
    /**
     * Stays -1 until Events_Game stores a flag.
     */
    private int state = -1;

    public boolean isGameInit() {return gameInit;}
    public void setGameInit(boolean allInit) {gameInit = allInit;}

    public int getState() { return state; }
    public void setState(int newState) { state = newState; }

    public static Utils getInstance() {
        return _instance;
    }

    private Utils() {
    }

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the fully qualified name of this class, since _instance is a Utils.
     */
    public static String GetGameString() {
        Class cls = _instance.getClass();
        return cls.getName();
    }

    /**
     * Only sets the flag read through isGameInit; nothing is sent to Baidu.
     */
    public static void initGame() {
        getInstance().setGameInit(true);
    }

    public static void loginQq() {
    }

    public static void loginWx() {
    }

    public static void pay(int price, int productId, int count, String productName) {
        Baidu.getInstance().pay(price, productId, count, productName);
    }

    public static void share(String channel, String linkUrl,
                             String title, String content,
                             String imageUrl, String type) {
    }

    public static void thirdGetAccountCallback(String user, String token) {
    }

    public static void thirdLogin(boolean switchAccount) {
        Baidu.getInstance().thirdLogin(switchAccount);
    }

    public static void thirdPayG2T() {
        Baidu.getInstance().thirdPayG2T();
    }

    public static void playAd(String type) {
        Baidu.getInstance().playAd(type);
    }

    public static void checkPrivacyPolicy(String isOn) {
        Baidu.getInstance().checkPrivacyPolicy(isOn);
    }

    /**
     * Every flag is stored as the state before the switch, but only 2, 3 and 4 trigger a Baidu
     * call. For example, Events_Game(3) sets state 3 and calls onLoginLobby, while Events_Game(7)
     * only sets state 7.
     */
    public static void Events_Game(int flag) {
        getInstance().setState(flag);
    
        switch (flag) {
            case 2:
                Baidu.getInstance().reLogin();
                break;
            case 3:
                Baidu.getInstance().onLoginLobby();
                break;
            case 4:
                Baidu.getInstance().exitGame(false);
                break;
            default:
                break;
        }  
    }    

    public static void getRoleInfoCallback(String param) {
        Baidu.getInstance().getRoleInfoCallback(param);
    }

    public static void showPraise(String title, String message) {
        Baidu.getInstance().showPraise(title, message);
    }

    @Override
    public boolean onCreate() {
        // The activity is passed to Baidu before its onCreate, so setActivity must be called first
        // or Baidu receives null.
        Baidu.getInstance().setActivity(activity);
        return Baidu.getInstance().onCreate();
    }

    @Override
    public boolean onCreate(Runnable restartRunnable) {
        // This variant ignores the runnable, never reaches Baidu, and always returns false.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Baidu.getInstance().onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        Baidu.getInstance().onDestroy();
    }

    @Override
    public void onPause() {
        Baidu.getInstance().onPause();
    }

    @Override
    public void onResume() {
        Baidu.getInstance().onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Baidu.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onStart, onRequestPermissionsResult and onBackPressed are not part of IMainActivity, so
     * callers need a Utils reference to reach them.
     */
    public void onStart() {
        Baidu.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        Baidu.getInstance().onRestart();
    }

    @Override
    public void onStop() {
        Baidu.getInstance().onStop();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Baidu.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean onBackPressed() {
        return Baidu.getInstance().onBackPressed();
    }

    /**
     * Returns "" when the key is absent, its value is not a string, or the lookup throws, for
     * example with no activity set or no meta-data bundle.
     */
    public static String getMetaString(String name) {
        String returnValue = "";
        try {
            PackageManager packageManager = _instance.activity.getPackageManager();
            android.content.pm.ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(_instance.activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            String value = applicationInfo.metaData.getString(name);
            if (value != null) {
                returnValue = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, name + '=' + returnValue);
        return returnValue;
    }

    public static int getMetaInt(String name) {
        int returnValue = 0;
        try {
            PackageManager packageManager = _instance.activity.getPackageManager();
            android.content.pm.ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(_instance.activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getInt yields 0 for a missing or non-int key, the same as the failure
            // default, so a returned 0 cannot tell a real zero from a missing entry.
            returnValue = applicationInfo.metaData.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, name + '=' + returnValue);
        return returnValue;
    }

    public static int getInt(String name) {
        return getInt(name, _instance.activity);
    }

    /**
     * Resources come from cw, but the package name always comes from _instance.activity, so that
     * activity must be set even when another context is passed. An unknown name gives identifier
     * 0, the lookup throws, and 0 is returned.
     */
    public static int getInt(String name, ContextWrapper cw) {
        int returnValue = 0;
        try {
            Resources res = cw.getResources();
            returnValue = res.getInteger(res.getIdentifier(name, "integer",_instance.activity.getPackageName()));
        } catch (Exception e) { }
        return returnValue;
    }

    /**
     * Same lookup rules as getInt(String, ContextWrapper), with "" as the fallback for an unknown
     * name or a missing activity.
     */
    public static String getString(String name, ContextWrapper cw) {
        String returnValue = "";
        try {
            Resources res = cw.getResources();
            returnValue = res.getString(res.getIdentifier(name, "string",_instance.activity.getPackageName()));
        } catch (Exception e) { }
        return returnValue;
    }

    public static String getString(String name) {
        return getString(name, _instance.activity);
    }

    /**
     * Unlike the other resource helpers, this returns null rather than an empty value when the
     * array is not found.
     */
    public static String[] getStringArray(String name) {
        String returnValue[] = null;
        try {
            Resources res = _instance.activity.getResources();
            returnValue = res.getStringArray(res.getIdentifier(name, "array",_instance.activity.getPackageName()));
        } catch (Exception e) { }
        return returnValue;
    }

    /*
     * 参数URL编码
     */
    public static String paramEncode(JSONObject paramJson) {
        String paramStr = null;
        try {
            /*
             * 先Base64编码参数
             */
            paramStr = URLEncoder.encode(Base64.encodeToString(paramJson.toString().getBytes(), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramStr;
    }

    /*
     * 参数URL解码
     */
    public static JSONObject paramDecode(String paramStr) {
        JSONObject paramJson =  null;
        try {
            // Decoding reverses paramEncode: URL-decode, then Base64-decode, then parse as JSON.
            // Because the encoder escaped '+' as %2B, URLDecoder restores it instead of turning it
            // into a space. Any failure, including a null input, returns null.
            paramStr = URLDecoder.decode(paramStr, "UTF-8");
            /*
             * 解析Base64编码的参数
             */
            paramStr = new String(Base64.decode(paramStr, Base64.DEFAULT));
            paramJson =  new JSONObject(paramStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramJson;
    }
}
