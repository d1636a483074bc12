/*
 * Public entry point of the SDK: a single lazily created instance that checks arguments and
 * initialization, then forwards each call to one BotSdkImpl. init must come first; until it has
 * created the implementation, forwarding methods log and return without effect, and getValidBotId
 * and isRegister return null and false. Registration, speech, UI context, charge and account-link
 * requests, capability triggers, analytics and custom events all go through the same field, which
 * init replaces only when it is missing or has no client messenger.
 */
package com.baidu.duer.botsdk;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.event.payload.ChargeRequiredEventPayload;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.bot.event.payload.SellerOrderStructure;
import com.baidu.duer.bot.util.AnalyticsData;
import com.baidu.duer.botsdk.util.ApplicationUtil;

import java.security.InvalidParameterException;

/**
 * SDK of bot platform.
 * show you how to update uicontext and register bindings.
 */
public class BotSdk {

    /**
     * Null until init succeeds; every public method tests it, mostly through isNotInit.
     */
    private BotSdkImpl msdkImpl;

    /**
     * Holder-class idiom: the instance is built when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once even under concurrent calls.
     */
    private static class BotSdkHolder {
        private static BotSdk instance = new BotSdk();
    }

    private BotSdk() {
    }

    public static BotSdk getInstance() {
        return BotSdkHolder.instance;
    }

    /**
     * 初始化SDK。
     *
     * @param application 应用上下文
     */
    public void init(Context application) {
        init(application, 0);
    }

    /**
     * 初始化SDK。
     *
     * @param appContext 应用上下文
     */
    public void init(Context appContext, int port) {
        Log.i("init botsdk msdkimple:" + msdkImpl);
        // Only a null context throws; the other checks in this class log and return instead.
        if (appContext == null) {
            throw new InvalidParameterException("application can't null");
        }
        // A second init keeps the existing implementation and ignores its port argument, unless
        // that implementation has no client messenger, in which case a new one replaces it.
        if (msdkImpl == null || msdkImpl.getClientMessenger() == null) {
            Log.i("create botsdk");
            msdkImpl = new BotSdkImpl(appContext, port);
        }
    }

    /**
     * 日志开关，当前实现不做任何处理
     */
    public static void enableLog(boolean enabled) {
        Log.setEnabled(enabled);
    }

    @Deprecated
    public void register(final IBotMessageListener messageListener, final String botId,
                         final String accessToken, final String clientId, final String clientSignature,
                         final String packageName) {
        Log.i("register bot:" + botId);
        // This older form registers on the caller's thread, unlike the three-argument register
        // below.
        if (isNotInit()) {
            return;
        }
        msdkImpl.doRegister(messageListener, botId, accessToken, clientId, clientSignature, packageName);
    }

