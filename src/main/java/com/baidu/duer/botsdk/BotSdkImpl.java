/*
 * Connects a client app to a master service, or in a cloud phone environment to a remote client
 * through CloudGameSDK, and exchanges Android Messages with it. The constructor finds the service
 * by intent query and binds it. register and doRegister build a verification Bundle and queue its
 * sending through bindStateHolder.runOnBound. Replies arrive on BotMessageHandler on the main
 * looper, which turns each Bundle into a Map and dispatches on msg.what to verification steps or
 * listener callbacks. Every outgoing request goes through sendMessage. A non-null registerInfo or
 * localVerifyInfo marks a registration in flight, and registered gates getBotId.
 */
package com.baidu.duer.botsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.directive.payload.JsonUtil;
import com.baidu.duer.bot.directive.payload.NotifyBuyStatusPayload;
import com.baidu.duer.bot.directive.payload.NotifyChargeStatusPayload;
import com.baidu.duer.bot.directive.payload.NotifyLinkAccountSuccessPayload;
import com.baidu.duer.bot.event.payload.ChargeEvent;
import com.baidu.duer.bot.event.payload.ChargeRequiredEventPayload;
import com.baidu.duer.bot.event.payload.LinkAccountRequiredEvent;
import com.baidu.duer.bot.event.payload.LinkAccountRequiredEventPayload;
import com.baidu.duer.bot.event.payload.LinkClickedEvent;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.bot.event.payload.SellerOrderStructure;
import com.baidu.duer.bot.util.AnalyticsData;
import com.baidu.duer.bot.util.SignChecker;
import com.baidu.duer.botsdk.BotBindStateHolder.BotBindState;
import com.baidu.duer.botsdk.IDialogStateListener.DialogState;
import com.baidu.duer.botsdk.gamebox.CloudGameSDK;
import com.baidu.duer.botsdk.gamebox.IDataReceivedCallback;
import com.baidu.duer.botsdk.util.ClientAnalyticsAdapter;
import com.baidu.duer.botsdk.util.HeartBeatReporter;
import com.baidu.duer.botsdk.util.LocalVerifyUtil;
import com.baidu.duer.botsdk.util.MessageConvertUtil;
import com.baidu.duer.botsdk.util.SignatureUtils;
import com.baidu.duer.botsdk.util.messageutil.IMessageDispatcher;
import com.baidu.duer.botsdk.util.messageutil.MessageDispatchUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

class BotSdkImpl {

    /**
     * Passed as the bindService flags; the value 1 equals Context.BIND_AUTO_CREATE, so binding
     * creates the service if it is not running.
     */
    private final static int BIND_BOT_MASTER_SERVICE = 1;

    /***
     * application context.
     */
    private final Context appContext;
    /***
     * callback listener.
     */
    private IBotMessageListener botMessageListener;

    /**
     * Receives states decoded from message 517; while it is null those messages are dropped before
     * any decoding.
     */
    private IDialogStateListener dialogStateListener;
    /***
     * master service package name.
     */
    private String masterPackageName;
    /***
     * message handler.
     */
    private final BotMessageHandler mainHandler = new BotMessageHandler(Looper.getMainLooper());
    /***
     * master messenger.
     */
    private Messenger masterMessenger;

    /***
     * client messenger
     */
    private Messenger clientMessenger;

    /***
     * bind status holder.
     */
    private final BotBindStateHolder bindStateHolder = new BotBindStateHolder();

    /***
     * bot registered information.
     */
    private Bundle registerInfo;
    /***
     * bot local verify related information.
     */
    private Bundle localVerifyInfo;

    /**
     * Set to true only by onRegisterSucceed or by a BOT_RESUMED status update in
     * shouldRejectCapacity; until then getBotId returns null even though botId is already
     * assigned.
     */
    private boolean registered = false;

