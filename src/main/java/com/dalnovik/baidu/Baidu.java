/*
 * Connects a Unity game to the DKPlatform SDK through a singleton that holds the host Activity,
 * forwards lifecycle calls, and runs SDK login, payment and exit on the UI thread. Results go back
 * to the Unity object "UIHall" through UnitySendMessage. setActivity must run before onCreate
 * because initSDK dereferences the activity. The init callback must report function_code 5001
 * before loginlistener exists and thirdLogin can open the login screen. The flags shared by the
 * caller thread, the UI thread and the SDK callbacks are plain fields with no synchronization.
 */
package com.dalnovik.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalnovik.utils.AppUtil;
import com.dalnovik.utils.Utils;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.bdpass.BdPassConfig;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.util.SharedUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度渠道
 */
public class Baidu {
    
    public static final String TAG = Baidu.class.getSimpleName();

    /**
     * Created eagerly when the class loads; the private constructor means every caller shares this
     * one instance and its state.
     */
    private static final Baidu _instance = new Baidu();

    /**
     * Set by setActivity and nulled by onDestroy. Most methods below dereference it without a
     * check, so it must be set when they run.
     */
    private Activity activity;

    /**
     * Becomes true only in the init callback on function_code 5001 and is never reset.
     */
    private boolean isInit;
    private boolean isCheckPrivacyPolicy; //是否检测隐私条款
    private boolean hasCheckPrivacyPolicy; //是否已检测隐私条款

    private boolean isAutoLogin; // 是否自动登录
    /**
     * Guards against overlapping login requests: thirdLogin sets it, and it is cleared by the
     * login callback, by delivering a pending code, or when init has not finished.
     */
    private boolean isLogin; // 是否正在登录中
    /**
     * Encoded login payload waiting to be sent to Unity; _thirdLogin empties it after sending, so
     * each code is delivered once.
     */
    private String thirdLoginCode; // 第三方登陆
    private IDKSDKCallBack loginlistener;
    
    /**
     * Cleared when the pay center opens and set again by the pay callback, so pay is ignored while
     * a payment is pending.
     */
    private boolean _payEnable = true;  //是否可以支付
    
    private String thirdId; //用户账号
    private JSONObject roleInfo; //用户信息
    
    private Baidu() {
        
    }

    public static Baidu getInstance() {
        return _instance;
    }
    
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always returns true; any init failure only shows up later, as isInit staying false.
     */
    public boolean onCreate() {

        initSDK();

        return true;
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        this.activity = null;
    }

    public void onPause() {
        // onPause and onResume pass the current activity to the SDK's statistics pause and resume,
        // so they need the activity set.
        DKPlatform.getInstance().pauseBaiduMobileStatistic(this.activity);
    }

    public void onResume() {
        DKPlatform.getInstance().resumeBaiduMobileStatistic(this.activity);
    }

    public void onStart() {

    }

    public void onRestart() {

    }

    public void onStop() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void playAd(String placement_id) {

    }

    public void showPraise(String title, String content) {

    }

    public boolean onBackPressed(){
        return false;
    }

