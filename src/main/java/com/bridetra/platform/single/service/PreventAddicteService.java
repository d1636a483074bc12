/*
 * Background service that counts today's play time in fixed ticks and checks it with a server
 * heartbeat. Each tick runs on the main looper and adds TICK_SECONDS to the persisted daily total.
 * It then sends a heartbeat when a network is available, or falls back to a local adult check.
 * Only a playable heartbeat response or a passing adult check schedules the next tick, so any
 * other outcome ends the loop. The daily total is reset in onCreate when the stored date differs
 * from today.
 */
package com.bridetra.platform.single.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.bridetra.platform.single.listener.AddictionReporter;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.HeartbeatResult;
import com.bridetra.platform.single.h.UserStateStore;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.SharedUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PreventAddicteService extends Service {

    public static final int TICK_SECONDS = 5;
    /**
     * Static and overwritten by each heartbeat response, so the server-given interval is shared
     * with every later service instance in the process.
     */
    public static int heartbeatIntervalMs = TICK_SECONDS * 1000;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    public static final String DATE_KEY = "prevtadtdate";
    public static final String USED_TIME_KEY = "sp_used_time";

    /**
     * Starts at zero, so the first delay computed is zero and the first tick runs at once.
     */
    private long lastTickTime;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int usedTime = 0;
    private int availableTime = 0;
    private SharedUtil sharedUtil;
    private UserStateStore userState;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedUtil = SharedUtil.getInstance(this);
        userState = UserStateStore.getInstance(this);
        availableTime = sharedUtil.getInt("avaliableTime", 0);
        // Must follow the sharedUtil assignment, since getTodayUsedTime reads from it.
        usedTime = getTodayUsedTime();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleHeartbeat();
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleHeartbeat() {
        if (handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }

        // Clearing pending callbacks first keeps at most one tick queued, even when onStartCommand
        // and a heartbeat response both schedule.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(tickRunnable, getHeartbeatDelay());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    // 距离下一次心跳还需等待的毫秒数
    private long getHeartbeatDelay() {
        long elapsedTime = System.currentTimeMillis() - lastTickTime;
        // Example: with a 5000 ms interval and the last tick 2000 ms ago the delay is 3000; if
        // 6000 ms have passed it is 0 and the tick runs immediately.
        return elapsedTime < heartbeatIntervalMs ? heartbeatIntervalMs - elapsedTime : 0L;
    }

    // 累计当天游戏时长，有网络时上报心跳，否则走离线判断
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            lastTickTime = System.currentTimeMillis();
            // Adds a fixed 5 seconds per tick, whatever the real gap between ticks was.
            usedTime += TICK_SECONDS;
            sharedUtil.saveInt(USED_TIME_KEY, usedTime);
            if (NetworkState.isNetworkAvailable(getApplicationContext())) {
                sendHeartbeat();
            } else {
                handleAdultCheck();
            }
        }
    };

    private void sendHeartbeat() {

        Log.d("防沉迷", "访问服务器心跳");
        String data = RequestBuilder.getInstance().buildHeartbeatData();
        Log.d("防沉迷", "data = " + data);
        NetManagerHolder.getRequester().sendRequest("http://gamesdk.m.vendor.example/standalone/heartbeatNew", 603, data,
                new INetListener() {
                    @Override
                    public void onNetResponse(int requestType, BaseResponse response, int code) {
                        Log.d("防沉迷", "HEARTBEAT_NEW_responseData: " + response);
                        HeartbeatResult heartbeatResult = (HeartbeatResult) response;
                        // The server's interval is narrowed to int and used by the next
                        // getHeartbeatDelay call.
                        heartbeatIntervalMs = (int) heartbeatResult.getIntervalMs();
                        if (heartbeatResult.isPlayableTime()) {
                            Log.d("防沉迷", "发起下一次心跳");
                            // Only this branch continues the loop. When play is not allowed, no
                            // further tick is scheduled; the path to show is stored under
                            // ad_alert_url and the used time is reported.
                            scheduleHeartbeat();
                        } else {
                            Log.d("防沉迷", "跳转防尘页面");
                            PreferenceUtil.getInstance(getApplicationContext()).putString("ad_alert_url",
                                    heartbeatResult.getShowPath());
                            AddictionReporter.getInstance().report(usedTime, 6);
                        }
                    }

                    @Override
                    public void onNetResponseErr(int requestType, int constraction, int code, String msg) {
                        Log.d("HEARTBEAT_NEW", "errorCode: " + code + " msg: " + msg, new Throwable());
                        boolean authState = SdkManager.getInstance().checkFcmAuthState();
                        // When the SDK reports a valid auth state, the loop stops here without
                        // scheduling another tick.
                        if (authState) {
                            return;
                        }
                        handleAdultCheck();
                    }

                    @Override
                    public void onDownLoadProgressCurSize(long arg0, long arg1, int arg2) {
                    }

                    @Override
                    public void onDownLoadStatus(DownLoadStatus downLoadStatus, int requestType) {
                    }
                });
    }

    private void handleAdultCheck() {
        final int fcmAuthState = sharedUtil.getInt("fcmauthstate", 0);
        sharedUtil.getInt("isRealNameAuth1", 0);
        final boolean isAdult = sharedUtil.getBoolean("adult");

        Log.d("HEARTBEAT_L", "isRealName: " + fcmAuthState +
                " isAdult: " + isAdult);

        // A non-adult user gets the network error screen and the loop ends; an adult keeps ticking
        // while offline.
        if (!isAdult) {
            SdkManager.getInstance().showNetworkErrorActivity();
        } else {
            scheduleHeartbeat();
        }
    }

    // 读取当天已用时长，日期变化时清零并记录新日期
    public int getTodayUsedTime() {
        String storedDate = sharedUtil.getString(DATE_KEY);
        String currentDate = dateFormat.format(new Date());
        // Dates are compared as yyyyMMdd strings, so the total carries over only within one
        // calendar day. A missing stored date never matches and so also triggers the reset.
        if (currentDate.equals(storedDate)) {
            return sharedUtil.getInt(USED_TIME_KEY, 0);
        } else {
            sharedUtil.removeKey(DATE_KEY);
            sharedUtil.removeKey(USED_TIME_KEY);
            sharedUtil.saveString(DATE_KEY, currentDate);
            return 0;
        }
    }

}