    /**
     * Target for the 520, 522 and 519 notifications; when it is null those notifications are
     * logged and otherwise ignored.
     */
    private IAccountChargeMsgListener accountChargeListener;
    /***
     * bot app id
     */
    private String botId;
    /**
     * service connection
     */
    private ServiceConnection masterServiceConnection = new ServiceConnection() {
        // masterMessenger is assigned before the bind state changes, so code reacting to
        // BOT_BIND_SUCCESS already finds a messenger that sendMessage can use.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            masterMessenger = new Messenger(service);
            // Only when the host app is the cloudapp package, messages handed to
            // MessageDispatchUtil are forwarded to the master service; handleMessage does the
            // reverse through dispatchGameBoxData.
            if (appContext != null && "com.baidu.duer.cloudapp".equals(appContext.getPackageName())) {
                MessageDispatchUtil.setDispatcher(new IMessageDispatcher() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        Log.i("dispatch GameBoxService message to MasterSDK msg:" + msg.what + " data:" + msg.getData());
                        sendMessage(msg.what, msg.getData());
                    }
                });
            }
            Log.i("onServiceConnected");
            if (botMessageListener != null) {
                botMessageListener.onConnect();
            }
            bindStateHolder.setState(BotBindState.BOT_BIND_SUCCESS);
        }

        /***
         * called if and only if the master service is crashed or killed.
         * it will also trigger onDisconnect interface.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the messenger makes later sendMessage calls fall back to cloud dispatch or
            // be dropped, and BOT_NONE makes isBotReady return false.
            masterMessenger = null;
            bindStateHolder.setState(BotBindState.BOT_NONE);
            if (botMessageListener != null) {
                botMessageListener.onDisconnect();
            }
            Log.i("onServiceDisconnected");
        }
    };

    /***
     * constructor method.
     * @param context application context
     */
    BotSdkImpl(Context context, int channel) {
        //get application context
        this.appContext = context.getApplicationContext();
        Log.i("Sdk Version Name: 1.57.5");
        CloudGameSDK.setChannel(channel);
        // In a cloud phone environment no service is bound. Incoming data maps are rebuilt into
        // Messages and posted to mainHandler, so they take the same path as binder replies. The
        // state is set to bound directly, and masterPackageName stays null, which doRegister
        // tolerates only in this environment.
        if (CloudGameSDK.getInstance(context).isCloudPhoneEnvironment()) {
            CloudGameSDK.getInstance(context).listenerClient(new IDataReceivedCallback() {
                @Override
                public void onReceive(Map<String, String> data) {
                    Log.i("on receive custom data and data is:" + data);
                    // 云手机环境中收到的是打包成map的消息，需要还原成Message
                    Message msg = MessageConvertUtil.unpackMapToMessage(data);
                    mainHandler.sendMessage(msg);
                }
            });
            bindStateHolder.setState(BotBindState.BOT_BIND_SUCCESS);
            return;
        }

        // 查找 MasterService
        Intent intent = new Intent("com.baidu.duer.bot.communication");
        // Picks the first resolved service whose class name matches the master service. If none
        // matches, masterPackageName stays null, nothing is bound, and doRegister later reports -2
        // outside the cloud phone environment.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.serviceInfo.name.equals("com.baidu.duer.botmasersdk.BotMasterService")) {
                    masterPackageName = resolveInfo.serviceInfo.packageName;
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(masterPackageName)) {
            Log.i("found bot service: " + masterPackageName);
            // clientMessenger wraps mainHandler and is placed in replyTo of every outgoing
            // message, so replies are handled on the main thread.
            clientMessenger = new Messenger(mainHandler);
            // 绑定 MasterService
            bindMasterService();
        }
    }

    /***
     * register to master sdk.
     * @param listener callbackListener
     * @param botId bot id
     * @param signatureKey  secret key
     */
    void register(IBotMessageListener listener, String botId, String signatureKey) {

        // A registration counts as in progress while either bundle is non-null.
        // onLocalVerifyFinish and onVerifyFinish clear them, which allows register to be called
        // again.
        synchronized (this) {
            if (localVerifyInfo != null || registerInfo != null) {
                Log.e("current is registering, please don't call register again");
                return;
            }
        }

        this.botMessageListener = listener;
        this.botId = botId;

        // With a license file the app verifies locally, sending message 3 with the license lines,
        // botid and signature key. Otherwise it signs two random strings and takes the doRegister
        // path.
        if (LocalVerifyUtil.appHasLicense(appContext)) {
            // 如果存在License文件，就用License去验证
            ArrayList<String> licenseBase64String = LocalVerifyUtil.getLicenseBase64String(appContext);
            // An unreadable license fails with code -4, the same code onLocalVerifyFinish uses for
            // a rejected license.
            if (licenseBase64String == null) {
                Log.e("app has license file but read license fail");
                botMessageListener.onRegisterFailed(-4);
                registered = false;
                bindStateHolder.setState(BotBindState.BOT_NONE);
                return;
            }
            localVerifyInfo = new Bundle();
            localVerifyInfo.putStringArrayList("localVerifyLicense", licenseBase64String);
            localVerifyInfo.putString("botid", botId);
            localVerifyInfo.putString("localVerifySignatureKey", signatureKey);
            // The logged copy drops the signature key so that the key never reaches the log.
            Bundle loggedInfo = new Bundle(localVerifyInfo);
            loggedInfo.remove("localVerifySignatureKey");
            Log.i("local verify and register info:" + loggedInfo);

            // 本地证书验证，去掉签名验证
            bindStateHolder.runOnBound(new Runnable() {
                @Override
                public void run() {
                    // The copy is taken when the Runnable runs, not when it is queued, so it
                    // reflects localVerifyInfo at that moment.
                    Bundle data = new Bundle(localVerifyInfo);
                    sendMessage(3, data);
                }
            });
        } else {
            // signature2 is kept locally and stripped from the request in sendRegisterRequest.
            // onVerifyFinish can then accept a reply only if it returns that same value.
            String random1 = SignatureUtils.getRandomString();
            String signature1 = SignatureUtils.sign(random1, signatureKey);
            String random2 = SignatureUtils.getRandomString();
            String signature2 = SignatureUtils.sign(random2, signatureKey);
            doRegister(listener, botId, random1, signature1, random2, signature2);
        }
    }

    void doRegister(IBotMessageListener listener, String botId, String random1, String signature1, String random2, String signature2) {

        this.botId = botId;
        registered = false;

        Log.i("start register and master pkg name:" + masterPackageName);
        // Fails with -2 only when no master package was found, a listener exists, and the app is
        // not in a cloud phone environment. With a null listener the request is still queued.
        if (masterPackageName == null && listener != null && !CloudGameSDK.getInstance(appContext).isCloudPhoneEnvironment()) {
            listener.onRegisterFailed(-2);
            return;
        }

        // Also guards direct calls to doRegister that skip the check in register.
        if (registerInfo != null) {
            Log.e("current is registering, please do not register!");
            return;
        }

        String packageName = appContext.getPackageName();
        // The MD5 of the app's signing certificate is sent in the request alongside the bot id and
        // signatures.
        String mD5 = SignChecker.getAppSignMD5(appContext, packageName);

        this.botMessageListener = listener;

        registerInfo = new Bundle();
        registerInfo.putString("botId", botId);
        registerInfo.putString("random1", random1);
        registerInfo.putString("signature1", signature1);
        registerInfo.putString("random2", random2);
        registerInfo.putString("signature2", signature2);

        registerInfo.putString("apkSignatureMD5", mD5);

        Log.i("register info:" + registerInfo);

        // Deferred until the bind state allows it; sendRegisterRequest reads registerInfo when it
        // actually runs.
        bindStateHolder.runOnBound(new Runnable() {
            @Override
            public void run() {
                sendRegisterRequest();
            }
        });
    }

    /***
     * unregister bot on client-side.
     */
    void unregister() {
        // Drops both messengers, so later sends are dropped or go to the cloud route. Unbinding
        // errors, for example when the service was never bound, are logged and swallowed. The
        // listener gets onDisconnect and is then cleared, so no further callbacks reach it.
        Log.i("unregister");
        masterMessenger = null;
        clientMessenger = null;
        bindStateHolder.setState(BotBindState.BOT_NONE);
        try {
            appContext.unbindService(masterServiceConnection);
        } catch (Throwable e) {
            Log.w(e);
        }
        if (botMessageListener != null) {
            botMessageListener.onDisconnect();
        }
        botMessageListener = null;
    }

    boolean isBotReady() {
        // Only the server verification paths in onVerifyFinish set BOT_READY. A local license pass
        // sets BOT_LOCAL_VERIFY_PASS, so this stays false on that path.
        return bindStateHolder.getState() == BotBindState.BOT_READY;
    }

    /***
     * send the ui context of the bot to master service.
     * @param uiContext ui context payload, may be null.
     */
    void sendUiContext(UiContextPayload uiContext) {
        // A null context still sends message 257, just without a data Bundle.
        if (uiContext == null) {
            sendMessage(257, null);
        } else {
            Bundle messageData = new Bundle();
            messageData.putString("payload",
                    JsonUtil.toJson(uiContext));
            sendMessage(257, messageData);
        }
    }

    /**
     * send event to duer sdk to stop current dialog.
     */
    void sendStopSignal() {
        sendEmptyMessage(259);
    }

    /**
     * send the target text to speak.
     *
     * @param content          speak text
     * @param listenAfterSpeak if continue listen after speak.
     */
    void speakWithListenFlag(String content, Boolean listenAfterSpeak) {
        // listenAfterSpeak is unboxed by putBoolean, so it must not be null.
        Bundle bundle = new Bundle();
        bundle.putString("text", content);
        bundle.putBoolean("listenAfterSpeak", listenAfterSpeak);
        sendMessage(260, bundle);
    }

    /**
     * send the target text to speak.
     *
     * @param content speak text
     */
    void speak(String content) {
        speakWithListenFlag(content, false);
    }


    /**
     * 设置主音色情感
     *
     * @param content          speak text
     * @param listenAfterSpeak if continue listen after speak.
     * @param emotionId        voice id
     */
    void speakWithVoiceId(String content, Boolean listenAfterSpeak, int emotionId) {
        // Uses the same message 260 as speakWithListenFlag and adds the voiceId key.
        Bundle bundle = new Bundle();
        bundle.putString("text", content);
        bundle.putBoolean("listenAfterSpeak", listenAfterSpeak);
        bundle.putInt("voiceId", emotionId);
        sendMessage(260, bundle);
    }

    /**
     * handler to process the incoming message.
     */
    private class BotMessageHandler extends Handler {

        /**
         * constructor method.
         *
         * @param looper target message loop.
         */
        BotMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            if (data == null) {
                return;
            }

            data.isEmpty();
            Log.i("BotSdkImpl handleMessage: what 0x" + Integer.toHexString(msg.what) + " data " +
                    data + " packageName " + masterPackageName + " container:" + appContext.getPackageName());
            // Mirrors the dispatcher installed in onServiceConnected: the cloudapp host forwards
            // every incoming message to MessageDispatchUtil before handling it itself.
            if ("com.baidu.duer.cloudapp".equals(appContext.getPackageName())) {
                MessageDispatchUtil.dispatchGameBoxData(msg);
            }

            // A sender may put a serialized map under message_map; otherwise the Bundle itself is
            // converted. Every case below reads only from the map.
            Serializable serializable = data.getSerializable("message_map");
            Log.i("BotSdkImpl handleMessage map:" + serializable);
            Map map;
            if (serializable == null) {

                // 如果数据结构不是map，那么转成map来处理
                map = MessageConvertUtil.bundleToMap(data);

            } else {
                map = (Map) serializable;
            }

            if (map == null) {
                return;
            }

            // Any cast failure or listener exception is logged and swallowed, so one malformed
            // message does not crash the main looper.
            try {
                Log.i("hanlde msg:" + msg.what);
                switch (msg.what) {
                    case 2:
                        onVerifyFinish(map);
                        break;
                    case 4:
                        onLocalVerifyFinish(map);
                        break;
                    // The payload is parsed in handleIntentPayload. The analytics event is
                    // reported in every case, carrying only whether the payload was empty.
                    case 513: {
                        String payload = null;
                        if (map != null) {
                            payload = (String) map.get("payload");
                            handleIntentPayload(payload);
                        }
                        reportClientEvent("ai.dueros.device_interface.bot_app_sdk",
                                "HandleIntent",
                                payload);
                        break;
                    }
                    // Parameter values are turned into strings before reaching the listener. For
                    // example, {page: 2} becomes {page: "2"}, and a null value becomes the text
                    // "null".
                    case 514: {
                        String url = (String) map.get("url");
                        Object obj = map.get("key_click_link_params");
                        HashMap<String, String> paramMap = new HashMap<>();
                        if (obj != null) {
                            Map<String, Object> paramsMap = (Map<String, Object>) obj;
                            for (String key : paramsMap.keySet()) {
                                paramMap.put(key, String.valueOf(paramsMap.get(key)));
                            }
                        }
                        handleClickLink(url, paramMap);

                        reportClientEvent("ai.dueros.device_interface.extensions.custom_user_interaction",
                                "ClickLink",
                                url);
                        break;
                    }
                    case 515: {
                        if (map != null) {
                            // The cast requires an Integer under "event"; a missing one throws and
                            // is caught below. A value of 0 is not forwarded by
                            // handleScreenNavigatorEvent.
                            int event = (int) map.get("event");
                            handleScreenNavigatorEvent(event);
                        }
                        break;
                    }
                    case 520: {
                        String payload = null;
                        if (map != null) {
                            // String.valueOf turns a missing payload into the text "null" rather
                            // than null, so reportClientEvent then records it as non-empty.
                            payload = String.valueOf(map.get("payload"));
                            handleChargeStatus(JsonUtil.rawToPayload(payload, NotifyChargeStatusPayload.class));
                        }
                        reportClientEvent("ai.dueros.device_interface.bot_app_sdk",
                                "NotifyChargeStatus",
                                payload);
                        break;
                    }
                    case 522: {
                        String payload = null;
                        if (map != null) {
                            payload = String.valueOf(map.get("payload"));
                            handleBuyStatus(JsonUtil.rawToPayload(payload, NotifyBuyStatusPayload.class));
                        }
                        reportClientEvent("ai.dueros.device_interface.bot_app_sdk",
                                "NotifyBuyStatus",
                                payload);
                        break;
                    }
                    case 519: {
                        String payload = null;
                        if (map != null) {
                            // Unlike 520 and 522, the cast keeps a missing payload as null, which
                            // reportClientEvent records as empty.
                            payload = (String) map.get("payload");
                            handleLinkAccountSuccess(JsonUtil.rawToPayload(payload, NotifyLinkAccountSuccessPayload.class));
                        }
                        reportClientEvent("ai.dueros.device_interface.bot_app_sdk",
                                "NotifyLinkAccountSuccess",
                                payload);
                        break;
                    }
                    case 516:
                        // A close request from the service notifies the listener and unregisters.
                        handleCloseRequest();
                        break;
                    case 517:
                        // Returning here also skips super.handleMessage. A status is dispatched
                        // only when the key is present, and it must be an Integer.
                        if (dialogStateListener == null) {
                            return;
                        }
                        if (map != null && map.get("key_dialog_status") != null) {
                            int status = (int) map.get("key_dialog_status");
                            dispatchDialogState(status);
                        }
                        break;
                    default:
                        // Unknown codes go to Handler's default handling, which does nothing with
                        // them.
                        super.handleMessage(msg);
                        break;
                }
            } catch (Throwable e) {
                Log.e(e);
            }
        }
    }

    public void setDialogStateListener(IDialogStateListener listener) {
        dialogStateListener = listener;
    }

    /**
     * Maps numeric statuses to DialogState; for example, 4 becomes SPEAKING. Any unlisted value,
     * including 0 and 1, becomes IDLE. Callers check dialogStateListener first.
     */
    private void dispatchDialogState(int status) {
        DialogState dialogState;
        switch (status) {
            case 2:
                dialogState = DialogState.LISTENING;
                break;
            case 3:
                dialogState = DialogState.THINKING;
                break;
            case 4:
                dialogState = DialogState.SPEAKING;
                break;
            case 5:
                dialogState = DialogState.TTS_INTERRUPT;
                break;
            case 6:
                dialogState = DialogState.TTS_START;
                break;
            case 7:
                dialogState = DialogState.TTS_FINISH;
                break;
            default:
                dialogState = DialogState.IDLE;
        }
        dialogStateListener.onDialogStateChanged(dialogState);
    }

    /***
     * start to bind Bot Master Service.
     */
    private void bindMasterService() {

        if (TextUtils.isEmpty(masterPackageName)) {
            Log.e("not found master service");
            return;
        }

        bindStateHolder.setState(BotBindState.BOT_BINDING);
        Intent intentService = new Intent();
        // The explicit component targets the discovered package. The action and the extras carry
        // this app's package name and SDK version.
        intentService.setComponent(new ComponentName(masterPackageName, "com.baidu.duer.botmasersdk.BotMasterService"));
        intentService.setAction(appContext.getPackageName());
        intentService.putExtra("bot_package_name", appContext.getPackageName());
        intentService.putExtra("bot_sdk_version", "1.57.5");

        bindStateHolder.setState(BotBindState.BOT_BINDING);
        Log.i("doBind: " + intentService + " \uff0c " + intentService.getExtras());
        try {
            // A refused bind sets BOT_NONE first, so handleCloseRequest only notifies the
            // listener. A thrown exception leaves the state at BOT_BINDING, so handleCloseRequest
            // also runs unregister.
            if (!appContext.bindService(intentService,
                    masterServiceConnection, BIND_BOT_MASTER_SERVICE)) {
                bindStateHolder.setState(BotBindState.BOT_NONE);
                handleCloseRequest();
            }
        } catch (Exception e) {
            Log.e("bind master service fail, close client app");
            Log.e(e);
            handleCloseRequest();
        }
    }

    /***
     * send register message to master app.
     */
    private void sendRegisterRequest() {
        // Works on a copy so that removing signature2 leaves registerInfo intact for the
        // comparison in onVerifyFinish.
        Bundle data = new Bundle(registerInfo);
        // 验证过程中，去掉signature2
        data.remove("signature2");
        sendMessage(1, data);
    }


    /***
     *  local verify finish.
     *
     * @param data message data.
     */
    private void onLocalVerifyFinish(Map data) {

        Log.i("on local verify finish and localVerifyInfo botid:"
                + (localVerifyInfo == null ? null : localVerifyInfo.getString("botid")));
        // Replies that arrive without a pending local verification, such as duplicates, are
        // ignored.
        if (localVerifyInfo == null) {
            // no need this message.
            return;
        }

        // Cleared before the result is read, so register may be called again whether verification
        // passed or failed.
        localVerifyInfo = null;
        if (data == null || !data.containsKey("localVerifyResult")) {

            registered = false;
            botMessageListener.onRegisterFailed(-4);
            bindStateHolder.setState(BotBindState.BOT_NONE);

        } else {

            // The result must be stored as a Boolean. A false result fails with -4, like a missing
            // key.
            boolean result = (boolean) data.get("localVerifyResult");
            if (result) {
                // 本地验证通过
                onRegisterSucceed();
                // onRegisterSucceed runs before the state changes, so the listener's callback sees
                // the earlier bind state.
                bindStateHolder.setState(BotBindState.BOT_LOCAL_VERIFY_PASS);
            } else {
                registered = false;
                botMessageListener.onRegisterFailed(-4);
                bindStateHolder.setState(BotBindState.BOT_NONE);
            }
        }
    }


    private void onRegisterSucceed() {
        registered = true;
        Log.i("on register success and check if need heartbeat report");
        // Runs on every successful registration, local or server.
        HeartBeatReporter.checkNeedUploadHeartBeat();
        if (botMessageListener != null) {
            botMessageListener.onRegisterSucceed();
        }
    }

    /***
     * verify result come back.
     *
     * @param data message data.
     */
    private void onVerifyFinish(Map data) {
        // Success is checked in order: a whitelist flag, parsed case-insensitively, so "TRUE"
        // passes; then a returned signature2 equal to the bot id; then a returned signature2 equal
        // to the kept one. For example, kept "abc" with reply "abc" succeeds, while a reply of
        // null or "abd" fails with -1, sets BOT_NONE, and closes the app. registerInfo is cleared
        // on every path past the null check, so a late duplicate reply is ignored.
        Log.i("msgdata:" + data + " mVerifyInfo:" + registerInfo);
        if (registerInfo == null) {
            return;
        }

        // 如果是whiteListAPK,那么验证通过
        if (data != null && data.containsKey("whiteListAPK") &&
                Boolean.parseBoolean(String.valueOf(data.get("whiteListAPK")))) {
            Log.i("white list apk, check succeed");
            registerInfo = null;
            bindStateHolder.setState(BotBindState.BOT_READY);
            onRegisterSucceed();
            return;
        }

        // A null data map gives a null expected value, which matches none of the success checks
        // and leads to failure.
        String expected = data == null ? null : (String) data.get("signature2");
        String actual = registerInfo.getString("signature2");

        // 如果signature2和botid一样，注册成功
        if (expected != null && expected.equals(registerInfo.getString("botId"))) {
            registerInfo = null;
            bindStateHolder.setState(BotBindState.BOT_READY);
            Log.i("verify is local APP, register success, sync app status");
            onRegisterSucceed();
            return;
        }

        registerInfo = null;

        if (actual != null && actual.equals(expected)) {
            bindStateHolder.setState(BotBindState.BOT_READY);
            Log.i("onVerifyFinish syncAppStatus");
            onRegisterSucceed();
        } else {
            if (botMessageListener != null) {
                botMessageListener.onRegisterFailed(-1);
            }
            bindStateHolder.setState(BotBindState.BOT_NONE);
            handleCloseRequest();
        }

    }

    private void handleIntentPayload(String payload) {
        try {
            // optString yields an empty string for missing keys. Intents consumed by
            // interceptIntent never reach the listener, and malformed JSON is only logged.
            JSONObject contentJson = new JSONObject(payload);
            String token = contentJson.optString("token");
            BotIdentity botIdentity = new BotIdentity(contentJson.optJSONObject("app"));
            BotIntent intent = new BotIntent(contentJson.optJSONObject("intent"));
            String customData = contentJson.optString("customData");

            boolean shouldIntercept = interceptIntent(intent);

            Log.i("try to dispatch intent to listener:" + botMessageListener + " and should intercept:" + shouldIntercept);
            if (botMessageListener != null && !shouldIntercept) {
                botMessageListener.onHandleIntent(token, botIdentity, intent, customData);
            }
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    private void handleClickLink(String url, HashMap<String, String> paramMap) {
        Log.i("onClickLink: " + url + " , paramMap:" + paramMap + " listener:" + botMessageListener);
        // A missing listener or an empty url goes to reportError, and the listener is not called.
        if (botMessageListener == null || TextUtils.isEmpty(url)) {
            reportError("上报事件格式非法，url为空");
        } else {
            botMessageListener.onClickLink(url, paramMap);
        }
    }

    private void handleScreenNavigatorEvent(int event) {
        // Event 0 is treated as no event and is not forwarded.
        if (botMessageListener != null && event != 0) {
            botMessageListener.onHandleScreenNavigatorEvent(event);
        }
    }

    private void handleChargeStatus(NotifyChargeStatusPayload payload) {
        Log.i("botsdk impl handle notify charge and listener:" + accountChargeListener);
        // A charge notification without authorizationDetails is dropped, because all of its
        // amounts and the timestamp come from that object.
        if (accountChargeListener != null && payload != null && payload.authorizationDetails != null) {
            accountChargeListener.onChargeStatusUpdated(payload.purchaseResult,
                    payload.authorizationDetails.authorizationAmount,
                    payload.authorizationDetails.capturedAmount,
                    payload.authorizationDetails.creationTimestamp,
                    payload.baiduOrderReferenceId,
                    payload.sellerOrderId,
                    payload.message);
        }
    }

    private void handleBuyStatus(NotifyBuyStatusPayload payload) {
        Log.i("botsdk impl handle notify buy status:" + payload + " and listener:" + accountChargeListener);
        // A buy notification is forwarded only with payload.app present, since the access token is
        // read from it.
        if (accountChargeListener != null && payload != null && payload.app != null) {
            accountChargeListener.onBuyStatusUpdated(payload.purchaseResult,
                    payload.productId,
                    payload.baiduOrderReferenceId,
                    payload.sellerOrderId,
                    payload.message,
                    payload.app.accessToken);
        }
    }

    private void handleLinkAccountSuccess(NotifyLinkAccountSuccessPayload payload) {
        Log.i("botsdk impl handle notify charge status:" + payload + " and listener:" + accountChargeListener);
        // Like handleBuyStatus, this requires payload.app, which supplies both the url and the
        // access token.
        if (accountChargeListener != null && payload != null && payload.app != null) {
            accountChargeListener.onLinkAccountSucceed(payload.app.url, payload.app.accessToken);
        }
    }

    /**
     * bot request to close client app.
     */
    private void handleCloseRequest() {
        Log.i(" on close requested ");
        // The listener hears onCloseRequested before unregister sends onDisconnect. The state
        // check prevents a second unbind and onDisconnect when the SDK is already in BOT_NONE.
        if (botMessageListener != null) {
            botMessageListener.onCloseRequested();
        }

        if (!BotBindState.BOT_NONE.equals(bindStateHolder.getState())) {
            unregister();
        }
    }

    /**
     * 单次支付协议
     */

    void requireCharge(AmountInfo amountInfo, SellerOrderStructure sellerOrderStructure,
                       String sellerAuthorizationNote, String packageName) {
        // sellerOrderStructure must be non-null, because it is dereferenced here. The amount
        // string is parsed as a float: "0" passes, "-1" is rejected, and "abc" is rejected as
        // malformed, all before anything is sent.
        Log.i("require charge and seller order id:" + sellerOrderStructure.sellerOrderId);

        try {
            float fl = Float.valueOf(amountInfo.amount);
            if (fl < 0) {
                reportError("支付金额信息非法");
                return;
            }
        } catch (NumberFormatException e) {
            reportError("支付金额格式有误");
            return;
        }
        ChargeRequiredEventPayload.AuthorizeAttribute authorizeAttribute = new
                ChargeRequiredEventPayload.AuthorizeAttribute();
        authorizeAttribute.authorizationAmount = amountInfo;
        authorizeAttribute.sellerAuthorizationNote = sellerAuthorizationNote;
        ChargeRequiredEventPayload chargeRequiredEventPayload = new ChargeRequiredEventPayload();
        chargeRequiredEventPayload.chargeBaiduPay = new ChargeRequiredEventPayload.ChargeBaiduPay();
        chargeRequiredEventPayload.chargeBaiduPay.authorizeAttributes = authorizeAttribute;
        chargeRequiredEventPayload.chargeBaiduPay.sellerOrderAttributes = sellerOrderStructure;

        if (packageName == null) {
            packageName = appContext.getPackageName();
        }
        // In a cloud phone environment, a name that getRealPackageName returns unchanged gets the
        // prefix "cloudapp."; for example, com.example.game becomes cloudapp.com.example.game.
        // Elsewhere the name is used as is.
        chargeRequiredEventPayload.packageName =
                CloudGameSDK.getInstance(appContext).isCloudPhoneEnvironment()
                        && Objects.equals(BotMessageProtocol.SpecialAPPs.getRealPackageName(packageName), packageName)
                        ? "cloudapp." + packageName : packageName;

        Log.debug("require charge and charge msg:" + chargeRequiredEventPayload);
        ChargeEvent chargeEvent = new ChargeEvent(chargeRequiredEventPayload);

        Bundle bundle = new Bundle();
        String event = JsonUtil.toJson(chargeEvent);
        bundle.putString("event", event);
        // Charge, link-clicked, link-account and intent requests all travel as message 263 and
        // differ only in their Bundle content.
        sendMessage(263, bundle);
    }

    /**
     * send a link clicked event to master service.
     *
     * @param eventPayload link clicked payload
     */
    void sendLinkClicked(LinkClickedEventPayload eventPayload) {
        Log.i("shend linkClicked event:" + eventPayload);
        // An empty url is rejected without sending anything.
        if (eventPayload == null || TextUtils.isEmpty(eventPayload.url)) {
            reportError("上报事件内容为空");
            return;
        }

        LinkClickedEvent linkClickedEvent = new LinkClickedEvent(eventPayload);
        Bundle bundle = new Bundle();
        String event = JsonUtil.toJson(linkClickedEvent);
        bundle.putString("event", event);
        sendMessage(263, bundle);
    }

    /**
     * 要求用户进行Link关联
     *
     * @param packageName package name, the own package name if null
     */

    void requireLinkAccount(String packageName) {
        Log.i("require link account:" + packageName);
        LinkAccountRequiredEventPayload payload = new LinkAccountRequiredEventPayload();
        if (packageName == null) {
            packageName = appContext.getPackageName();
        }
        // Uses the same cloud phone prefix rule as requireCharge.
        payload.packageName = CloudGameSDK.getInstance(appContext).isCloudPhoneEnvironment()
                && Objects.equals(BotMessageProtocol.SpecialAPPs.getRealPackageName(packageName), packageName)
                ? "cloudapp." + packageName : packageName;

        Bundle bundle = new Bundle();
        String event = JsonUtil.toJson(new LinkAccountRequiredEvent(payload));
        bundle.putString("event", event);
        sendMessage(263, bundle);
    }

    /**
     * client app set charge listener
     *
     * @param listener message listener
     */
    void setAccountChargeMsgListener(IAccountChargeMsgListener listener) {
        this.accountChargeListener = listener;
    }


    /***
     * send message without data.
     * @param what message what
     */
    private void sendEmptyMessage(int what) {
        sendMessage(what, null);
    }

    /***
     * send message to master service.
     * @param what message what.
     * @param data message obj.
     */
    private void sendMessage(int what, Bundle data) {

        // There are three routes. With a bound messenger the message goes over the binder. With no
        // messenger in a cloud phone environment, it is packed into a map, JSON-encoded under
        // cloud_bot_message, and sent to the remote client. Otherwise it is only logged and
        // dropped.
        if (masterMessenger == null) {
            if (CloudGameSDK.getInstance(appContext).isCloudPhoneEnvironment()) {

                Message msg = Message.obtain();
                msg.replyTo = clientMessenger;
                msg.what = what;
                msg.setData(data);
                Log.i("dispatch msg to gamebox:" + msg.what + " data:" + msg.getData());
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("cloud_bot_message", JsonUtil.toJson(MessageConvertUtil.packMessageToMap(msg)));
                CloudGameSDK.getInstance(appContext).sendCustomDataToClient(stringMap);
            } else {
                Log.i("updateClientContext BOT NOT READY" + "mStatus= " + bindStateHolder.getState() +
                        " mMasterMessenger = null " + (masterMessenger == null));
                Log.i("send msg fail,what: 0x" + Integer.toHexString(what) + " bundle:" + data);
            }
        } else {

            Log.i("sendMessage: what: 0x" + Integer.toHexString(what) + " data: "
                    + data + " packageName " + masterPackageName);
            try {
                Message msg = Message.obtain();
                msg.replyTo = clientMessenger;
                msg.what = what;
                msg.setData(data);
                // Send failures, such as a dead service, are logged, not thrown, so callers never
                // learn whether a message was delivered.
                masterMessenger.send(msg);
            } catch (Exception e) {
                Log.e("sendMessage BOT READY" + e);
            }
        }
    }

    public Messenger getClientMessenger() {
        return clientMessenger;
    }


    /***
     * 中控触发指定DuerOS能力
     * @param capacity 触发的能力名称，参见 {@link com.baidu.duer.bot.BotMessageProtocol.DuerOSCapacity}
     * @param triggerParams 参数，根据具体能力而定
     */
    void triggerDuerOSCapacity(BotMessageProtocol.DuerOSCapacity capacity, String triggerParams) {

        // A rejected capacity request is never sent.
        if (shouldRejectCapacity(capacity, triggerParams)) {
            Log.e("invalid dueros capacity request, pkgName:" + appContext.getPackageName() +
                    " and capacity:" + capacity);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("key_trigger_dueros_capacity_name", capacity.name());
        // The params key is added only when triggerParams is non-empty.
        if (!TextUtils.isEmpty(triggerParams)) {
            bundle.putString("key_trigger_dueros_capacity_params", triggerParams);
        }
        sendMessage(267, bundle);
    }

    private boolean shouldRejectCapacity(BotMessageProtocol.DuerOSCapacity capacity, String triggerParams) {
        // Only the bot status update capacity is filtered. It is refused for apps whose package
        // has no recognised prefix, and every other capacity passes.
        if (capacity == BotMessageProtocol.DuerOSCapacity.AI_DUER_SHOW_UPDATE_BOT_STATUS) {
            // 这里要筛选一下，要来自于合法的业务app
            if (BotMessageProtocol.SpecialAPPs.getPrefixFromPackageName(appContext.getPackageName()) == null) {
                // 禁用掉这个能力
                return true;
            } else {
                // 要处理该指令，首先检测这个状态是不是resumed，如果是，解除禁用状态
                BotMessageProtocol.BotStatusInfo botStatusInfo =
                        JsonUtil.toObject(triggerParams, BotMessageProtocol.BotStatusInfo.class);
                // Besides allowing the request, a BOT_RESUMED status with a non-empty botAppId
                // replaces botId and sets registered. The request is then still sent.
                if (botStatusInfo != null && !TextUtils.isEmpty(botStatusInfo.botAppId)
                        && botStatusInfo.botStatus == BotMessageProtocol.BotStatus.BOT_RESUMED) {
                    Log.i("try to update botId when bot resumed and new botId:" + botStatusInfo.botAppId);
                    // The prefix is removed only when the dot is neither first nor last. For
                    // example, "abc.123" becomes "123", while ".123" and "abc." are kept whole.
                    int dotIndex = botStatusInfo.botAppId.indexOf('.');
                    if (dotIndex > 0 && (dotIndex < (botStatusInfo.botAppId.length() - 1))) {
                        // 如果有id前缀，剔除前缀
                        botId = botStatusInfo.botAppId.substring(dotIndex + 1);
                    } else {
                        botId = botStatusInfo.botAppId;
                    }
                    registered = true;
                }
            }
        }
        return false;
    }

    /***
     * 上报应用埋点数据
     * @param analyticsData 埋点数据
     */
    void uploadAnalytics(AnalyticsData analyticsData) {
        Log.i("upload analytics data:" + analyticsData);
        Bundle bundle = new Bundle();
        bundle.putString("analyticsData", JsonUtil.toJson(analyticsData));
        sendMessage(264, bundle);
    }

    private void reportError(String errorMsg) {
        // errors are not reported
    }

    private void reportClientEvent(String ns, String directiveName, String payload) {
        // The last argument is "true" when the payload was empty or null, and "false" otherwise.
        ClientAnalyticsAdapter.getInstance().onEvent("5178",
                "show",
                "client_sdk_received",
                ns,
                directiveName,
                Boolean.toString(TextUtils.isEmpty(payload)));
    }

    /***
     * 获取 BotId
     * @return 对应的 BotId
     */
    String getBotId() {
        // Returns null until a registration succeeds or a BOT_RESUMED update sets registered.
        if (registered) {
            return botId;
        }
        return null;
    }

    public Context getAppContext() {
        return appContext;
    }

    void sendIntentRequest(String intentName, String namespace, boolean needDialogRequestId,
                           String intentPayload) {
        // Unlike the other 263 senders, the fields go straight into the Bundle rather than as a
        // JSON string under "event".
        Bundle bundle = new Bundle();
        bundle.putString("namespace", namespace);
        bundle.putString("name", intentName);
        bundle.putBoolean("needDialogRequestId", needDialogRequestId);
        bundle.putString("payload", intentPayload);
        sendMessage(263, bundle);
    }

    private boolean interceptIntent(BotIntent botIntent) {

        // Both intent names are consumed by the SDK: true is returned even when there are no
        // slots, so the listener never sees them.
        if (botIntent != null && "APKGameHeartBeatReport".equals(botIntent.name)) {
            Log.i("intercept heartbeat handleIntent");
            // heartbeat report
            if (botIntent.slots != null) {

                if (!botIntent.slots.isEmpty()) {
                    for (BotIntent.Slot slot : botIntent.slots) {
                        if ("needHeartbeatReport".equals(slot.name)) {
                            // Only the value "1" enables heartbeat upload; any other value
                            // disables it.
                            HeartBeatReporter.getInstance().setShouldUploadHeartBeat("1".equals(slot.value));
                        } else if ("timeInterval".equals(slot.name)) {
                            try {
                                // A non-numeric interval is logged and ignored, leaving the
                                // previous interval in place.
                                int interval = Integer.parseInt(slot.value);
                                HeartBeatReporter.getInstance().setUploadHeartBeatInterval(interval);
                            } catch (Exception e) {
                                Log.e(e);
                            }
                        } else if ("bottomDialog".equals(slot.name)) {
                            HeartBeatReporter.uploadGameTrialPayEvent(slot.value);
                        }

                    }
                }
            }
            return true;
        }

        // For trial status, only the payUrl slot is used; its value is passed to the trial pay
        // event upload.
        if (botIntent != null && "APKGameTrialStatus".equals(botIntent.name)) {
            Log.i("intercept trial status handleIntent");
            // trial status report
            if (botIntent.slots != null) {

                if (!botIntent.slots.isEmpty()) {
                    for (BotIntent.Slot slot : botIntent.slots) {
                        if ("payUrl".equals(slot.name)) {
                            HeartBeatReporter.uploadGameTrialPayEvent(slot.value);
                        }
                    }
                }
            }
            return true;
        }

        return false;
    }

}
