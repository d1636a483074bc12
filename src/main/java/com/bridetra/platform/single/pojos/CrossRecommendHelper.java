/*
 * Runs the start-up advertising flow for cross-game recommendations once recommendation data is
 * available, and turns finished game downloads into interstitial content. initGame polls
 * SdkManager2 for that data, restarting InitTimer up to eight times. It then shows the suspension
 * window and the reserved page, builds the interstitial dialog, hands off to CrossRecommendManager
 * and uploads cached download and install counts in the background. onPauseAds builds the
 * pause-time interstitial. The activity, callback and ads switch are static and replaced through
 * getInstance. A GamePlusAPI download listener registered in initGamePlus records finished
 * downloads in memory and on disk, and hasDownloadedApk and the list builders read them back.
 */
package com.bridetra.platform.single.pojos;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.app.listener.IGPDownloadCallbackListener;
import com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo;
import com.bridetra.platform.single.item.DKAdsInsertGameData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.InitTimer;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.CurrentViewRegistry;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.view.DKInsertBannerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrossRecommendHelper {
    
    private Logger logger = Logger.getLogger(CrossRecommendHelper.class.getSimpleName());

    /**
     * These three static fields are set together in getInstance and are read by every display
     * path.
     */
    private static boolean adsEnabled;
    /**
     * Loaded from the download file by hasDownloadedApk only while null, then kept; later saves by
     * the download listener do not refresh it.
     */
    private static List<GPDownloadedAppInfo> downloadedAppInfos;
    /**
     * Downloads reported since the last initGamePlus; after each addition the listener saves the
     * whole list to the download file.
     */
    public static List<GPDownloadedAppInfo> completedDownloads = new ArrayList<GPDownloadedAppInfo>();
    private static IDKSDKCallBack callback;
    /**
     * Becomes true on the first download-finished callback and gates every downloaded-app entry in
     * the interstitial lists.
     */
    private boolean downloadFinished = false;
    /**
     * Counts InitTimer restarts made while waiting for recommendation data; it is never reset in
     * this class.
     */
    private int checkCount = 0;
    public com.bridetra.platform.single.view.DKInsertBannerDialog insertDialog;

    private CrossRecommendHelper() {

    }

    private static CrossRecommendHelper instance;
    private static Activity activity;

    /**
     * The stored activity, callback and ads switch change only when both activity and callback are
     * non-null; a call with either one null returns the existing instance with the earlier values.
     */
    public synchronized static CrossRecommendHelper getInstance(
            Activity mActivity, IDKSDKCallBack call, boolean mAdsEnabled) {
        if (null != mActivity && null != call) {
            activity = mActivity;
            callback = call;
            adsEnabled = mAdsEnabled;
        }
        if (null == instance) {
            instance = new CrossRecommendHelper();
        }
        return instance;
    }

    /**
     * 收到 what 为 0 的消息时初始化游戏
     */
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that creates this instance, so
        // initGame runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) {
                initGame();
            }
        }
    };

    public Handler getHandler() {
        return this.handler;
    }

    public void initGame() {
        logger.debug( "gameInit");
        // Reads the data that AntiAddictionManager stores after a successful recommendation reply.
        DKCrossRecommendData recommendData = SdkManager2
                .getInstance().getRecommendData();
        if (null != recommendData) {
            showAdsInit(recommendData, adsEnabled);
            InitTimer.getInstance().stop();
            return;
        }
        logger.debug( "gameInit getLocationFileData checkCount = "
                + checkCount);
        // Retries while checkCount is 0 to 7, eight restarts in all. For example, calls with
        // counts 0 through 7 each restart the timer and raise the count, so the next call without
        // data reaches 8 and takes the error branch.
        if (checkCount < 8) {
            InitTimer.getInstance().start(
                    activity, callback, adsEnabled);
            checkCount++;
        } else {
            if (null != callback) {
                callback.onResponse("request ad error: no data");
            }
            InitTimer.getInstance().stop();
        }
    }

    /**
     * 初始化广告：按条件显示悬浮框，并展示插屏广告
     */
    private void showAdsInit(DKCrossRecommendData recommendData,
            boolean adsEnabled) {
        logger.debug( "showAdsInit");
        // 显示悬浮框
        if (SdkManager2.getInstance().isLoggedIn()
                || null != recommendData.getCommonGamesList()
                && recommendData.getCommonGamesList().size() > 0
                || (recommendData.getSuspendShowType() == 2
                        && null != recommendData.getSu_three_pageurl() && !recommendData
                        .getSu_three_pageurl().equals(""))) {
            logger.debug("showAdsInit show suspension");
            SuspendManager.getInstance().showSuspension(activity, recommendData);
        }
        
        if(!TextUtils.isEmpty(recommendData.getReservedUrl())){
            SuspendManager.getInstance().showReservedPage(activity, recommendData.getReservedUrl());
        }

        // Clears the isView switch before the interstitial is set up.
        resetShowFlag();

        // 播放插屏广告
        showInsertAds(activity, recommendData, callback, adsEnabled);
        // The statistics upload reads a file and may send many reports, so it runs on a background
        // thread; nothing happens on completion.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                reportCachedStatistics();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
            }

        }.execute();
    }

    /**
     * 上报本地缓存的下载和安装次数，然后清除缓存
     */
    private void reportCachedStatistics() {
        // The cache maps "download_num" and "install_num" to counts; a missing key is skipped.
        Map cache = (HashMap) AppInfoUtil.readObject(AppInfoUtil.STAT_DIR, AppInfoUtil.STAT_FILE);
        if (null != cache) {
            Integer download_count = (Integer) cache.get("download_num");
            if (null != download_count) {
                // Each count is sent as that many single reports, so download_num 3 sends three
                // reports of value 1, counting down to 0.
                while (download_count-- > 0) {
                    StatisticsReporter.getInstance().report("download_num", "", "", 1);
                }
            }
            Integer install_count = (Integer) cache.get("install_num");
            if (null != install_count) {
                while (install_count-- > 0) {
                    StatisticsReporter.getInstance().report("install_num", "", "", 1);
                }
            }
            // Cleared only after both loops finish, and only when a cache file was read.
            AppInfoUtil.clearCache(AppInfoUtil.STAT_DIR, AppInfoUtil.STAT_FILE);
        }
    }

    /**
     * commit writes synchronously, so the false value is stored before showInsertAds runs.
     */
    private void resetShowFlag() {
        // 开关的恢复
        SharedPreferences showPrefs = activity.getSharedPreferences("isShow",
                activity.MODE_PRIVATE);
        showPrefs.edit().putBoolean("isView", false).commit();
    }

    /**
     * Dialogs are built with the activity parameter, while the network checks use the static
     * activity field; showAdsInit passes that same static activity.
     */
    private void showInsertAds(Activity activity, DKCrossRecommendData recommendData,
            IDKSDKCallBack callback, boolean adsEnabled) {
        /** 是否已有下载完成的游戏安装包 */
        boolean hasUninstallInsertAd = hasDownloadedApk();
        /** 是否需要在启动时进行插屏广告 */
        boolean needStartShow = recommendData.getAdsGameData().getInsertadstime() == 0;
        /** 当前网络状态 */
        boolean networkAvaliable = NetworkState.isNetworkAvailable(CrossRecommendHelper.activity);
        /** 是否有合法的插屏广告数据 */
        boolean hasValidInsertAdsData = recommendData.getAdsGameData().getInserts() != null
                && recommendData.getAdsGameData().getInserts().size() > 0;
        // Parsed as: insert time 0, network available, and either a non-null notice with non-empty
        // text or a non-empty inserts list. The list builder reads newInserts rather than inserts,
        // and no dialog is created when it returns an empty list.
        if (needStartShow && networkAvaliable // 如果需要展示插屏广告并且网络可用
                && (recommendData.getNoticeGameData() != null
                                && !recommendData.getNoticeGameData().getAn_text()
                                        .equals("") || hasValidInsertAdsData)) {
            /** 将下载完成的未安装应用或者插屏广告作为内容进行展示 */
            List<DKAdsInsertGameData> adsList = buildInsertList(
                    activity, recommendData, downloadedAppInfos, hasUninstallInsertAd);
            // 存在有效的数据列表，进行展示
            if (adsList != null && adsList.size() > 0) {
                CurrentViewRegistry.insertDialog = new DKInsertBannerDialog(activity,
                        adsList,
                        adsEnabled);
            }
        } else if (recommendData.getAdsGameData().getInsertadstime() == 0
                && NetworkState.isNetworkAvailable(CrossRecommendHelper.activity)
                && downloadFinished && hasUninstallInsertAd
                // 存在有下载完成但是没有安装的应用，展示下载列表
                && !AppInfoUtil.isInstalled(activity, downloadedAppInfos
                        .get(0).getPackageName(), downloadedAppInfos.get(0)
                        .getVersionInt())
                && NetworkState.isNetworkAvailable(activity)) {
            // Reached only when the first branch fails. It needs insert time 0, an available
            // network, a finished download this session, an existing apk for the first downloaded
            // app, and that app not installed at its recorded version; the dialog then lists
            // downloaded apps only.
            CurrentViewRegistry.insertDialog = new DKInsertBannerDialog(
                    activity,
                    buildInsertListFromApps(downloadedAppInfos),
                    adsEnabled);
        }

        // CrossRecommendManager is called whichever interstitial branch ran, as long as the
        // network is available.
        if (NetworkState.isNetworkAvailable(CrossRecommendHelper.activity)) {
            CrossRecommendManager.getInstance().show(activity, recommendData, true, adsEnabled);
        }
        // The success message is sent even when no dialog was created.
        if (null != callback) {
            callback.onResponse("Init : success!!!");
        }
    }

    /**
     * 生命周期onPause时，判断是否有暂停播放的广告
     * 
     * @param adsEnabled
     *            开关
     */
    public void onPauseAds(Activity activity,DKCrossRecommendData recommendData,
            IDKSDKCallBack callback, boolean adsEnabled) {
        boolean hasUninstallInsertAd = hasDownloadedApk();
        List<DKAdsInsertGameData> adsList = recommendData
                .getAdsGameData().getInserts();
        // Requires the network check to report a connection before a
        // dialog is built.
        if (recommendData.getAdsGameData().getInsertadstime() == 1 &&
                NetworkState.isNetworkAvailable(activity)) {
            // Insert ads from the reply take priority; the dialog made only from downloaded apps
            // is built only when that list is null or empty.
            if (null != adsList && adsList.size() > 0 && NetworkState
                    .isNetworkAvailable()) {
                CurrentViewRegistry.insertDialog = new DKInsertBannerDialog(
                        activity, buildInsertList(
                                activity, recommendData, CrossRecommendHelper.downloadedAppInfos,
                                hasUninstallInsertAd),
                        adsEnabled);
            } else if (downloadFinished && hasUninstallInsertAd
                    && !AppInfoUtil
                            .isInstalled(activity, downloadedAppInfos
                                    .get(0).getPackageName(), downloadedAppInfos
                                    .get(0).getVersionInt())
                    && NetworkState.isNetworkAvailable()) {
                CurrentViewRegistry.insertDialog = new DKInsertBannerDialog(
                        activity, buildInsertListFromApps(CrossRecommendHelper.downloadedAppInfos),
                            adsEnabled);
            }
        }
        // Reported whether or not a dialog was built, including when insert time is not 1.
        if (null != callback) {
            callback.onResponse("Pause : success!!!");
        }
    }

    /*
     * 获取插屏显示的内容
     * @param recommendData 推荐广告数据
     * 
     * @param gameList 下载完成后的未安装游戏列表
     * 
     * @param hasUninstalledInsert 是否已有下载完成的游戏安装包
     */
    private List<DKAdsInsertGameData> buildInsertList(Context context,DKCrossRecommendData recommendData,
            List<GPDownloadedAppInfo> gameList,boolean hasUninstalledInsert) {
        // Never returns null; an empty list means there is nothing to show.
        List<DKAdsInsertGameData> adsList = new ArrayList<DKAdsInsertGameData>();
        List<DKAdsInsertGameData> insertAds = null;
        if (recommendData.getAdsGameData() != null
            && recommendData.getAdsGameData().getNewInserts() != null) {
            insertAds = recommendData.getAdsGameData().getNewInserts();
        }
        // With downloads present, downloaded but uninstalled apps come first, then the newInserts
        // whose open_type is not 0 and whose adsgid matches none of those apps. For example, one
        // uninstalled app g1 with an icon, plus newInserts g1/open 1, g2/open 1 and g3/open 0,
        // yields the app entry for g1 followed by g2.
        if (null != gameList && gameList.size() > 0) { // 有下载列表
            List<GPDownloadedAppInfo> finishedGames = new ArrayList<GPDownloadedAppInfo>();
            for (int j = 0; j < gameList.size(); j++) {
                GPDownloadedAppInfo info = gameList.get(j);
                // 有下载完毕但没有安装的游戏
                if (downloadFinished && hasUninstalledInsert
                        && !AppInfoUtil.isInstalled(context, info.getPackageName(),
                                info.getVersionInt())) {
                    // 如果没有图片，就不展示了
                    DKAdsInsertGameData download = toInsertData(info);
                    // An app without an icon is left out of the list but still goes into
                    // finishedGames, so its matching insert ad is dropped as well.
                    if (!download.getAdsicon().equals("")) {
                        adsList.add(download);
                    }
                    finishedGames.add(info);
                }
            }
            // 从返回的列表中过滤下载完毕的广告
            for (int i = 0; null != insertAds && i < insertAds.size(); i++) {
                DKAdsInsertGameData adsGame = insertAds.get(i);
                boolean downloaded = false;
                for (GPDownloadedAppInfo info : finishedGames) {
                    if (info.getGameId().equals(adsGame.getAdsgid())) {
                        downloaded = true;
                    }
                }
                if (adsGame.getOpen_type() != 0 && !downloaded) {
                    adsList.add(adsGame);
                }
            }
        } else if (null != insertAds) {
            // Without downloads, only the open_type filter applies.
            for (DKAdsInsertGameData ads : insertAds) {
                if (ads.getOpen_type() != 0) {
                    adsList.add(ads);
                }
            }
        }
        return adsList;
    }

    /**
     * 将下载完成的未安装应用作为内容进行展示
     * 
     * @param gameList
     *            下载完成的未安装列表
     * @return 根据下载列表构造的展示数据
     */
    private List<DKAdsInsertGameData> buildInsertListFromApps(
            List<GPDownloadedAppInfo> gameList) {
        List<DKAdsInsertGameData> adsList = new ArrayList<DKAdsInsertGameData>();
        // Both callers reach this only after hasDownloadedApk returned true, which requires a
        // non-null list. Unlike buildInsertList, it does not check each app's installed state.
        for (int i = 0; i < gameList.size(); i++) {
            GPDownloadedAppInfo info = gameList.get(i);
            // 没有图片则不进行展示
            if (!info.getBgurl().equals("")) {
                DKAdsInsertGameData download = toInsertData(info);
                adsList.add(download);
            }
        }
        return adsList;
    }

    /**
     * 将下载的应用数据转化为广告插屏数据
     * 
     * @param info
     *            下载的应用数据
     * @return 根据下载数据转化的展示数据对象
     */
    private DKAdsInsertGameData toInsertData(
            GPDownloadedAppInfo info) {
        // The hdown fields get fixed values, an empty name and flag -1, and the size is turned
        // into its decimal string.
        DKAdsInsertGameData download = new DKAdsInsertGameData();
        download.setAdsicon(info.getBgurl());
        download.setAdsdl(info.getDownloadUrl());
        download.setAdsgname(info.getGameName());
        download.setAdsgid(info.getGameId());
        download.setAdsapkname(info.getSaveName());
        download.setAdsapksize(String.valueOf(info.getSize()));
        download.setDldesc(info.getPromotion());
        download.setPackagename(info.getPackageName());
        download.setHdown_apkname("");
        download.setHdown_flag(-1);
        return download;
    }

    /**
     * 读本地文件判断是否有下载完成的游戏安装包
     * 
     * @return true表示第一个下载完成游戏的安装包存在
     */
    private boolean hasDownloadedApk() {
        if (downloadedAppInfos == null) {
            downloadedAppInfos = (List<GPDownloadedAppInfo>) AppInfoUtil
                    .readObject(AppInfoUtil.DOWNLOAD_DIR, AppInfoUtil.DOWNLOAD_FILE);
        }
        if (null == downloadedAppInfos) {
            return false;
        } else {
            // Only the first entry decides the result: true requires a non-empty list whose first
            // app has a local path that GamePlusAPI reports as an existing file.
            return downloadedAppInfos.size() > 0
                    && downloadedAppInfos.get(0).getLocalPath() != null
                    && GamePlusAPI.getInstance()
                            .checkApkFileExsit(downloadedAppInfos.get(0).getLocalPath());
        }
    }

    IGPDownloadCallbackListener downloadListener = new IGPDownloadCallbackListener() {
        @Override
        public void onGPDownloadFinished(
                GPDownloadedAppInfo downloadedAppInfo) {
            logger.debug("下载完成回调： " + downloadedAppInfo.getGameName());
            // 下载完成
            downloadFinished = true;
            completedDownloads.add(downloadedAppInfo);
            // 本地缓存
            AppInfoUtil.saveObject(AppInfoUtil.DOWNLOAD_DIR, AppInfoUtil.DOWNLOAD_FILE,
                    completedDownloads);
            // 本地保存下载应用图片
            AppInfoUtil.saveImage(AppInfoUtil.IMAGE_DIR,
                    downloadedAppInfo.getBgurl());
        }
    };

    public void initGamePlus(Application application) {
        logger.debug("初始化游戏Plus");
        // Cleared before the listener is registered, so the saved list restarts from the downloads
        // reported after this call.
        if (null != completedDownloads && completedDownloads.size() > 0) {
            completedDownloads.clear();
        }
        GamePlusAPI.getInstance().init(application, "BMG_OFFLINE",
                DKSingleSDKSettings.SDK_APPID);
        // Registers the listener whose callbacks fill completedDownloads and set downloadFinished.
        GamePlusAPI.getInstance().IGetDownloadList(downloadListener);
    }
}
