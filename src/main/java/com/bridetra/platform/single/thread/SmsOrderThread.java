/*
 * Runs one SMS-billed order. It asks the server to create the order, sends the order text message,
 * and on a successful first send sends it again, reporting the final outcome through the order's
 * callbacks. startPayment must be called first to register both send-result receivers, build the
 * pending intents and compose the message. startWithTimeout then starts the thread and a 60-second
 * timer. The first send's result reaches MultiSentReceiver and the second's reaches SentReceiver;
 * whichever of success, failure or timeout comes first unregisters the receivers.
 */
package com.bridetra.platform.single.thread;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.StringUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class SmsOrderThread extends Thread implements INetListener {

    Logger LOG = Logger.getLogger(SmsOrderThread.class.getName());

    private String destNumber;
    private String prefixText;
    private String productPrefix;
    private String smsContent;

    private Order order;
    private Context context;

    private Timer timer = null;
    /**
     * Set true by startWithTimeout and cleared only by the timeout, so results that arrive after
     * the timer fired are ignored.
     */
    private boolean isPaymentPending = false;
    /**
     * Stays true until the second send reports back or the first send fails; the timer acts only
     * while it is still true.
     */
    private boolean isWaitingSms = true;
    private int timeoutMs = 60 * 1000;
    private String orderId = "";
    private int maxSendCount = 4;
    private boolean isReady = true;
    private boolean isSmsEnabled = true;

    private PreferenceUtil prefs;
    private SmsManager smsManager;
    private PendingIntent sentIntent, multiSentIntent;

    private MultiSentReceiver multiSentReceiver;
    private SentReceiver sentReceiver;
    private String deviceInfo = "";
    private int failureCount = 0;
    private int sendCount = 0;
    /**
     * Random 128-bit value in hex, unique per instance. It rides in both pending intents so that
     * each receiver can ignore send results that belong to another payment.
     */
    private final String sendToken = new BigInteger(128, new SecureRandom()).toString(16);

    public SmsOrderThread(Context context, String destNumber, String productPrefix, Order order) {
        this.order = order;
        this.destNumber = destNumber;
        this.productPrefix = productPrefix;
        this.context = context;
    }

    public void startPayment() {
        failureCount = 0;
        isReady = true;
        prefs = PreferenceUtil.getInstance(context);
        multiSentReceiver = new MultiSentReceiver();
        context.registerReceiver(multiSentReceiver, new IntentFilter(
                "com.bridetra.sms.multi.send"));
        sentReceiver = new SentReceiver();
        context.registerReceiver(sentReceiver, new IntentFilter(
                "com.bridetra.sms.send"));
        isSmsEnabled = SdkManager2.getInstance().isPhoneNumberFound();

        Intent sent = new Intent("com.bridetra.sms.send");
        sent.setPackage(context.getPackageName());
        // orderId still holds its initial empty string at this point, so the extra carries "".
        sent.putExtra("orderid", this.orderId);
        sent.putExtra("token", sendToken);
        sentIntent = PendingIntent
                .getBroadcast(context, 0, sent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent multiSent = new Intent("com.bridetra.sms.multi.send");
        multiSent.setPackage(context.getPackageName());
        multiSent.putExtra("orderid", this.orderId);
        multiSent.putExtra("token", sendToken);
        multiSentIntent = PendingIntent.getBroadcast(context, 0, multiSent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        deviceInfo = AppInfoUtil.getDeviceInfo();
        smsManager = SmsManager.getDefault();
        smsContent = buildSmsContent();
    }

    public void run() {
        requestOrderAndSend();
        super.run();
    }

    /**
     * Must follow startPayment. Calling start a second time on the same Thread throws
     * IllegalThreadStateException, so each instance serves one payment.
     */
    public void startWithTimeout() {
        isWaitingSms = true;
        isPaymentPending = true;
        start();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // If neither receiver has finished the payment within timeoutMs, the order is
                // marked blocked and told of a timeout with the next value of the shared counter;
                // for example, the third timeout across all instances passes 3.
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

    private void requestOrderAndSend() {
        requestMakeOrder();
        // The first message reports to multiSentIntent, so its result lands in MultiSentReceiver,
        // which decides whether the second send happens.
        smsManager.sendTextMessage(destNumber, null, smsContent,
                multiSentIntent, null);

    }

    private void sendSms() {
        smsManager.sendTextMessage(destNumber, null, smsContent,
                sentIntent, null);
    }

    /**
     * Null intents and intents lacking the token are rejected as well.
     */
    private boolean isOwnBroadcast(Intent intent) {
        return intent != null && sendToken.equals(intent.getStringExtra("token"));
    }

    class MultiSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!isOwnBroadcast(intent)) {
                return;
            }
            int resultCode = getResultCode();
            if (isPaymentPending) {
                // Only a successful first send leads on to the second; any other result code fails
                // the order at once.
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

    class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!isOwnBroadcast(intent)) {
                return;
            }
            // Cleared before the pending check so the timer does not also report a timeout after
            // this result.
            isWaitingSms = false;
            int resultCode = getResultCode();
            if (isPaymentPending) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        order.isSend = true;
                        order.onSMSPaymentSuccess(true);
                        break;
                    default:
                        order.isBlocked = true;
                        order.onSMSPaymentBlocked();
                        if (order.oscb != null) {
                            order.oscb.closeActivity();
                        }
                        break;
                }
                // Both receivers are released after the final result, so later broadcasts to these
                // actions are not delivered here.
                unregisterReceivers();
            }
        }
    }

    /**
     * Each field is nulled after unregistering, so a second call from a receiver or the timer
     * skips it instead of throwing; any other failure is printed and ignored.
     */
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

    private String buildSmsContent() {
        // A null userdata is replaced by an empty string on the order itself, so neither the
        // message nor the later order request carries "null".
        if (order.userdata == null) {
            order.userdata = "";
        }
        StringBuffer smsTemplate = new StringBuffer();
        // Example: prefix "P", order id "123", item value "X", price 6, channel "C" and userdata
        // "U" give "P123###X#6###C#U"; the empty fields between the hashes keep every value in a
        // fixed position.
        smsTemplate.append(productPrefix).append(order.order_id);
        smsTemplate.append("#").append("#").append("#")
                   .append(StringUtils.isValid(order.item_id))
                   .append("#").append(order.getPrice());
        smsTemplate.append("#");
        smsTemplate.append("#").append("#");
        smsTemplate.append(DKSingleSDKSettings.SDK_CHANNELID).append("#");
        smsTemplate.append(order.userdata);
        LOG.debug(smsTemplate.toString());
        return smsTemplate.toString();
    }


    /**
     * 请求创建订单
     */
    private void requestMakeOrder() {
        String requestData = RequestBuilder.getInstance()
                                           .buildMakeOrder(order.channel, order.order_id, order.getPrice(),
                                                   order.item_id, "5328", order.desc, order.userdata);
        // Request type 3 with this thread as listener. Its callbacks here do nothing, so the SMS
        // send in requestOrderAndSend goes ahead whatever the server answers.
        NetManagerHolder.getRequester()
            .sendRequest("http://gamesdk.m.vendor.example/standalone/makeOrder",
                    3, requestData, this);
    }

    @Override
    public void onNetResponse(int requestType, BaseResponse responseData,
                              int requestId) {
    }

    @Override
    public void onNetResponseErr(int requestType, int requestId,
                                 int errorCode, String msg) {
    }

    @Override
    public void onDownLoadProgressCurSize(long totalSize, long curSize,
                                          int requestId) {
    }

    @Override
    public void onDownLoadStatus(DownLoadStatus downLoadStatus, int requestId) {

    }

    /**
     * Static, so the timeout number grows across all instances in the process.
     */
    private static int sequence = 0;
}
