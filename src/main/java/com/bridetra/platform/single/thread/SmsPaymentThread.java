/*
 * Carries out an SMS payment in two messages. The first goes to multiAddress and, only if the
 * platform reports it sent, the second goes to singleAddress; the second's result decides success
 * or failure for the order. The constructor registers both result receivers and builds the tagged
 * pending intents, so the instance is ready as soon as it exists. startPayment then starts the
 * thread and a 60-second timeout. Success, failure or timeout each unregister the receivers, and
 * results carrying another instance's token are ignored.
 */
package com.bridetra.platform.single.thread;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class SmsPaymentThread extends Thread {

    Logger LOG = Logger.getLogger(SmsPaymentThread.class.getName());

    private String multiAddress;
    private String multiContent;
    private String singleAddress;
    private String singleContent;

    private Order order;
    private Context context;

    private Timer timer = null;
    /**
     * Raised by startPayment and lowered only by the timeout; the receivers act only while it is
     * raised.
     */
    private boolean isPaymentPending = false;
    private boolean isWaitingSms = true;
    private int timeoutMs = 60 * 1000;
    private String orderId = "";
    private int maxSendCount = 4;
    private boolean isReady = true;

    private PreferenceUtil prefs;
    private SmsManager smsManager;
    private PendingIntent sentIntent, multiSentIntent;

    private MultiSentReceiver multiSentReceiver;
    private SentReceiver sentReceiver;
    private String deviceInfo = "";
    private int sendCount = 0;
    /**
     * Per-instance 128-bit random hex token put in both intents; the receivers compare it to tell
     * this payment's results from any other's.
     */
    private final String sendToken = new BigInteger(128, new SecureRandom()).toString(16);

    public SmsPaymentThread(Context context, String multiAddress, String multiContent, String singleAddress, String singleContent, Order order) {
        this.order = order;
        this.multiContent = multiContent;
        this.singleContent = singleContent;
        this.multiAddress = multiAddress;
        this.singleAddress = singleAddress;
        this.context = context;
        registerReceivers();
    }

    public void registerReceivers() {
        sendCount = 0;
        isReady = true;
        prefs = PreferenceUtil.getInstance(context);
        multiSentReceiver = new MultiSentReceiver();
        context.registerReceiver(multiSentReceiver, new IntentFilter(
                "com.bridetra.sms.multi.send"));
        sentReceiver = new SentReceiver();
        context.registerReceiver(sentReceiver, new IntentFilter(
                "com.bridetra.sms.send"));

        Intent sent = new Intent("com.bridetra.sms.send");
        sent.setPackage(context.getPackageName());
        sent.putExtra("orderid", this.orderId);
        sent.putExtra("token", sendToken);
        // Distinct actions keep the two PendingIntents apart even though both use request code 0.
        // FLAG_CANCEL_CURRENT cancels an older one of the same action, so an earlier payment's
        // intent can no longer deliver.
        sentIntent = PendingIntent
                .getBroadcast(context, 0, sent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent multiSent = new Intent("com.bridetra.sms.multi.send");
        multiSent.setPackage(context.getPackageName());
        multiSent.putExtra("orderid", this.orderId);
        multiSent.putExtra("token", sendToken);
        multiSentIntent = PendingIntent
                .getBroadcast(context, 0, multiSent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        deviceInfo = AppInfoUtil.getDeviceInfo();
        smsManager = SmsManager.getDefault();
    }

    @Override
    public void run() {
        // The thread's only work is this first send; everything after it happens in the receivers
        // on the main thread.
        sendMultiSms();
        super.run();
    }

    private void sendMultiSms() {
        smsManager.sendTextMessage(multiAddress, null, multiContent,
                multiSentIntent, null);
    }

    /**
     * Called only from MultiSentReceiver, after the first message succeeds.
     */
    void sendSms() {
        smsManager.sendTextMessage(singleAddress, null, singleContent,
                sentIntent, null);
    }

    public void startPayment() {
        isWaitingSms = true;
        isPaymentPending = true;
        // start may be called only once per Thread, so each instance handles a single payment.
        start();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Fires once after timeoutMs (60000 ms). If no final result has come, the order is
                // marked blocked and told of a timeout with the next shared sequence number. Its
                // activity is then closed and the receivers are released.
                if (isWaitingSms) {
                    isPaymentPending = false;
                    order.isBlocked = true;
                    order.onSMSPaymentTimeout(++sequence);
                    if (order.oscb != null) {
                        order.oscb.closeActivity();
                    }
                    unregisterReceivers();
                }
            }
        }, timeoutMs);
    }

    private void unregisterReceivers() {
        if (context != null) {
            try {
                if (sentReceiver != null) {
                    context.unregisterReceiver(sentReceiver);
                    sentReceiver = null;
                }
                if (multiSentReceiver != null) {
                    context.unregisterReceiver(multiSentReceiver);
                    multiSentReceiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isOwnBroadcast(Intent intent) {
        return intent != null && sendToken.equals(intent.getStringExtra("token"));
    }

    class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!isOwnBroadcast(intent)) {
                return;
            }
            // Cleared first so the timer cannot report a timeout for a payment that already has
            // its final result.
            isWaitingSms = false;
            int resultCode = getResultCode();
            if (isPaymentPending) {
                if (resultCode == Activity.RESULT_OK) {
                    order.isSend = true;
                    order.onSMSPaymentSuccess(true);
                } else {
                    order.isBlocked = true;
                    order.onSMSPaymentBlocked();
                    if (order.oscb != null) {
                        order.oscb.closeActivity();
                    }
                }
                unregisterReceivers();
            }
        }
    }

    class MultiSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!isOwnBroadcast(intent)) {
                return;
            }
            int resultCode = getResultCode();
            if (isPaymentPending) {
                // A failed first send ends the payment here, so the second message is never sent.
                if (resultCode == Activity.RESULT_OK) {
                    sendSms();
                } else {
                    isWaitingSms = false;
                    order.isBlocked = true;
                    order.onSMSPaymentBlocked();
                    if (order.oscb != null) {
                        order.oscb.closeActivity();
                    }
                    unregisterReceivers();
                }
            }

        }
    }

    /**
     * Static counter shared by all instances; for example, the second timeout in the process
     * passes 2.
     */
    private static int sequence = 0;
}