    /**
     * Opens SDK login on the UI thread. When a login code is already pending, it delivers that
     * code instead of starting a new login.
     */
    public void thirdLogin(boolean isAuto) {
        if (this.isLogin) {
            return;
        }
        
        // Auto requests return before any state changes, so isAutoLogin is only ever assigned
        // false here.
        if (isAuto) {
            return;
        }
        
        this.isLogin = true;
        this.isAutoLogin = isAuto;
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A code from an earlier successful login is sent straight to Unity without
                // opening the SDK login again.
                if (!TextUtils.isEmpty(thirdLoginCode)) {
                    isLogin = false;
                    _thirdLogin();
                    return;
                }

                // Before the init callback has reported 5001 there is no loginlistener yet. No
                // callback will follow, so isLogin is cleared and a later call can try again.
                if (!isInit) {
                    isLogin = false;
                    return;
                }

                // isLogin stays true until loginlistener's onResponse clears it.
                DKPlatform.getInstance().invokeBDLogin(activity, loginlistener);
            }
        });
    }
    
    /**
     * Builds {"uname": thirdId}, encodes it with Utils.paramEncode and keeps it in thirdLoginCode;
     * because isAutoLogin is never true, it is then delivered at once.
     */
    private void _setThirdLoginParams() {
        try {
            JSONObject loginInfo = new JSONObject();
            loginInfo.put("uname", thirdId);
            Log.d(TAG, "ThirdLoginCallback code=" + loginInfo.toString());
            this.thirdLoginCode = Utils.paramEncode(loginInfo);
            
            if (!this.isAutoLogin) {
                _thirdLogin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void _thirdLogin() {
        String code = new String(this.thirdLoginCode);
        this.thirdLoginCode = "";
        UnityPlayer.UnitySendMessage("UIHall", "ThirdLoginCallback", code);
    }

    /**
     * Registers the application with the SDK first, then starts init in SDK_PAY mode. Only the
     * listener's 5001 branch sets isInit and creates the login and ad setup, in that order.
     */
    private void initSDK() {
        DKPlatform.getInstance().invokeBDInitApplication(this.activity.getApplication());
        IDKSDKCallBack initListener = new IDKSDKCallBack() {
            @Override
            public void onResponse(String paramString) {
                Log.d(TAG, paramString);
                try {
                    JSONObject httpParamsObject = new JSONObject(paramString);
                    int function_code = httpParamsObject.getInt("function_code");
                    if (function_code == 5001) {
                        isInit = true;
                        initLogin();
                        initAds();
                    }
                } catch (Exception e) {
                    // A response that is not JSON or has no function_code ends up here, and isInit
                    // stays false.
                    e.printStackTrace();
                }
            }
        };

        DKPlatform.getInstance().init(this.activity, true, DKPlatformSettings.SdkMode.SDK_PAY, initListener);
    }
    
    private void initLogin() {
        loginlistener = new IDKSDKCallBack() {
            @Override
            public void onResponse(String paramString) {
                // Cleared before parsing, so any response, even one that fails to parse, lets
                // thirdLogin run again.
                isLogin = false;
                try {
                    JSONObject httpParamsObject = new JSONObject(paramString);
                    int function_code = httpParamsObject
                            .getInt("function_code");
                    // getString throws when bd_uid is absent, so such responses skip the login
                    // branch through the catch.
                    String bd_uid = httpParamsObject.getString("bd_uid");

                    // Only the CODE_LOGIN result stores the uid and produces a login code; other
                    // codes are ignored apart from clearing isLogin.
                    if (function_code == BdPassConfig.CODE_LOGIN) {
                        thirdId = bd_uid;
                        Log.d(TAG,"登录成功");
                        _showToast("登录成功");
                        _setThirdLoginParams();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        DKPlatform.getInstance().invokeBDInit(this.activity, loginlistener);
    }
    
    private void initAds() {
        DKPlatform.getInstance().bdgameInit(this.activity, new IDKSDKCallBack() {
            @Override
            public void onResponse(String paramString) {
                // 初始化成功后回调
                Log.d(TAG, "bggameInit successparamString:" + paramString);
            }
        });
    }
    
    /**
     * Drops the stored uid and tells Unity to start its login flow again; the message is sent on
     * the UI thread.
     */
    public void reLogin() {
        this.thirdId = null;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _reLogin();
            }
        });
    }
    
    private void _reLogin() {
        // 通知游戏重新登录账号
        UnityPlayer.UnitySendMessage("UIHall", "ThirdReLoginT2G", "");
    }
    
    /**
     * args is split on "|||": part 1 is the game server id and part 3 is a JSON object holding
     * autoid and productid. For example, money 100 and args
     * "a|||s1|||b|||{\"autoid\":\"42\",\"productid\":\"p1\"}" give price "100", server "s1", order
     * "42" and product "p1". Only JSONException is caught here.
     */
    public void pay(final int money, int sp, int spSub, String args) {

        if (!this._payEnable) {
            return;
        }
        
        Log.d(TAG, "pay: money=" + money + ", sp=" + sp + ", spSub=" + spSub + ", args=" + args);

        final String[] param = args.split("\\|\\|\\|");

        try {
            final JSONObject extras = new JSONObject(param[3]);

            // optString returns "" for a missing key, so absent ids go to the SDK as empty
            // strings.
            final String autoid = extras.optString("autoid");
            final String productid = extras.optString("productid");

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set on the UI thread, so the check above and this write happen on different
                    // threads.
                    _payEnable = false;
                    GamePropsInfo propsInfo = new GamePropsInfo(
                            productid, // "pid",
                            ""+money,
                            param[1], // gameSvrId,
                            autoid // orderId
                    );
                    propsInfo.setThirdPay("qpfangshua");
                    IDKSDKCallBack payCallBack = new IDKSDKCallBack() {
                        @Override
                        public void onResponse(String paramString) {
                            // Re-enabled first, whatever the status, so even an unparseable
                            // response allows the next payment.
                            _payEnable = true;
                            Log.d(TAG, paramString);
                            try {
                                JSONObject httpParamsObject = new JSONObject(paramString);
                                int statusCode = httpParamsObject
                                        .getInt("function_status_code");
                                if (statusCode == 3010) {
                                    Toast.makeText(activity, "支付提交成功", Toast.LENGTH_LONG).show();
                                } else if (statusCode == 3015) {
                                    Toast.makeText(activity, "用户透传数据不合法",
                                            Toast.LENGTH_LONG).show();
                                } else if (statusCode == 3014) {
                                    Toast.makeText(activity, "玩家关闭支付中心",
                                            Toast.LENGTH_LONG).show();
                                } else if (statusCode == 3011) {
                                    // For status 3011 the SDK order id, if present, is saved under
                                    // "payment_orderid" before the failure toast.
                                    if (httpParamsObject.has("bd_order_id")) {
                                        SharedUtil
                                                .getInstance(activity)
                                                .saveString(
                                                        "payment_orderid",
                                                        httpParamsObject.getString("bd_order_id"));
                                    }
                                    Toast.makeText(activity, "购买失败", Toast.LENGTH_LONG).show();
                                } else if (statusCode == 3013) {
                                    Toast.makeText(activity, "购买出现异常",
                                            Toast.LENGTH_LONG).show();
                                } else if (statusCode == 3012) {
                                    Toast.makeText(activity, "玩家取消支付", Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                    Toast.makeText(activity,"未知情况",Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    DKPlatform.getInstance().invokePayCenterActivity(activity, propsInfo, null,
                            null, payCallBack);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void thirdPayG2T() {
        // Sends Unity an encoded empty JSON object.
        UnityPlayer.UnitySendMessage("UIHall", "ThirdPayT2G", Utils.paramEncode(new JSONObject()));
    }
    
    public void onLoginLobby() {
        // Asks Unity for role info tagged "login"; Unity answers through getRoleInfoCallback.
        UnityPlayer.UnitySendMessage("UIHall", "ThirdGetRoleInfo", "login");
    }
    
    /**
     * code is "json|event". For example, "{\"uid\":1}|login" stores the object and then logs it on
     * the UI thread. The split is on a single "|", so a "|" inside the JSON would cut it. Role
     * info is stored for any event, but sendRoleInfo runs only for "login".
     */
    public void getRoleInfoCallback(String code) {
        Log.d(TAG, "sendRoleInfoDo: code=" + code);

        String[] params = code.split("\\|");

        String roleInfo = "";
        if (params.length > 0) {
            roleInfo = params[0];
        }

        String evt = "";
        if (params.length > 1) {
            evt = params[1];
        }

        if (!TextUtils.isEmpty(roleInfo)) {
            try {
                this.roleInfo = new JSONObject(roleInfo);
                if ("login".equals(evt)) {
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendRoleInfo(Baidu.this.roleInfo);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the fields in a fixed order. The first missing or non-numeric key stops the remaining
     * reads, which keep their defaults of 0 or "". The values are only logged.
     */
    private void sendRoleInfo(JSONObject info) {
        int gameid = 0;
        int uid = 0;
        String nick = "";
        int level = 0;
        int vip = 0;
        int coin = 0;

        try {
            gameid = info.getInt("gameid");
            uid = info.getInt("uid");
            nick = info.getString("nick");
            level = info.getInt("level");
            vip = info.getInt("vip");
            coin = info.getInt("coin");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "sendRoleInfoDo: gameid=" + gameid + ", uid=" + uid  + ", nick=" + nick + ", level=" + level + ", vip=" + vip + ", coin=" + coin);
    }
    
    /**
     * With isPause the process exits at once on the caller thread. Otherwise the SDK exit flow
     * runs on the UI thread and its callback exits whatever response it gets.
     */
    public void exitGame(boolean isPause) {
        if (isPause) {
            _exitGame();
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DKPlatform.getInstance().bdgameExit(activity, new IDKSDKCallBack() {
                        @Override
                        public void onResponse(String paramString) {
                            _exitGame();
                        }
                    });
                }
            });
        }
    }
    
    private void _exitGame() {
        AppUtil.exitGameProcess(this.activity);
    }
    
    private void _showToast(String msg) {
        Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Returns null when the package manager or package name is null, or when the lookup throws.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            final String pkgName = context.getPackageName();
            
            if (pm == null || pkgName == null) {
                return null;
            }
            return pm.getApplicationInfo(pkgName, 0);
        } catch (RuntimeException e) {

        } catch (PackageManager.NameNotFoundException e) {
            
        }
        return null;
    }
    
    private void openApplicationMarket(String appPkgName, String marketPkgName, String marketActName) {
        try {
            Log.d(TAG, "openApplicationMarket: packageName=" + appPkgName + ", marketPackageName=" + marketPkgName + ", marketClassName=" + marketActName);
            String marketUrl = "market://details?id=" + appPkgName + "&caller=" + appPkgName;
            Uri marketUri = Uri.parse(marketUrl);
            Intent intent = new Intent("android.intent.action.VIEW", marketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity class is applied only when a market package is also given; with
            // neither, the system picks the handler.
            if(!TextUtils.isEmpty(marketPkgName)) {
                intent.setPackage(marketPkgName);
                if(!TextUtils.isEmpty(marketActName)) {
                    intent.setClassName(marketPkgName, marketActName);
                }
            }

            this.activity.startActivity(intent);
            // Reached only if startActivity did not throw, so "1" tells Unity the market actually
            // opened.
            UnityPlayer.UnitySendMessage("UIHall", "ThirdMarketPraiseT2G", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike openApplicationMarket, nothing here catches a failure to resolve or start the intent.
     */
    private void openLinkBySystem(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        this.activity.startActivity(intent);
    }
    
    /**
     * isCheckPrivacyPolicy follows the latest value, where only "1" counts as on.
     * hasCheckPrivacyPolicy latches true the first time "1" arrives and is never reset.
     */
    public void checkPrivacyPolicy(String isOn) {
        Log.d(TAG, "checkPrivacyPolicy: isOn=" + isOn);
        this.isCheckPrivacyPolicy = "1".equals(isOn);
        if (!this.hasCheckPrivacyPolicy) {
            if (this.isCheckPrivacyPolicy) {
                this.hasCheckPrivacyPolicy = true;
            }
        }
    }
}
