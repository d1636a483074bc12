/*
 * Main-thread heartbeat: a tick re-posts itself every interval and, whenever an access token
 * exists, sends it without waiting for a reply. The tick intent starts or restarts the schedule,
 * and the first send comes one interval later, not at once.
 */
package com.baidu.platformsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.protocol.AccessTokenRequest;
import com.baidu.platformsdk.protocol.ProtocolCleaner;
import com.baidu.platformsdk.protocol.ProtocolClient;

/**
 * Keeps the signed-in session alive: every "time" ms of the tick intent it sends the access token
 * (AccessTokenRequest) while a user is signed in. ProtocolCleaner starts and stops it.
 */
public class BDPlatformService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read from ProtocolCleaner when the service is created; a tick intent without "time" keeps
     * the current value.
     */
    private long interval = ProtocolCleaner.keepAliveInterval;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                ProtocolClient.getInstance().send(AccessTokenRequest.newInstance(BDPlatformService.this, accessToken), null);
            }
            // Re-posted even when signed out, so the loop runs until onDestroy or the next tick
            // intent.
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ProtocolCleaner.TICK_ACTION.equals(intent.getAction())) {
            interval = intent.getLongExtra("time", interval);
            // Removing first keeps repeated start commands from stacking several loops; with
            // time=60000, the next send is 60 s away.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, interval);
        }
        // The system does not restart the service after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