    /**
     * 注册bot,版本2.0
     *
     * @param listener    IBotMessageListener
     * @param botId       botId
     * @param accessToken accessToken
     */
    public void register(final IBotMessageListener listener, final String botId, final String accessToken) {
        // A null listener is rejected here, though botId and accessToken are passed on unchecked.
        if (isNotInit() || listener == null) {
            Log.e("registerV2.0 fail!Bot sdk not init or listener is null" + listener);
            return;
        }

        // Registration runs on a new thread named BotSdkRegisterTask, so this method returns at
        // once and outcomes arrive later through the listener; each call starts another thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                msdkImpl.register(listener, botId, accessToken);
            }
        }, "BotSdkRegisterTask");
        thread.start();

    }


    /**
     * 设置会话状态回调
     *
     * @param stateListener stateListener
     */
    public void setDialogStateListener(IDialogStateListener stateListener) {
        if (isNotInit() || stateListener == null) {
            Log.e("Bot sdk not init or listener is null" + stateListener);
            return;
        }
        msdkImpl.setDialogStateListener(stateListener);
    }

    /**
     * 查询是否已完成注册
     */
    public boolean isRegister() {
        if (isNotInit()) {
            return false;
        }
        // Reports readiness as BotSdkImpl sees it, so this can be false after register was called
        // and before the background registration finishes.
        return msdkImpl.isBotReady();
    }


    /***
     * 更新触发词触发回调到语音端。
     *
     * @param payload 触发回调信息
     */
    public void updateUiContext(UiContextPayload payload) {
        Log.i("update uicontext and payload is:" + payload);
        if (isNotInit()) {
            return;
        }
        msdkImpl.sendUiContext(payload);
    }


    /**
     * Let the device into listening mode.
     */
    public void listen() {
        if (isNotInit()) {
            return;
        }
        // Entering listening mode is done by sending the stop signal to the implementation.
        msdkImpl.sendStopSignal();
    }

    /**
     * Let the device speak the specified content. After the speaking is finished,
     * decide whether let the device enter listening state according to listenFlag;
     * set listenFlag to true if you need multi-round dialogue mode, otherwise false;
     *
     * @param listenFlag the flag of listen message
     */
    public void speak(String content, Boolean listenFlag) {
        if (isNotInit()) {
            return;
        }
        // listenFlag is a boxed Boolean passed on as it is, so a null value reaches the
        // implementation.
        msdkImpl.speakWithListenFlag(content, listenFlag);
    }

    /**
     * Let the device speak with the specified voice id.
     *
     * @param content    speak content
     * @param listenFlag listen flag
     * @param voiceId    艺人ID
     */
    public void speak(String content, Boolean listenFlag, int voiceId) {
        if (isNotInit()) {
            return;
        }
        msdkImpl.speakWithVoiceId(content, listenFlag, voiceId);
    }

    /**
     * Let the device speak the specified content.
     *
     * @param content speak content
     */
    public void speakRequest(String content) {
        if (isNotInit()) {
            return;
        }
        // Unlike the two speak overloads, this carries no listen flag.
        msdkImpl.speak(content);
    }

    /**
     * 判断当前sdk是否已经初始化
     *
     * @return 如果 msdkImpl 为空，则没有初始化
     */
    private boolean isNotInit() {
        // Logs an error on every failed check, so callers need no log of their own.
        if (msdkImpl == null) {
            Log.e("BotSdk not init");
        }
        return msdkImpl == null;
    }

    /**
     * 向语音端发送是否需要充值。
     *
     * @param authorizationAmount 需要充值的金额
     * @param sellerOrderInfo     卖家（待充值的机器人）信息
     * @param sellerAuthNote      卖家（待充值的机器人）备注
     */
    public void requireCharge(AmountInfo authorizationAmount, SellerOrderStructure sellerOrderInfo, String sellerAuthNote) {
        Log.i("require charge and seller id info:" + sellerOrderInfo);
        // All three arguments must be non-null. The package name passed on is null, unlike the
        // payload-based requireCharge, which forwards the payload's packageName.
        if (authorizationAmount == null || sellerOrderInfo == null || sellerAuthNote == null || isNotInit()) {
            Log.w(" invalid require charge info " + sellerOrderInfo);
            return;
        }
        msdkImpl.requireCharge(authorizationAmount, sellerOrderInfo, sellerAuthNote, null);
    }

    public void uploadLinkClickedEvent(LinkClickedEventPayload linkClickedEventPayload) {
        // An empty or null url is rejected as well as a null payload.
        if (linkClickedEventPayload == null || TextUtils.isEmpty(linkClickedEventPayload.url) || isNotInit()) {
            Log.w(" invalid require link clicked info " + linkClickedEventPayload);
            return;
        }
        msdkImpl.sendLinkClicked(linkClickedEventPayload);
    }

    /**
     * 向语音端发送是否需要充值。
     */
    public void requireCharge(ChargeRequiredEventPayload chargeRequiredEventPayload) {
        // Walks the nested payload so that the field reads below cannot hit a null container;
        // authorizationAmount and sellerAuthorizationNote themselves are not checked.
        if (chargeRequiredEventPayload == null
                || chargeRequiredEventPayload.chargeBaiduPay == null
                || chargeRequiredEventPayload.chargeBaiduPay.authorizeAttributes == null
                || chargeRequiredEventPayload.chargeBaiduPay.sellerOrderAttributes == null
                || isNotInit()) {
            Log.w("require charge info is invalid info:" + chargeRequiredEventPayload);
            return;
        }
        Log.i("require charge and seller id info:" + chargeRequiredEventPayload);
        msdkImpl.requireCharge(chargeRequiredEventPayload.chargeBaiduPay.authorizeAttributes.authorizationAmount,
                chargeRequiredEventPayload.chargeBaiduPay.sellerOrderAttributes,
                chargeRequiredEventPayload.chargeBaiduPay.authorizeAttributes.sellerAuthorizationNote,
                chargeRequiredEventPayload.packageName);
    }

    /**
     * 请求关联账号
     */
    public void requireLinkAccount(String botId) {
        Log.i("require link account:" + botId);
        if (isNotInit()) {
            return;
        }
        msdkImpl.requireLinkAccount(botId);
    }

    /**
     * 设置账户信息和充值信息回调接口
     */
    public void setAccountAndChargeListener(IAccountChargeMsgListener accountChargeMsgListener) {
        Log.i("set account and charge listener :" + accountChargeMsgListener);
        if (isNotInit()) {
            return;
        }
        msdkImpl.setAccountChargeMsgListener(accountChargeMsgListener);
    }

    /**
     * 触发语音平台能力，如打开相机等
     *
     * @param capacity DuerOSCapacity
     * @param payload  payload
     */
    public void triggerDuerOSCapacity(BotMessageProtocol.DuerOSCapacity capacity, String payload) {
        if (isNotInit()) {
            Log.i("trigger dueros capacity fail when triggerDueros capacity:" + capacity.name());
            return;
        }
        String capacityPayload = payload;
        // For the camera-enable capability the caller's payload is discarded and replaced by JSON
        // naming this app, e.g. an app named Demo sends {"appName":"Demo"}; all other capabilities
        // pass the payload unchanged.
        if (capacity == BotMessageProtocol.DuerOSCapacity.AI_DUER_SHOW_REQUEST_ENABLE_CAMERA) {
            StringBuilder stringBuilder = new StringBuilder("{\"appName\":\"");
            stringBuilder.append(ApplicationUtil.getAppName(msdkImpl.getAppContext())).append("\"}");
            capacityPayload = stringBuilder.toString();
        }

        msdkImpl.triggerDuerOSCapacity(capacity, capacityPayload);
    }

    /**
     * 上报埋点消息
     *
     * @param data AnalyticsData
     */
    public void uploadAnalyticsData(AnalyticsData data) {
        Log.i("botsdk impl upload analytics data" + data);
        // Tests msdkImpl directly instead of calling isNotInit, so an uninitialized SDK logs this
        // message rather than the not-init one.
        if (data == null || msdkImpl == null) {
            Log.e("upload analytics data fail and data is:" + data);
            return;
        }
        msdkImpl.uploadAnalytics(data);
    }

    /**
     * 获取合法的BotId
     */
    public String getValidBotId() {
        // Stays null when the SDK is not initialized.
        String validBotId = null;
        if (!isNotInit()) {
            validBotId = msdkImpl.getBotId();
        }
        Log.i("get valid botid and current botid is:" + validBotId);
        return validBotId;
    }

    /**
     * 发送自定义事件
     *
     * @param eventName            eventName
     * @param nameSpace            nameSpace
     * @param needDialogRequestId  needDialogRequestId
     * @param eventPayloadTemplate eventPayloadTemplate
     */
    public void sendEvent(String eventName, String nameSpace, boolean needDialogRequestId,
                          String eventPayloadTemplate) {
        Log.i("sendEvent:" + eventName + " nameSpace:" + nameSpace + " needDialogRequestId:" +
                needDialogRequestId + " payload:" + eventPayloadTemplate);
        if (isNotInit()) {
            return;
        }

        // All four arguments are forwarded unchecked; only initialization is tested.
        msdkImpl.sendIntentRequest(eventName, nameSpace, needDialogRequestId, eventPayloadTemplate);
    }
}
