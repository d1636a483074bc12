/*
 * Shows one cross-promotion banner through the shared SuspendManager, either at once or after a
 * delay. show stores the activity, data and flags in the singleton and takes the delay from the
 * first banner's pop time. It then either calls selectBanner directly or schedules a one-shot
 * Timer. The timer thread only posts a message, and the Handler then calls selectBanner with the
 * stored fields, so those fields must still hold the intended values when the timer fires.
 * showBanner cancels the pending timer after handing the banner over.
 */
package com.bridetra.platform.single.pojos;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.item.DKAdsBannerGameData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CrossRecommendManager {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls cannot
     * create two managers.
     */
    private static CrossRecommendManager instance;
    private Activity activity;
    private DKCrossRecommendData recommendData;
    private Timer timer;
    private BannerTimerTask timerTask;
    /**
     * Delay in milliseconds, taken from the first banner's pop time in seconds; a pop time of 5
     * gives 5000.
     */
    private int delayMillis = 0;
    private boolean useTimer;
    private boolean showSuspend;
    private Logger logger = Logger.getLogger(CrossRecommendManager.class.getSimpleName());
    private static final int MSG_SHOW_BANNER = 1;
    private boolean isShowing;

    private CrossRecommendManager() {
    }

    public synchronized static CrossRecommendManager getInstance() {
        if (instance == null) {
            instance = new CrossRecommendManager();
        }
        return instance;
    }

    /**
     * data and its ads game data are dereferenced before the banner check, so neither may be null.
     * A null or empty banner list only logs and shows nothing. suspendShow is kept and passed on
     * to SuspendManager later.
     */
    public void show(Activity activity, DKCrossRecommendData data, boolean timer, boolean suspendShow) {
        this.activity = activity;
        this.recommendData = data;
        this.useTimer = timer;
        this.showSuspend = suspendShow;
        List banners = data.getAdsGameData().getBanners();
        if (banners != null && banners.size() > 0) {
            logger.debug("dkAdsBannerGameData:" + banners.toString());
            // Only the first banner's pop time sets the delay, even when selectBanner later shows
            // the second banner.
            delayMillis = ((DKAdsBannerGameData) banners.get(0)).getPoptime() * 1000;
            if (timer) {
                startTimer();
            } else {
                selectBanner(activity, this.recommendData, this.useTimer);
            }
        } else {
            logger.debug("dkAdsBannerGameData:数据为空");
        }
    }

    /**
     * Each call creates a fresh Timer and task and schedules one run after delayMillis. A delay of
     * 0 runs it almost at once, on the Timer's own thread.
     */
    public void startTimer() {
        timer = null;
        timerTask = null;
        timer = new Timer();
        timerTask = new BannerTimerTask();
        timer.schedule(timerTask, delayMillis);
    }

    /**
     * 选择合适大小的
     *
     * @param data
     */
    public void selectBanner(Activity activity, DKCrossRecommendData data, boolean timer) {
        // The choice goes by list position, not by measured size. Every banner gets ban_style 1,
        // index 0 is kept as the fallback and index 1 wins when present, and entries from index 2
        // on are ignored. With three banners the second is shown; with one banner the first is
        // shown; with an empty list nothing is shown.
        int size = data.getAdsGameData().getBanners().size();
        DKAdsBannerGameData dkAdsBannerGameDataSmall = null;
        DKAdsBannerGameData dkAdsBannerGameDataNormal = null;
        for (int i = 0; i < size; i++) {
            ((DKAdsBannerGameData) data.getAdsGameData().getBanners().get(i)).setBan_style(1);
            if (i == 0) {
                dkAdsBannerGameDataSmall = (DKAdsBannerGameData) data.getAdsGameData().getBanners().get(i);
            } else if (i == 1) {
                dkAdsBannerGameDataNormal = (DKAdsBannerGameData) data.getAdsGameData().getBanners().get(i);
            }
        }
        if (dkAdsBannerGameDataNormal != null) {
            showBanner(activity, dkAdsBannerGameDataNormal, timer);
        } else if (dkAdsBannerGameDataSmall != null) {
            showBanner(activity, dkAdsBannerGameDataSmall, timer);
        }
    }

    public void showBanner(Activity activity, DKAdsBannerGameData bannerData, boolean timer) {
        // Preferences are opened through the stored activity rather than the parameter, so show
        // must have run first.
        SharedPreferences preferences = this.activity.getSharedPreferences("isShow", Activity.MODE_PRIVATE);
        isShowing = preferences.getBoolean("isView", false);
        // The flag read above is overwritten with false here, so the branch below is taken on
        // every call.
        isShowing = false;
        if (!isShowing) {
            // Both branches make the same call, so the timer flag does not change what is shown.
            if (timer)
                SuspendManager.getInstance().showBanner(activity, bannerData, showSuspend);
            else {
                SuspendManager.getInstance().showBanner(activity, bannerData, showSuspend);
            }
            // Clears the one-shot schedule once the banner has been handed over, so a pending
            // timer does not show it a second time.
            cancelTimer();
        }

    }

    //取消定时器
    public void cancelTimer() {
        // Both fields are nulled after cancelling, so a repeated call, or a call with no timer
        // running, does nothing.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
     * the first getInstance call must come from a thread that has one, usually the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW_BANNER) {
                isShowing = false;
                if (!isShowing) {
                    selectBanner(activity, recommendData, useTimer);
                }
            }
        }
    };

    private class BannerTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread. Sending a message moves the banner selection onto the
            // handler's thread.
            handler.sendEmptyMessage(MSG_SHOW_BANNER);
        }
    }
}
