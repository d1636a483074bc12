/*
 * Drives the SDK's startup network sequence and its anti-addiction prompts through a lazily
 * created singleton that acts as the listener for every request it sends. run2 stores the context,
 * sends the recommendation request (action 45) and, on its first run only, the certification-state
 * request (action 154). onNetResponse and onNetResponseErr then chain further requests by action
 * code and write each result into preferences. The recommendation outcome, success or transport
 * error, triggers the anti-addiction config request (action 159), whose reply starts
 * PreventAddicteController. onProgress opens the prevention screen, guarded by fcmDialogShown, and
 * closePrevtActivity dismisses it and can clear that guard.
 */
package com.bridetra.platform.single.pojos;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridetra.platform.single.h.UserStateStore;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKPreventAddicaResult;
import com.bridetra.platform.single.item.DKUserVerityData;
import com.bridetra.platform.single.item.DKVerifyOpenInfo;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.listener.ProgressListener;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.CrossRecommendResult;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.service.PreventAddicteController;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.ui.DKVerifyActivity;
import com.bridetra.platform.single.util.SharedUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.view.DKPrevtAdcateActivity;

import java.util.List;

/**
 * Implements three callback interfaces so that this one shared object serves as the network
 * listener, the progress listener and the context task whose run2 starts the sequence.
 */
