/*
 * Singleton facade that runs SDK startup and otherwise forwards calls to a SdkDelegate from
 * SdkManager2. init first checks connectivity and a stored auth state, and when it is offline with
 * no stored state it opens NetworkErrorActivity and reports code 1001. Otherwise initInternal asks
 * the delegate to approve the app, may show a logo dialog from cached LogoInfo, starts the
 * delegate's init and schedules a timer message on logoHandler. When that message runs, by timeout
 * or after a skip click, it releases the delegate, closes the logo and sends code 5001 to the init
 * callback. Both Handlers use the Looper of the thread that creates the instance, so the first
 * getInstance call must run on a Looper thread.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.InitCallback;
import com.bridetra.platform.single.control.ContainerController;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.download.DownloadDirs;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.pojos.CrossRecommendHelper;
import com.bridetra.platform.single.service.ActivityLifecycleTracker;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.SharedUtil;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.EventTracker;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.net.NetworkState;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.view.DKLogoView;
import com.bridetra.platform.single.view.NetworkErrorActivity;

public class SdkManager {
    private static final int MSG_INIT_TASK = 100;
    private static Logger log = Logger.getLogger(SdkManager.class.getSimpleName());
    private static SdkManager instance;
    Activity initActivity;
    DKPlatformSettings.SdkMode sdkMode;
    IDKSDKCallBack initCallback;
    private Dialog logoDialog;
    private DKLogoView logoView;
    private long startTime;
    private LogoInfo logoInfo;
    private long defaultLogoDuration = 1500; //1.5秒
    /**
     * Delay in ms before the logo timer fires; initInternal replaces it with the cached LogoInfo
     * time.
     */
    private long logoDuration = 3000; //3.0秒
    /**
     * With the default type 1 no logo dialog is shown; a logo needs a type other than 1 together
     * with status 0.
     */
    private int logoType = 1;
    private int logoStatus = 1;
    private boolean initialized = false;
    /**
     * Set only by init and null until then, so showNetworkErrorActivity does nothing before init.
     */
    private Activity currentActivity = null;
    //SDK延迟初始化事件
    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This message is posted last in initInternal, so the download-dir reload and
            // cross-recommend setup run after initInternal returns. isLandscape is read from the
            // field when the message is handled.
            if (msg.what == MSG_INIT_TASK) {
                Activity activity = (Activity) msg.obj;
                DownloadDirs.getInstance(activity).reload();
                CrossRecommendHelper.getInstance(null, null, isLandscape).initGamePlus(activity.getApplication());
            }
        }
    };
    private boolean isLandscape;
    /**
     * Keeps showNetworkErrorActivity from starting a second error screen; only
     * dismissNetworkErrorActivity clears it.
     */
    private volatile boolean networkErrorShowing = false;
    /**
     * Set when the timer message is handled, so a later dismissLogo does not queue another timer
     * message.
     */
    boolean logoFinished = false;
    RelativeLayout logoLayout = null;
    TextView logoLoadingText = null;
    /**
     * All forwarding methods below go to this instance.
     */
    private SdkDelegate delegate = SdkManager2.getInstance();
    private ContainerController controller = new ContainerController();
    private static final int MSG_LOGO_TIMER = 1100;
    private Handler logoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_LOGO_TIMER) {
                try {
                    // Set before dismissLogo so that its call here only closes the dialog and does
                    // not queue another MSG_LOGO_TIMER.
                    logoFinished = true;
                    delegate.release();
                    dismissLogo();

                    log.debug("finishLoadLogo  LOGO_TIMER run time = " + System.currentTimeMillis());
                    ((IDKSDKCallBack) msg.obj).onResponse(RequestBuilder.getInstance().build(5001, "", "", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private SdkManager() {

    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * object.
     */
    public static synchronized SdkManager getInstance() {
        if (SdkManager.instance == null) {
            SdkManager.instance = new SdkManager();
        }
        return SdkManager.instance;
    }

    public void init(final Activity activity, boolean isLandscape,
                     DKPlatformSettings.SdkMode sdkMode, IDKSDKCallBack listener) {
        this.currentActivity = activity;
        initCallback = listener;
        this.isLandscape = isLandscape;
        log.debug("initSDK  time = " + System.currentTimeMillis());
        // The && short-circuits, so checkFcmAuthState, which may open the error screen, runs only
        // when the network is down. With no connection but a stored state, init goes on normally.
        if(!NetworkState.isNetworkAvailable(activity) && checkFcmAuthState()) {
            SdkManager2.getInstance().setAppContext(activity.getApplicationContext());
            // On the offline path the app context is still set, but no lifecycle tracker is
            // registered and initInternal is not called.
            initCallback.onResponse(RequestBuilder.getInstance().build(1001, "", "", ""));
            return;
        } else {
			/* 注册Activity生命周期监听器 */
            SdkManager2.getInstance().setAppContext(activity.getApplicationContext());
            Context context = activity
                    .getApplicationContext();
            // getApplicationContext normally returns the Application, whose
            // registerActivityLifecycleCallbacks attaches the tracker to later Activity events.
            if (context != null && context instanceof Application) {
                ActivityLifecycleTracker ctrl = new ActivityLifecycleTracker();
                ((Application) context)
                        .registerActivityLifecycleCallbacks(ctrl);
            }
            boolean permission = SharedUtil.getInstance(activity).getBoolean(
                    "already_apply_permiss");
            initInternal(activity, isLandscape, sdkMode, listener);
        }
    }

    /**
     * Reads the stored fcmauthstate. A missing key yields -1, which opens the error screen and
     * returns true; any other stored value returns false and shows nothing.
     */
    public synchronized boolean checkFcmAuthState() {
        int fcmState = SharedUtil.getInstance(currentActivity).getInt("fcmauthstate", -1);
        Log.e("fcmcheck",""+fcmState);
        if(fcmState == -1) {
            showNetworkErrorActivity();
            return true;
        }
        return false;
    }

    public void showNetworkErrorActivity() {
        if(networkErrorShowing) {
            return;
        }
        // instanceof is false for null, so nothing starts before init sets currentActivity. The
        // flag is set before startActivity to block a repeat launch.
        if(currentActivity instanceof Activity) {
            networkErrorShowing = true;
            Intent intent = new Intent(currentActivity, NetworkErrorActivity.class);
            currentActivity.startActivity(intent);
        }
    }

    public void dismissNetworkErrorActivity() {
        // Relies on the static NetworkErrorActivity.sInstance; if that activity is already
        // finishing, the flag stays set.
        if(currentActivity == null || !(currentActivity instanceof Activity) || NetworkErrorActivity.sInstance == null) {
            return;
        }
        if(!NetworkErrorActivity.sInstance.isFinishing()) {
            NetworkErrorActivity.sInstance.finish();
            networkErrorShowing = false;
        }
    }

    /**
     * Uses SuspendManager directly, unlike the delegate.suspend approval check in initInternal.
     */
    public void suspend(Activity activity) {
        SuspendManager.getInstance().showSuspension(activity);
    }

    public void pay(Activity activity, GamePropsInfo props, DKCMMdoData mdoData,
                    DKCMYBKData ybkData, final IDKSDKCallBack listener) {
        // Payment state and results stay in the delegate; this class only passes the listener
        // along.
        delegate.pay(activity, props, mdoData, ybkData, listener);
    }

    public void payWithExtra(Activity activity, GamePropsInfo props, DKCMMdoData mdoData,
                             DKCMYBKData ybkData, final IDKSDKCallBack listener, String extraInfo) {
        delegate.payWithExtra(activity, props, mdoData, ybkData, listener, extraInfo);
    }

    public void registerCallback(final IDKSDKCallBack listener) {
        delegate.registerCallback(listener);
    }

    public boolean isLoggedIn() {
        return delegate.isLoggedIn();
    }

    public void login(Activity activity, final IDKSDKCallBack listener) {
        delegate.login(activity, listener);
    }

    public void openUserCenter(Activity activity, final IDKSDKCallBack listener) {
        delegate.openUserCenter(activity, listener);
    }

    public void showFloatWindow(Activity activity, final IDKSDKCallBack listener) {
        delegate.showFloatWindow(activity, listener);
    }

    public void sendRequest(Context activity, String orderId,
                            int channelId, final IDKSDKCallBack callback) {
        delegate.sendRequest(activity, orderId, channelId, callback);
    }

    public void loginWithContext(Context activity, final IDKSDKCallBack listener) {
        delegate.loginWithContext(activity, listener);
    }

    /**
     * Same controller that initInternal hands the activity to through initSdk.
     */
    public ContainerController getController() {
        return controller;
    }

    private void initInternal(final Activity activity, boolean isLandscape,
                              DKPlatformSettings.SdkMode sdkMode, IDKSDKCallBack listener) {
        this.initActivity = activity;
        this.sdkMode = sdkMode;
        this.initCallback = listener;

        //检查未通过则退出应用
        boolean suspended = delegate.suspend(activity);
        // On refusal the activity finishes and the process is killed after 2000 ms. The init
        // callback is never called, and neither the logo nor the delegate init runs.
        if (!suspended) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                    //结束掉当前进程
                    Process.killProcess(Process.myPid());
                }
            }, 2 * 1000);
            return;
        }

        // When no LogoInfo is cached, the defaults of 3000 ms, type 1 and status 1 remain, so no
        // logo is shown.
        logoInfo = (LogoInfo) AppInfoUtil.readObject(AppInfoUtil.LOGO_DIR, AppInfoUtil.LOGO_FILE);
        if (logoInfo != null) {
            String logo_time = logoInfo.getTime();
            if (logo_time != null && !logo_time.equals("")) {
                // The time is given in seconds, e.g. "1.5" gives 1500 ms.
                logoDuration = Math.round((Double.parseDouble(logo_time) * 1000));
            }
            logoType = logoInfo.getType();
            logoStatus = logoInfo.getStatus();
            log.debug("logo_time:" + logo_time + "   logo_type:" + logoType);
        }
        //logo广告
        if (activity != null && logoType != 1 && logoStatus == 0) {//0为开
            logoView = new DKLogoView(activity);
            // The content view supplies logo_layout and logo_loading, which are looked up by
            // resource name.
            logoDialog = new Dialog(activity, ResourceHelper.getStyle(activity, "DK.Theme.NoBackGround"));
            logoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            logoDialog.setContentView(logoView);
            logoLayout = (RelativeLayout) logoDialog.findViewById(ResourceHelper.getId(activity, "logo_layout"));
            logoLoadingText = (TextView) logoDialog.findViewById(ResourceHelper.getId(activity, "logo_loading"));
            // The skip area stays hidden until delegate init completes (see onSuccess below).
            logoLayout.setVisibility(View.INVISIBLE);
            // On a skip click, dismissLogo cancels the pending timer message and posts an
            // immediate one, so the init callback gets 5001 at once.
            logoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (logoDialog.isShowing()) {
                        log.debug("skipLayout点击了");
                        dismissLogo();
                    }
                }
            });
            logoDialog.show();
        }

        // startTime is taken before the controller and delegate init, so time spent inside those
        // calls counts against logoDuration.
        startTime = System.currentTimeMillis();
        controller.initSdk(activity);
        // onSuccess null-checks the logo views because they exist only when the logo dialog was
        // built.
        delegate.init(activity, isLandscape, sdkMode, new InitCallback() {
            @Override
            public void onSuccess() {
                log.debug("onComplete");
                DKSingleSDKSettings.CROSSRECOMMEND_INIT_FINSIH = true;
                if (logoLoadingText != null) {
                    logoLoadingText.setVisibility(View.GONE);
                }
                if (logoLayout != null) {
                    logoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        EventTracker.getInstance(activity).track("init");
        scheduleLogoFinish(startTime, listener);
        initHandler.sendMessage(initHandler.obtainMessage(MSG_INIT_TASK, activity));
    }

    /**
     * Closes the dialog if it is showing and drops every pending logoHandler message. If the timer
     * has not run yet, it posts MSG_LOGO_TIMER with initCallback at once, so 5001 still arrives
     * through the handler. It does nothing when no logo dialog exists.
     */
    private void dismissLogo() {
        if (logoDialog != null) {
            log.info("DKPlatformInternal disMisDialog" + logoDialog.isShowing());
            if (logoDialog.isShowing()) {
                //关闭Logo界面
                logoDialog.dismiss();
                logoHandler.removeCallbacksAndMessages(null);
                if (!logoFinished) {
					/* 通知logo callback */
                    Message mes = new Message();
                    mes.obj = initCallback;
                    mes.what = MSG_LOGO_TIMER;
                    logoHandler.sendMessage(mes);
                }
            }
        }
    }

    private void scheduleLogoFinish(long startTime, IDKSDKCallBack callback) {
        log.debug("logo_time:" + logoDuration);
        //判断何时关闭logo
        long time = System.currentTimeMillis() - startTime;
        // Example with logoDuration 3000: after 400 ms elapsed the message is sent in 2600 ms.
        // After 3000 ms or more elapsed, or a negative value from a clock moved back, it is sent
        // in 100 ms.
        if (time < 0 || logoDuration <= time) {
            time = 100;
        } else {
            time = logoDuration - time;
        }
        log.debug("finishLoadLogo  time = " + time);
		/* 通过handler发送定时器到时间消息 */
        Message mes = new Message();
        mes.obj = callback;
        mes.what = MSG_LOGO_TIMER;
        logoHandler.sendMessageDelayed(mes, time);
        log.debug("initSDK  end time = " + System.currentTimeMillis());
    }

    /**
     * This and the remaining public methods only forward to delegate.
     */
    public void attachContext(Context context) {
        delegate.attachContext(context);
    }

    public void detachContext(Context context) {
        delegate.detachContext(context);
    }

    public void attachApplication(Application application) {
        delegate.attachApplication(application);
    }

    public void checkUpdate(Context activity, final IDKSDKCallBack callback) {
        delegate.checkUpdate(activity, callback);
    }

    public void showExitDialog(Context context, IDKSDKCallBack callBack) {
        delegate.showExitDialog(context, callBack);
    }

    public void queryOrders(Context context, IDKSDKCallBack callBack) {
        delegate.queryOrders(context, callBack);
    }

    public void queryBalance(Context context, IDKSDKCallBack callBack) {
        delegate.queryBalance(context, callBack);
    }

    public boolean getDebugMode() {
        return isLandscape;
    }

    public void queryOrderState(Context context, IDKSDKCallBack callBack) {
        delegate.queryOrderState(context, callBack);
    }
}
