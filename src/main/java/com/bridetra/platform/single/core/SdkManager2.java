/*
 * Holds one shared SDK manager that reads the app ID, key, channel and version from the manifest
 * metadata into the static DKSingleSDKSettings, then starts and routes the SDK's services. suspend
 * must succeed first, because saveAppSettings fills those settings and appends the app ID to the
 * static base URLs. init then records the host context, orientation and SdkMode, and in pay mode
 * with a network it hands the callback to InitFlagQuery. release loads pay channels, scans
 * installed packages in the background and starts the anti-addiction services. The floating
 * window, user center and lottery calls are gated on recommendData, which is set from outside,
 * while sendHeartbeat and scheduleHeartbeat re-post each other on the main looper.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatformSettings.SdkMode;
import com.bridetra.platform.single.bdpass.BdPassConfig;
import com.bridetra.platform.single.channel.OrderDao;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.InitCallback;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.draw.LotteryManager;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKCpWoStoreData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.HeartbeatResult;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.order.query.OrderResultQueryTask;
import com.bridetra.platform.single.pojos.AntiAddictionManager;
import com.bridetra.platform.single.pojos.CrossRecommendHelper;
import com.bridetra.platform.single.pojos.InitFlagQuery;
import com.bridetra.platform.single.pojos.OrderQueryManager;
import com.bridetra.platform.single.pojos.PayChannelConfigLoader;
import com.bridetra.platform.single.pojos.SmsPayChannelQuery;
import com.bridetra.platform.single.core2.ActivityBootstrap;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.listener.AddictionReporter;
import com.bridetra.platform.single.service.PreventAddicteController;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ChannelReader;
import com.bridetra.platform.single.util.ClickGuard;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.CurrentViewRegistry;
import com.bridetra.platform.single.util.EventTracker;
import com.bridetra.platform.single.util.InitTimer;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SdkManager2 implements SdkDelegate {

    /**
     * Set by init and passed on to InitTimer and CrossRecommendHelper so their views follow the
     * host's orientation.
     */
    private boolean isLandscape = false;
    /**
     * Written from the background thread of scanInstalledApps; null before the scan finishes or
     * when the package query fails.
     */
    public JSONArray apkList;
    /**
     * Several entry points overwrite this field: suspend, pay, payWithExtra and setAppContext
     * store the application context, but init stores the Activity itself.
     */
    private Context appContext;
    private Context payContext;
    /**
     * Reset by every init and set by the first showFloatWindow call that finds no recommendData,
     * so InitTimer starts at most once per init.
     */
    private boolean initRequested;
    private boolean phoneNumberFound = false;
    private DKCrossRecommendData recommendData;
    private Activity currentActivity;
    private SdkMode sdkMode;
    private Logger logger = Logger.getLogger(SdkManager2.class.getSimpleName());
    private Context hostContext;
    /**
     * Created lazily by getInstance; the constructor is private so this is the only instance.
     */
    private static SdkManager2 instance = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Default wait of 60000 ms between heartbeats; each successful heartbeat response replaces it
     * with the server's interval.
     */
    private long heartbeatIntervalMs = 60 * 1000;
    /**
     * Starts at 0, so the first computeHeartbeatDelay sees an elapsed time far above the interval
     * and returns 0.
     */
    private long lastHeartbeatTime;

    /**
     * Synchronized so two threads calling this for the first time cannot each create an instance.
     */
    public static synchronized SdkManager2 getInstance() {
        if (instance == null) {
            instance = new SdkManager2();
        }
        return instance;
    }

    private SdkManager2() {
    }

    /**
     * Returns true only when all four metadata keys exist, the app ID passes
     * AppInfoUtil.isValidAppId and is 4 to 9 characters long, and dksdk_ver equals "323". Any
     * other outcome logs or shows a toast and returns false without touching the static settings.
     */
    @Override
    public boolean suspend(Activity activity) {
        appContext = activity.getApplicationContext();

        String appId;
        String appKey;
        String channelId;
        String ver;
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            // A missing metaData bundle or missing key makes toString throw; the catch below turns
            // that into a false return.
            appId = appInfo.metaData.get("dksdk_appid").toString();
            appKey = appInfo.metaData.get("dksdk_appkey").toString();
            channelId = appInfo.metaData.get("dksdk_channel").toString();
            ver = appInfo.metaData.get("dksdk_ver").toString();
        } catch (Exception e) {
            Log.e("BDGame", "e = " + e);
            e.printStackTrace();
            return false;
        }

        if (appId != null && appKey != null && channelId != null) {
            // Worked example: an appId of "1234" meets the length rule if isValidAppId accepts it,
            // while "123" (length 3) or "1234567890" (length 10) fails and shows a toast.
            if (!(AppInfoUtil.isValidAppId(appId) && appId != null
                    && appId.length() >= 4 && appId.length() <= 9)) {
                logger.debug("appId：" + appId);
                Toast.makeText(appContext, "appId为空或者不符合规则，请检查！", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            logger.debug("appId：" + appId);
            if (!TextUtils.isEmpty(ver) && ver.equals("323")) {
                //调用vasdolly渠道sdk
                String vasChannelId = ChannelReader.getChannel(getAppContext());
                Log.e("xxxx", "get vasdolly channelId=" + vasChannelId);
                // A blank or whitespace-only channel from ChannelReader is ignored, so the
                // manifest's dksdk_channel stays in use.
                if (vasChannelId != null && !TextUtils.isEmpty(vasChannelId.trim())) {
                    channelId = vasChannelId;
                }
                // Settings are saved before EventTracker is initialised, so the tracker gets the
                // final channel ID, including one taken from ChannelReader.
                saveAppSettings(appContext, appId, appKey, channelId);
                EventTracker.getInstance(appContext).init(channelId, "YOUR_APP_KEY", "3.2.3");
                return true;
            }
            Toast.makeText(appContext, "请设置dksdk_ver为正确的版本号", Toast.LENGTH_SHORT).show();
            return false;
        }
        Log.e("BDGame", "DKPlatform Settings error, please check your settings!");
        return false;
    }

    /**
     * In SDK_PAY mode with a network, the callback goes to InitFlagQuery and is answered there. In
     * every other branch callback.onSuccess runs synchronously before this method returns.
     */
    @Override
    public void init(final Activity activity, boolean isLandscape, SdkMode sdkMode,
                            final InitCallback callback) {
        this.hostContext = activity;
        this.isLandscape = isLandscape;
        this.initRequested = false;
        this.appContext = activity;
        if (isLandscape) {
            // SCREEN_ORIENT uses 0 for landscape and 1 for portrait.
            DKSingleSDKSettings.SCREEN_ORIENT = 0;
        } else {
            DKSingleSDKSettings.SCREEN_ORIENT = 1;
        }
        this.sdkMode = sdkMode;
        // ActivityBootstrap and StatisticsReporter are started before the mode check, so they run
        // in every SdkMode.
        ActivityBootstrap.prepare(activity);
        StatisticsReporter.getInstance().start(appContext);
        if (SdkMode.SDK_PAY == this.sdkMode) { // Only for this mode, we need more inits
            logger.debug("DKPlatform preinitMethod : SdkMode.SDK_PAY");
            final String operator = PhoneUtil.getOperatorCode(appContext);
            if (NetworkState.isNetworkAvailable()) {
                logger.debug("DKPlatform preinitMethod : isNetConnect");
                final String[] numberAndOperator = getPhoneAndOperator();
                // An unknown operator defaults to "cm", so the pay-mode path always reaches
                // startPayInit when the network is available.
                if ("".equals(numberAndOperator[1])) {
                    numberAndOperator[1] = "cm";
                }
                if (!"".equals(numberAndOperator[1])) {
                    logger.debug("DKPlatform preinitMethod : initFlag");
                    startPayInit(numberAndOperator, callback);
                } else {
                    callback.onSuccess();
                }
            } else {
                "cm".equals(operator);
                callback.onSuccess();
            }
        } else {
            callback.onSuccess();
        }

        logger.debug("DKPlatform preinitMethod : success");
    }

    /**
     * Each call posts one delayed runnable on the main looper. Because sendHeartbeat calls back
     * here on every path, heartbeats continue while the process lives.
     */
    private void scheduleHeartbeat() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        }, computeHeartbeatDelay());
    }

    /**
     * The timestamp is taken before the foreground check. A skipped background tick therefore also
     * pushes the next attempt a full interval away.
     */
    private void sendHeartbeat() {
        lastHeartbeatTime = System.currentTimeMillis();
        if (!ForegroundChecker.isInForeground()) {
            Log.i("HEARTBEAT", "app is in background");
            scheduleHeartbeat();
            return;
        }
        Log.d("HEARTBEAT", "heartbeatRequest");
        String data =  null;
        try {
            // If building the payload throws, data stays null and the request is still sent with a
            // null body.
            data = RequestBuilder.getInstance().buildHeartbeatData().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.debug("data = "+data);
        // Request tag 602 identifies the heartbeat to the shared requester and its listener.
        NetManagerHolder.getRequester().sendRequest("http://gamesdk.m.example/standalone/heartbeat", 602, data, new INetListener() {
            @Override
            public void onNetResponse(int requestTag, BaseResponse responseData, int requestId) {
                Log.d("HEARTBEAT", "responseData: " + responseData);
                HeartbeatResult result = (HeartbeatResult)responseData;
                // The interval from the server replaces the 60 s default for every later wait. The
                // cast assumes the requester returns a HeartbeatResult for request tag 602.
                heartbeatIntervalMs = result.getIntervalMs();
                scheduleHeartbeat();
            }

            @Override
            public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorMsg) {
                Log.d("HEARTBEAT", "errorCode: " + errorCode + " msg: " + errorMsg, new Throwable());
                scheduleHeartbeat();
            }

            @Override
            public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {

            }

            @Override
            public void onDownLoadStatus(DownLoadStatus status, int requestId) {

            }
        });
    }

    // Time left until the next heartbeat is due, or 0 if it is already overdue
    private long computeHeartbeatDelay() {
        // Worked example: with a 60000 ms interval, a last beat 45000 ms ago gives 15000, and one
        // 70000 ms ago gives 0.
        long delay = System.currentTimeMillis() - lastHeartbeatTime;
        return delay >= heartbeatIntervalMs ? 0 : heartbeatIntervalMs - delay;
    }

    /**
     * Needs suspend and init first, because it reads appContext, sdkMode and hostContext. The pay
     * module, package scan and addiction reporter start before the hostContext check, so they run
     * even when that check logs and returns early.
     */
    @Override
    public void release() {
        initPayModule(appContext);
        scanInstalledApps(appContext);
        AddictionReporter.getInstance().start(AntiAddictionManager.getInstance());
        try {
            if (hostContext instanceof Activity) {
                boolean pushEnabled = Constants.pushEnabled;
            } else {
                Log.e("BDGame", "DKPlatform onCreate : param cannot be activity");
                return;
            }
        } catch (Exception e) {
            Log.e("BDGame", "PushManager.startWork  error");
        }

        PhoneUtil.getNetworkType(appContext);
        logger.debug("DKPlatform init : success");
    }

    /**
     * phoneAndOperator[0] is the phone number and phoneAndOperator[1] is the operator. The
     * InitFlagQuery singleton receives the callback and reports the result.
     */
    private void startPayInit(String[] phoneAndOperator, InitCallback callback) {
        // run2 receives hostContext, which init sets just before calling this method.
        InitFlagQuery initflag = InitFlagQuery.getInstance();
        initflag.setAppInfo(phoneAndOperator[0], phoneAndOperator[1]);
        initflag.setCallback(callback);
        initflag.run2(hostContext);
    }

    private void initCpWoStore(DKCpWoStoreData data) {
        logger.debug("initCpWoSrore ");
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Loads the pay channel config and then queries the SMS pay channel, and only in SDK_PAY mode;
     * the work is done with appContext and hostContext.
     */
    private void initPayModule(Context context) {

        if (SdkMode.SDK_PAY == sdkMode) { // Only for this mode, we need more inits
            PayChannelConfigLoader.getInstance().run2(appContext);
            queryMobilePayChannel();
        }
    }

    /**
     * Writes process-wide static settings that later requests read, and sets PHONE_UA to the
     * device model.
     */
    private void saveAppSettings(Context context, String appID, String appKey, String channelID) {
        DKSingleSDKSettings.SDK_APPID = appID;
        DKSingleSDKSettings.SDK_APPKEY = appKey;
        DKSingleSDKSettings.SDK_CHANNELID = channelID;
        DKSingleSDKSettings.SDK_PKGNAME = context.getPackageName();
        // Each call appends the app ID again. Example: with app ID 1234, a base URL B becomes B +
        // "1234/" after one call and B + "1234/1234/" after a second.
        AppInfoUtil.apiBaseUrl = AppInfoUtil.apiBaseUrl + DKSingleSDKSettings.SDK_APPID + "/";
        AppInfoUtil.payBaseUrl = AppInfoUtil.payBaseUrl + DKSingleSDKSettings.SDK_APPID + "/";
        AppInfoUtil.statBaseUrl = AppInfoUtil.statBaseUrl + DKSingleSDKSettings.SDK_APPID + "/";
        AppInfoUtil.imageBaseUrl = AppInfoUtil.imageBaseUrl + DKSingleSDKSettings.SDK_APPID + "/";
        DKSingleSDKSettings.PHONE_UA =  Build.MODEL;

        logger.debug("bridetra appId = " + appID
                + " ,appKey = ***"
                + " channelid = " + DKSingleSDKSettings.SDK_CHANNELID
                + " ver = 3.2.3_20210923");

        logger.debug("initBasicData appId = " + appID
                + " ,appKey = ***"
                + " channelid = " + DKSingleSDKSettings.SDK_CHANNELID
                + " ver = 3.2.3_20210923");
    }

    /**
     * The package list is built off the main thread. onPostExecute then starts
     * AntiAddictionManager and PreventAddicteController on the main thread, whether or not the
     * scan succeeded.
     */
    private void scanInstalledApps(final Context context) {
        AsyncTask<Void, Void, JSONArray> task = new AsyncTask<Void, Void, JSONArray>() {

            @Override
            protected JSONArray doInBackground(Void... params) {
                // Cleared first so a failed scan leaves null instead of a list from an earlier
                // run.
                getInstance().apkList = null;
                List<String> allapk = getNonSystemPackages(context);
                if (allapk != null) {
                    getInstance().apkList = new JSONArray(allapk);
                }
                Logger.i("AllApk:"+getInstance().apkList);
                return getInstance().apkList;
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                AntiAddictionManager.getInstance().run2(context);
                Log.e("防沉迷","开启服务了");
                PreventAddicteController.getInstance().start(appContext);
            }

        };
        task.execute();
    }

    /**
     * Returns the package names of apps without FLAG_SYSTEM; any exception yields null rather than
     * an empty list. Locking on the context object makes concurrent scans with the same context
     * run one at a time.
     */
    private List<String> getNonSystemPackages(Context context) {
        List<String> packages = null;
        synchronized (context) {
            try {
                List<PackageInfo> pkgInfoList = context.getPackageManager()
                        .getInstalledPackages(PackageManager.GET_PERMISSIONS);
                packages = new ArrayList<String>();
                for (PackageInfo pkgInfo : pkgInfoList) {
                    if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        continue;
                    packages.add(pkgInfo.packageName);
                }
            } catch (Exception e) {
                packages = null;
            }
            return packages;
        }
    }

    /**
     * When the callback, context or props are null it only logs and returns, and the callback is
     * never invoked. When checkUserData accepts a non-empty userData, the callback gets recharge
     * result 3015 and no activity starts. Otherwise the pay view is opened through SdkManager's
     * controller.
     */
    @Override
    public void pay(Context context, GamePropsInfo info, DKCMMdoData mdoData,
                          DKCMYBKData ybkData, IDKSDKCallBack callback) {

        if (callback == null) {
            Log.e("BDGame", "Payment callback can not be null");
            return;
        }

        if (context == null) {
            Log.e("BDGame", "paramContext can not be null");
            return;
        }

        if (info == null) {
            Log.e("BDGame", "dkPlatformGameProps can not be null");
            return;
        }

        appContext = context.getApplicationContext();
        String userData = info.getUserdata();

        if (userData != null && !"".equals(userData) && StringUtils.checkUserData(userData)) {
            callback.onResponse(RequestBuilder.getInstance().buildRechargeResult(3015, null));
            return;
        }

        Intent intent = new Intent(appContext, DKContainerActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing DKContainerActivity to the top instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cp_to_bridetra_data", info);
        intent.putExtra("sdk_view_id", ViewType.VT_PayMainBaseView.getValue());

        // MDO and YBK data are attached only when PHONE_MNC is "cm"; for any other operator they
        // are dropped without notice.
        if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
            if (null != mdoData)
                intent.putExtra("cm_mdo_data", mdoData);
            if (null != ybkData)
                intent.putExtra("cm_ybk_data", ybkData);
        }

        SdkManager.getInstance().getController().launch(context, intent, callback);
        Log.i("BDGame", "DKPlatform invokePayCenterActivity : success");
    }

    /**
     * Returns a two-element array: index 0 is the phone number (an empty string, never null, when
     * unknown) and index 1 is the operator code from PhoneUtil. It also updates phoneNumberFound.
     */
    private String[] getPhoneAndOperator() {
        String phoneNumber =  PhoneUtil.getPhoneNumber(appContext);
        if (phoneNumber == null || "".equals(phoneNumber)) {
            this.setPhoneNumberFound(false);
            Log.i("BDGame", "The telephone number cannot be found.");
            phoneNumber = "";
        } else {
            this.setPhoneNumberFound(true);
            Log.i("BDGame", "The telephone number can be found.");
        }
        String operator =  PhoneUtil.getOperatorCode(appContext);
        return new String[] { phoneNumber, operator };
    }

    public boolean isPhoneNumberFound() {
        return this.phoneNumberFound;
    }

    public void setPhoneNumberFound(boolean phoneNumberFound) {
        this.phoneNumberFound = phoneNumberFound;
    }

    /**
     * Unlike init, this does not replace an empty operator with "cm", so an unknown operator or no
     * network skips the SMS channel query.
     */
    private void queryMobilePayChannel() {
        String[] numberAndOperator = getPhoneAndOperator();
        String number = numberAndOperator[0];
        String operator = numberAndOperator[1];
        Log.i("BDGame", "queryMobilePayChannel operator = " + operator);

        if (NetworkState.isNetworkAvailable()) {

            if (!"".equals(operator)) {
                SmsPayChannelQuery smsPayChannelQuery = SmsPayChannelQuery
                        .getInstance();
                smsPayChannelQuery.setAppInfo(number, operator);
                smsPayChannelQuery.run2(hostContext);
            }
        }
    }

    /**
     * Logs when the field is unset but still returns null in that case.
     */
    public Context getAppContext() {
        if (this.appContext == null)
            Log.e("Error", "getApplicationContext");
        return this.appContext;
    }

    /**
     * Always stores the application context, unlike init, which stores the Activity.
     */
    public void setAppContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * recommendData may still be null here; the dialog receives whatever has been set so far.
     */
    @Override
    public void login(Activity activity, IDKSDKCallBack callback) {
        if (activity == null || !(activity instanceof Activity)) {
            Log.e("Error", "Exit : param is invalid!");
            return;
        }
        CurrentViewRegistry.createDialog(activity, recommendData, callback).show();
    }

    /**
     * Invalid arguments are reported through the callback when one exists. With recommendData set,
     * the suspension view and the reserved page are decided independently. Without it, only the
     * first call since init starts InitTimer.
     */
    @Override
    public void showFloatWindow(Activity activity, IDKSDKCallBack callback) {
        logger.debug("bdgameInit");
        if (activity == null || !(activity instanceof Activity) || callback == null) {
            Log.e("Error", "Init : param is invalid!!!");
            if (callback != null) {
                callback.onResponse("Init : param is invalid!!!");
            }
            return;
        }
        if (recommendData != null) {
            // The suspension shows when the common games list is non-empty, or isLoggedIn is true,
            // or the show type is 2 with a non-empty page URL.
            if ((recommendData.getCommonGamesList() != null && recommendData.getCommonGamesList().size() > 0) || getInstance().isLoggedIn()
                    || (recommendData.getSuspendShowType() == 2 && recommendData.getSu_three_pageurl() != null && !recommendData.getSu_three_pageurl().equals(""))) {
                SuspendManager.getInstance().showSuspension(activity, recommendData);
            }

            if (!TextUtils.isEmpty(recommendData.getReservedUrl())) {
                SuspendManager.getInstance().showReservedPage(activity, recommendData.getReservedUrl());
            }
        } else if (!initRequested) {
            initRequested = true;
            InitTimer.getInstance().start(activity, callback, isLandscape);
        }
    }

    /**
     * Rapid repeat taps are dropped by ClickGuard before any argument check. The call fails
     * through the callback until recommendData has been set.
     */
    @Override
    public void openUserCenter(Activity activity, IDKSDKCallBack exitCallBack) {
        if (ClickGuard.isFastClick()) return;
        if (activity == null || exitCallBack == null || recommendData == null) {
            Log.e("Error", "Pause : param is invalid!!!");
            if (exitCallBack != null) {
                exitCallBack.onResponse("Pause : param is invalid!!!");
            }
            return;
        }
        CrossRecommendHelper.getInstance(null, null, isLandscape).onPauseAds(activity, recommendData, exitCallBack, isLandscape);
    }

    public DKCrossRecommendData getRecommendData() {
        return this.recommendData;
    }

    public void setRecommendData(DKCrossRecommendData recommendData) {
        this.recommendData = recommendData;
    }

    @Override
    public void sendRequest(Context context, String orderId, int channelId, IDKSDKCallBack callback) {
        if (orderId == null || "".equals(orderId)) {
            Log.e("Error", "invalid orderId");
            return;
        }
        if (callback == null) {
            Log.e("Error", "invalid interface to query order status");
            return;
        }
        OrderQueryManager orderQueryManger = OrderQueryManager.getInstance();
        orderQueryManger.setOrderParams(orderId, channelId, callback);
        orderQueryManger.run2(context.getApplicationContext());
    }

    @Override
    public void loginWithContext(Context context, IDKSDKCallBack callback) {
        ArrayList<Order> orders = OrderDao.getInstance(context).getPendingOrders();
        OrderResultQueryTask orderResultQueryTask = new OrderResultQueryTask();
        orderResultQueryTask.setCallBack(callback);
        orderResultQueryTask.execute(orders, context.getApplicationContext());
    }

    /**
     * Returns false before init sets hostContext, when offline, or until recommendData is set;
     * after that, any non-zero lottery flag gives true.
     */
    @Override
    public boolean isLoggedIn() {
        if (hostContext == null) return false;
        if (!NetworkState.isNetworkAvailable()) {
            return false;
        }
        if (recommendData != null) {
            return recommendData.getFlagLotteryDraw() != 0;
        }
        return false;
    }

    /**
     * Starts the lottery only when the network is up and the lottery flag is exactly 1. Example: a
     * flag of 2 makes isLoggedIn true, yet here it shows the ended toast. A null recommendData
     * shows the loading toast and starts nothing.
     */
    @Override
    public void registerCallback(IDKSDKCallBack callback) {
        if (hostContext == null) return;

        if (!NetworkState.isNetworkAvailable()) {
            ToastUtil.show(hostContext, "无网络,请检查网络后重试");
            return;
        }

        if (recommendData == null) {
            ToastUtil.show(hostContext, "数据加载中,请稍后再试");
        } else {
            if (recommendData.getFlagLotteryDraw() != 1) {
                ToastUtil.show(hostContext, "抽奖活动已结束");
                return;
            }
        }
        if (recommendData != null && recommendData.getFlagLotteryDraw() == 1) {
            LotteryManager.getInstance().startDraw(hostContext, callback);
        }
    }

    @Override
    public void attachContext(Context context) {
        StatisticsReporter.getInstance().attach(context);
    }

    @Override
    public void detachContext(Context context) {
        StatisticsReporter.getInstance().detach(context);
    }

    public Context getInitContext() {
        return appContext;
    }

    @Override
    public void attachApplication(Application app) {
        AppInfoUtil.externalFilesDir = app.getExternalFilesDir(null);
        BdPassConfig.getInstance().init(app);
    }

    @Override
    public void checkUpdate(Context context, IDKSDKCallBack callBack) {
        BdPassConfig.getInstance().checkUpdate(context, callBack);
    }

    @Override
    public void showExitDialog(Context context, IDKSDKCallBack callback) {
        BdPassConfig.getInstance().showExitDialog(context, callback);
    }

    @Override
    public void queryOrders(Context context, IDKSDKCallBack callback) {
        BdPassConfig.getInstance().queryOrders(context, callback);
    }

    @Override
    public void queryBalance(Context context, IDKSDKCallBack callback) {
        BdPassConfig.getInstance().queryBalance(context, callback);
        EventTracker.getInstance(context).track("login_reset_password");
    }

    /**
     * Same checks and flow as pay, plus a PAYMETHOD extra; it also keeps the caller's original
     * context in payContext.
     */
    @Override
    public void payWithExtra(Context context, GamePropsInfo gamePropsInfo, DKCMMdoData mdoData,
                          DKCMYBKData ybkData, IDKSDKCallBack callback, String payMethod) {

        if (callback == null) {
            Log.e("BDGame", "Payment callback can not be null");
            return;
        }

        if (context == null) {
            Log.e("BDGame", "paramContext can not be null");
            return;
        }

        if (gamePropsInfo == null) {
            Log.e("BDGame", "dkPlatformGameProps can not be null");
            return;
        }

        // payContext keeps the context as passed, which may be an Activity, while appContext gets
        // its application context.
        this.payContext = context;
        appContext = context.getApplicationContext();
        String userData = gamePropsInfo.getUserdata();

        if (userData != null && !"".equals(userData) && StringUtils.checkUserData(userData)) {
            callback.onResponse(RequestBuilder.getInstance().buildRechargeResult(3015, null));
            return;
        }

        Intent intent = new Intent(appContext, DKContainerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cp_to_bridetra_data", gamePropsInfo);
        intent.putExtra("PAYMETHOD",payMethod);
        intent.putExtra("sdk_view_id", ViewType.VT_PayMainBaseView.getValue());

        if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
            if (null != mdoData)
                intent.putExtra("cm_mdo_data", mdoData);
            if (null != ybkData)
                intent.putExtra("cm_ybk_data", ybkData);
        }

        SdkManager.getInstance().getController().launch(context, intent, callback);
        Log.i("BDGame", "DKPlatform invokePayCenterActivity : success");
    }

    @Override
    public void queryOrderState(Context context, IDKSDKCallBack callback) {
        CurrentViewRegistry.createDialog(context,callback).show();
    }
}