public class AntiAddictionManager implements ProgressListener,
        INetListener, ContextTask {
    /**
     * Created on the first getInstance call and kept afterwards, so every field below is shared by
     * all callers.
     */
    private static AntiAddictionManager instance;
    /**
     * Set only by run2, and every other method reads it, so run2 must run before replies arrive or
     * before onProgress, closePrevtActivity or getTopActivityName are called.
     */
    private Context context = null;
    private Logger logger = Logger.getLogger(AntiAddictionManager.class.getSimpleName());
    /**
     * Limits the certification-state request to the first run2; later run2 calls still resend the
     * recommendation request.
     */
    private boolean hasRequestedVerify = false;
    /**
     * True while the screen opened by showFcmDialog is counted as open; volatile so reads outside
     * the synchronized showFcmDialog see the latest write.
     */
    public volatile boolean fcmDialogShown = false;

    private AntiAddictionManager() {

    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public synchronized static AntiAddictionManager getInstance() {
        if (null == instance) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    @Override
    public void run2(Context context) {
        // Stored before any request is sent, because the reply handlers write preferences and
        // start activities through this context.
        this.context = context;
        // 获取推荐游戏列表
        String parameter = RequestBuilder.getInstance().buildRecommendParams();
        RequestBuilder.getInstance().buildCommonParams();
        // 防沉迷认证
        String fcmRequestParameter = RequestBuilder.getInstance()
                .buildCertificationParams();
        // The action code 45 passed here is how onNetResponse and onNetResponseErr recognise this
        // reply.
        NetManagerHolder.getRequester().sendRequest(
                "https://gamesdk.m.platform.example/standalone/getGameRecommendV140", 45,
                parameter, this);
        if (!hasRequestedVerify) {
            NetManagerHolder.getRequester().sendRequest(
                    "https://gamesdk.m.platform.example/standalone/getCertificationState", 154,
                    fcmRequestParameter, this);
            hasRequestedVerify = true;
        }
        StatisticsReporter.getInstance().reportEvent("loginbeg");
    }

    @Override
    public void onNetResponse(int action, BaseResponse response, int requestId) {
        // A delivered recommendation reply always leads to the config request, whatever its error
        // code; onNetResponseErr does the same on failure, so action 159 is requested either way.
        if (action == 45) { // 推荐游戏列表
            String fcmRequestParameter = RequestBuilder.getInstance().buildAntiAddictionParams();
            NetManagerHolder.getRequester().sendRequest(
                    "https://gamesdk.m.platform.example/standalone/getAntiAddictionConfig",
                    159,
                    fcmRequestParameter, this);

            DKCrossRecommendData recommendData = null;
            // The cast relies on the requester returning a CrossRecommendResult for action 45.
            CrossRecommendResult recommendResult = (CrossRecommendResult) response;
            if (recommendResult.getErrorCode() == 0) {
                logger.debug("------- error code is dc ok");
                // Today's date is saved only on success; onNetResponseErr compares it with the
                // current date to decide whether the cached home list is still from today.
                PreferenceUtil.getInstance(context).putString(
                        "dk_recommendgamedata_limit",
                        AppInfoUtil.getCurrentDate());
                recommendData = recommendResult.getData();
                if (recommendData != null) {
                    // Shared through SdkManager2, which is where CrossRecommendHelper.initGame
                    // polls for this data.
                    SdkManager2.getInstance()
                            .setRecommendData(recommendData);
                    PreferenceUtil.getInstance(context).putString("userip",
                            recommendData.getUser_ip());
                    logger.debug("suspension window is show");
                } else {
                    logger.debug("-------find DKCrossRecommendData is null");
                }
            } else {
                logger.debug("----error code is not ok");
            }

            // Called on both the success and the error path of the recommendation request.
            WhiteListManager.getInstance().init(context);
        } else if (action == 301) { // logo
            LogoInfo logoInfo = (LogoInfo) response;
            // The logo is written only when nothing is stored yet or the stored id differs from
            // the new one; a stored logo whose id is null is left alone. For example, stored id
            // "a" with new id "b" saves the object and the image, while "a" with "a" saves
            // nothing.
            if (logoInfo != null) {
                // 判断id不同就更新数据
                LogoInfo logoInfoinfile = (LogoInfo) AppInfoUtil
                        .readObject(AppInfoUtil.LOGO_DIR, AppInfoUtil.LOGO_FILE);
                if (logoInfoinfile != null) {
                    String idinfile = logoInfoinfile.getId();
                    logger.debug( "saveLogo idinfile = " + idinfile);
                    if (idinfile != null) {
                        if (!idinfile.equals(logoInfo.getId())) {
                            AppInfoUtil.saveObject(
                                    AppInfoUtil.LOGO_DIR, AppInfoUtil.LOGO_FILE,
                                    logoInfo);
                            AppInfoUtil
                                    .saveImage(AppInfoUtil.LOGO_DIR,
                                            logoInfo.getUrl());
                        }
                    }
                } else {
                    AppInfoUtil.saveObject(AppInfoUtil.LOGO_DIR, AppInfoUtil.LOGO_FILE, logoInfo);
                    AppInfoUtil.saveImage(
                            AppInfoUtil.LOGO_DIR, logoInfo.getUrl());
                }
            }
        } else if (action == 154) { // 认证状态
            logger.info("xxxx154responseData:" + response.toString());
            DKVerifyOpenInfo dkVerifyOpenInfo = (DKVerifyOpenInfo) response;
            if (null != dkVerifyOpenInfo) {
                int isNeedVerify = dkVerifyOpenInfo.getIsNeedVerify();
                PreferenceUtil.getInstance(context).putInt("isNeedVerify",
                        isNeedVerify);
                int isSingleVerify = dkVerifyOpenInfo.getIsSingleVerify();
                PreferenceUtil.getInstance(context).putInt(
                        "isSingleVerify", isSingleVerify);
                int isForceVerify = dkVerifyOpenInfo.getIsForceVerify();
                PreferenceUtil.getInstance(context).putInt(
                        "isForceVerify", isForceVerify);
                int isLoginVerify = dkVerifyOpenInfo.getIsLoginVerify();
                PreferenceUtil.getInstance(context).putInt(
                        "isLoginVerify", isLoginVerify);
                logger.info("xxxx:" + isNeedVerify + "  "
                        + isSingleVerify + "  " + isForceVerify + "  "
                        + isLoginVerify);
                // The user certification request goes out only when the need, single and login
                // flags are all 1; isForceVerify is saved but not checked. For example, flags
                // 1,1,0,1 (need, single, force, login) send action 156, while 1,1,1,0 do not.
                if (isNeedVerify == 1 && isSingleVerify == 1
                        && isLoginVerify == 1) {
                    String parameter = RequestBuilder.getInstance().buildUserCertificationParams();
                    NetManagerHolder.getRequester().sendRequest(
                            "https://gamesdk.m.platform.example/standalone/getUserCertificationInfo", 156,
                            parameter, this);
                }
            }

        } else if (action == 156) { // 用户认证信息
            logger.info("xxxx156responseData = " + response.toString());
            DKUserVerityData dkUserVerityData = (DKUserVerityData) response;
            // Every field is written to preferences as returned, before the real-name check below.
            String isRealNameAuth = dkUserVerityData.getIsRealNameAuth();
            PreferenceUtil.getInstance(context).putString("isRealNameAuth",
                    isRealNameAuth);
            String userIDCard = dkUserVerityData.getUserIDCard();
            PreferenceUtil.getInstance(context).putString("userIDCard", userIDCard);
            String userPhoneNum = dkUserVerityData.getUserPhoneNum();
            PreferenceUtil.getInstance(context).putString("userPhoneNum",
                    userPhoneNum);
            String userRealName = dkUserVerityData.getUserRealName();
            PreferenceUtil.getInstance(context).putString("userRealName",
                    userRealName);
            String certificationType = dkUserVerityData
                    .getCertificationType();
            PreferenceUtil.getInstance(context).putString(
                    "certificationType", certificationType);
            String isEnterCashier = dkUserVerityData.getIsEnterCashier();
            PreferenceUtil.getInstance(context).putString("isEnterCashier",
                    isEnterCashier);
            String comment = dkUserVerityData.getComment();
            PreferenceUtil.getInstance(context).putString("comment", comment);
            String title = dkUserVerityData.getTitle();
            PreferenceUtil.getInstance(context).putString("title", title);
            // A value of "0" sets isSingle to false and opens DKVerifyActivity;
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity,
            // and Android requires that flag to start an activity from a non-Activity context.
            if (isRealNameAuth.equals("0")) {
                PreferenceUtil.getInstance(context).putBoolean("isSingle", false);
                Intent intent = new Intent(context,
                        DKVerifyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (action == 159) { // 防沉迷配置
            DKPreventAddicaResult fcmDialogData = (DKPreventAddicaResult) response;
            String[] data = fcmDialogData.getActivePeriod();
            // The active-period ranges are replaced only when the reply carries at least one; a
            // null or empty array keeps the ranges already in UserStateStore.
            if (data != null && data.length > 0) {
                UserStateStore.getInstance(context).setRanges(data);
            }

            // These values go to SharedUtil rather than PreferenceUtil; onProgress reads
            // h5fangchenmiurl back from this same store.
            SharedUtil
                    .getInstance(context)
                    .saveInt("fcmauthstate",
                            fcmDialogData.getIsRealNameAuth());
            Log.d("xxxx159responseData",
                    "xxxx159responseData = "
                            + fcmDialogData.getActiveDuration() + "..."
                            + fcmDialogData.getIsRealNameAuth());
            SharedUtil
                    .getInstance(context)
                    .saveInt("avaliableTime",
                            fcmDialogData.getActiveDuration());
            SharedUtil.getInstance(context).saveString(
                    "h5fangchenmiurl", fcmDialogData.getH5path());
            SharedUtil.getInstance(context).saveBoolean(
                    "adult", fcmDialogData.isAdult());
            // Started last, after every config value above has been saved.
            PreventAddicteController.getInstance().start(
                    context);
        }
    }

    /**
     * Sends the same config request as the action 45 success branch; the error path uses it.
     */
    private void requestAntiAddictionConfig() {
        String fcmRequestParameter = RequestBuilder.getInstance().buildAntiAddictionParams();
        NetManagerHolder.getRequester().sendRequest(
                "https://gamesdk.m.platform.example/standalone/getAntiAddictionConfig",
                159,
                fcmRequestParameter, this);
    }

    /**
     * Shows the prevention screen at most once until closePrevtActivity resets the flag. The
     * activity is SdkManager's current one; without it nothing is shown and the flag stays false,
     * so a later trigger tries again. The url argument is not used.
     */
    private synchronized void showFcmDialog(Context context, String url,
            int fcmType) {
        Log.d("防沉迷", "showFchenmiDialog:....." + fcmDialogShown);
        // The check and the flag write happen inside this synchronized method, so two prompts
        // arriving together open at most one screen.
        if (fcmDialogShown) {
            return;
        }
        SdkManager mgr = SdkManager.getInstance();
        // SdkManager中保存的Activity
        Activity activity = mgr.getCurrentActivity();

        if (null != activity) {
            Intent intent = new Intent(activity, DKPrevtAdcateActivity.class);
            // fcmType is the popType given to onProgress and reaches the screen as the "mode"
            // extra.
            intent.putExtra("mode", fcmType);
            activity.startActivity(intent);
            fcmDialogShown = true;
        }
    }

    /**
     * Acts only when the stored context is an Activity. If the screen's static instance exists and
     * is not finishing, it is finished directly and the guard is cleared; otherwise a broadcast
     * with finishAction is sent and fcmDialogShown keeps its current value.
     */
    public void closePrevtActivity() {
        // 关闭防沉迷页面，页面不存在时发送关闭广播
        Context current = getContext();
        if (current instanceof Activity) {
            if (null != DKPrevtAdcateActivity.sInstance
                    && !DKPrevtAdcateActivity.sInstance.isFinishing()) {
                DKPrevtAdcateActivity.sInstance.finish();
                fcmDialogShown = false;
            } else {
                Intent intent = new Intent();
                intent.setAction(DKPrevtAdcateActivity.finishAction);
                current.sendBroadcast(intent);
            }
        }
    }

    /**
     * Returns null if no task is returned.
     */
    public String getTopActivityName() {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent; an empty list yields null.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return null;
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
        return runningTaskInfo.topActivity.getClassName();
    }

    @Override
    public void onNetResponseErr(int action, int requestId, int errorCode,
            String msg) {
        logger.debug("onNetResponseErr  errorCode = "
                + errorCode + " msg = " + msg);
        // Errors for all other actions are only logged.
        if (action == 45) {
            requestAntiAddictionConfig();
            // The cached home list is cleared unless the saved success date equals today's. A date
            // from an earlier day, or none saved at all, clears it; a successful fetch earlier
            // today keeps it.
            if (!AppInfoUtil.getCurrentDate().equals(
                    PreferenceUtil.getInstance(context).getString(
                            "dk_recommendgamedata_limit"))) {
                AppInfoUtil.clearCache(AppInfoUtil.PROMOTION_DIR,
                        AppInfoUtil.HOMELIST_FILE);
            }

            WhiteListManager.getInstance().init(context);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * 防沉迷提示触发
     */
    @Override
    public void onProgress(int interval, int popType) {
        Log.d("防沉迷", "onTimeEvent");
        // Passes the saved h5 url and popType on to showFcmDialog, which opens nothing if a screen
        // is already marked shown.
        Context current = getContext();
        showFcmDialog(current,
                SharedUtil.getInstance(current)
                        .getString("h5fangchenmiurl"), popType);
    }



    /**
     * Download callbacks are ignored here; both bodies are empty.
     */
    @Override
    public void onDownLoadStatus(DownLoadStatus status, int requestId) {
    }


    @Override
    public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {
    }
}
