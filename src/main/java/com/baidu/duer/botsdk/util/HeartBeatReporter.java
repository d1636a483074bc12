/*
 * Schedules periodic heartbeat uploads on the main thread and sends related one-off link-clicked
 * events to BotSdk. Uploading runs only while both flags are true; shouldUploadHeartBeat starts
 * false and shouldUploadHeartBeatByApp starts true. Each setter that changes a flag or the
 * interval calls resetUploadTask. That method clears the handler and, if both flags are set, posts
 * heartBeatTask at once, and the task then reposts itself. The static helpers send single events
 * and leave the schedule alone.
 */
package com.baidu.duer.botsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.Log;

public class HeartBeatReporter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean shouldUploadHeartBeat = false;
    private boolean shouldUploadHeartBeatByApp = true;
    private int uploadHeartBeatInterval = 60;
    private final Runnable heartBeatTask = new Runnable() {
        @Override
        public void run() {
            Log.i( "upload heart beat");
            uploadHeartBeat();
            // The interval is reread on each run, so with the default of 60 the next upload is
            // posted 60000 ms later.
            handler.postDelayed(this, uploadHeartBeatInterval * 1000);
        }
    };
    private String heartBeatUrl = null;

    private HeartBeatReporter() {
    }

    public static HeartBeatReporter getInstance() {
        return HeartBeatReportHolder.instance;
    }

    public void setShouldUploadHeartBeat(boolean shouldUploadHeartBeat) {
        this.shouldUploadHeartBeat = shouldUploadHeartBeat;
        resetUploadTask();
    }

    public void setUploadHeartBeatInterval(int seconds) {
        // Values below the minimum are clamped: a request of 3 seconds becomes 5, a 5000 ms
        // period.
        if (seconds < BotSdkConstants.HEART_BEAT_MINUM_INTERVAL) {
            Log.e( "invalid upload interval");
            uploadHeartBeatInterval = BotSdkConstants.HEART_BEAT_MINUM_INTERVAL;
        } else {
            uploadHeartBeatInterval = seconds;
        }
        resetUploadTask();
    }

    public void setShouldUploadHeartBeatByApp(boolean should) {
        shouldUploadHeartBeatByApp = should;
        Log.i( "setshould upload by app");
        resetUploadTask();
    }

    private void resetUploadTask() {
        Log.i( "reset heart upload task");
        // Removing every callback and message on this handler drops any pending heartBeatTask
        // before a new one may be posted. A restart also uploads immediately rather than waiting a
        // full interval.
        handler.removeCallbacksAndMessages(null);
        if (shouldUploadHeartBeatByApp && shouldUploadHeartBeat) {
            handler.post(heartBeatTask);
        }
    }

    private void uploadHeartBeat() {
        Log.i( "upload heart beat");
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.initiator = new LinkClickedEventPayload.Initiator(
                BotSdkConstants.VALUE_AUTO_TRIGGER);
        payload.url = getHeartBeatUrl();
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    public void setHeartBeatUrl(String heartBeatUrl) {
        this.heartBeatUrl = heartBeatUrl;
    }

    public String getHeartBeatUrl() {
        // A null or empty custom URL falls back to HEART_BEAT_URL. Setting a URL does not restart
        // the schedule; the next run simply uses it.
        return TextUtils.isEmpty(heartBeatUrl) ? BotSdkConstants.HEART_BEAT_URL : heartBeatUrl;
    }

    public static void checkNeedUploadHeartBeat() {
        checkNeedUploadHeartBeat(BotSdkConstants.CHECK_NEED_HEART_BEAT_URL);
    }

    public static void checkNeedUploadHeartBeat(String url) {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.initiator = new LinkClickedEventPayload.Initiator(
                BotSdkConstants.VALUE_AUTO_TRIGGER);
        payload.url = url;
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    public static void uploadGameTrialPayEvent(String url) {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.initiator = new LinkClickedEventPayload.Initiator(
                BotSdkConstants.VALUE_AUTO_TRIGGER);
        payload.url = url;
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    private static class HeartBeatReportHolder {
        private static HeartBeatReporter instance = new HeartBeatReporter();
    }
}
