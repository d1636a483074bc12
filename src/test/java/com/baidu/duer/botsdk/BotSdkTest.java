/*
 * Checks the bot SDK end to end against a BotMasterService bound in the Robolectric application.
 * Each test first resets the SDK's and the cloud bridge's singleton fields by reflection. It then
 * lets BotGameAccount register the game bot, or calls init and register directly. Events the SDK
 * sends are read back from master.received, and replies are pushed through master.push. Because
 * the exchange runs through the main looper, every step that waits on a reply is followed by
 * idle() before its assertions.
 */
package com.baidu.duer.botsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.bot.event.payload.SellerOrderStructure;
import com.baidu.duer.botmasersdk.BotMasterService;
import com.baidu.duer.botsdk.gamebox.CloudGameSDK;
import com.baidu.duer.botsdk.util.SignatureUtils;
import com.baidu.platformsdk.account.botgame.BotGameAccount;
import com.baidu.platformsdk.account.botgame.BotMessageListener;
import com.baidu.platformsdk.account.botgame.GameBoxConstants;
import com.baidu.platformsdk.account.botgame.IBotIntentCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The bot SDK joined to the voice assistant's bot master (stand-in), started as BotGameAccount does. */
@RunWith(RobolectricTestRunner.class)
public class BotSdkTest {
    private Application app;
    private BotMasterService master;
    private final List<String> events = new ArrayList<>();

    @Before
    public void installMaster() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK and the cloud bridge are process singletons: start each test from a fresh process.
        clear(BotSdk.getInstance(), BotSdk.class, "msdkImpl");
        clear(null, CloudGameSDK.class, "instance");
        // Creates the service and runs its lifecycle up to onCreate.
        master = Robolectric.setupService(BotMasterService.class);
        // Maps the master's component name to its binder, so a bindService from the SDK connects
        // straight to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BotMasterService.class), master.onBind(new Intent()));
    }

    @After
    public void dropCallbacks() {
        // BotMessageListener is a process singleton, so callbacks added in one test would
        // otherwise still receive the next test's intents.
        BotMessageListener.getInstance().clearCallback();
    }

    /**
     * Nulls a field by reflection. With a null owner it clears a static field, as used for
     * CloudGameSDK.instance.
     */
    private static void clear(Object owner, Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so bind callbacks and pushed replies arrive
        // before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Events (what 263) the master received, as JSON, from the given index on. */
    private List<JSONObject> eventsSent() {
        List<JSONObject> list = new ArrayList<>();
        for (Message m : master.received) {
            // Messages with another what, or without an "event" string, are skipped, so list
            // indexes count only events.
            if (m.what == 263 && m.getData().getString("event") != null) {
                list.add(JSON.parseObject(m.getData().getString("event")));
            }
        }
        return list;
    }

    private void registerGame() {
        // The master must know the bot id and key before init. The failure test shows what happens
        // when it does not.
        master.addBot(GameBoxConstants.BOT_ID, GameBoxConstants.BOT_KEY);
        BotGameAccount.getInstance().init(app);
        idle();
    }

    @Test
    public void registersWithTheMasterAndPassesAPushedIntentToTheGame() {
        registerGame();

        assertTrue(BotSdk.getInstance().isRegister());
        assertEquals(GameBoxConstants.BOT_ID, BotSdk.getInstance().getValidBotId());
        // The first event after registration is the LinkClicked check that the next assertions
        // inspect.
        JSONObject check = eventsSent().get(0);
        assertEquals("LinkClicked", check.getJSONObject("header").getString("name"));
        // The link names the bot that registered first in the process (BotSdkConstants).
        assertTrue(check.getJSONObject("payload").getString("url").endsWith("/apkgame/getneedheartbeatreport"));

        final List<BotIntent> intents = new ArrayList<>();
        final List<String> customData = new ArrayList<>();
        BotMessageListener.getInstance().addCallback(new IBotIntentCallback() {
            @Override
            public void handleIntent(BotIntent intent, String response) {
                intents.add(intent);
                customData.add(response);
            }

            @Override
            public void onClickLink(String link, HashMap<String, String> dataMap) {
            }

            @Override
            public void onHandleScreenNavigatorEvent(int event) {
            }
        });
        Bundle directive = new Bundle();
        // The payload names this app's package, a StartGame intent with one slot (level = 3) and
        // customData. The assertions below expect customData to reach handleIntent as its response
        // argument.
        directive.putString("payload", "{\"token\":\"t1\",\"app\":{\"packageName\":\"" + app.getPackageName()
                + "\"},\"intent\":{\"name\":\"StartGame\",\"slots\":[{\"name\":\"level\",\"value\":\"3\"}]},"
                + "\"customData\":\"hello\"}");
        master.push(513, directive);
        idle();

        // Exactly one callback means the pushed bundle was turned into one intent, not dropped or
        // delivered twice.
        assertEquals(1, intents.size());
        assertEquals("StartGame", intents.get(0).name);
        assertEquals("level", intents.get(0).slots.get(0).name);
        assertEquals("3", intents.get(0).slots.get(0).value);
        assertEquals("hello", customData.get(0));
    }

    @Test
    public void linkAccountAndChargeGoToTheMasterAndTheirResultsComeBack() {
        registerGame();
        final List<String> results = new ArrayList<>();
        BotSdk.getInstance().setAccountAndChargeListener(new IAccountChargeMsgListener() {
            @Override
            public void onBuyStatusUpdated(String status, String orderId, String botId, String price,
                                           String currency, String message) {
            }

            @Override
            public void onChargeStatusUpdated(String sellerOrderId, AmountInfo authorizedAmount,
                                              AmountInfo capturedAmount, long capturedTimestamp, String status,
                                              String errorCode, String errorMessage) {
                results.add("charge " + sellerOrderId + " " + capturedAmount.amount + " " + capturedTimestamp
                        + " " + errorCode);
            }

            @Override
            public void onLinkAccountSucceed(String botAccountId, String botAccessToken) {
                results.add("link " + botAccountId + " " + botAccessToken);
            }
        });

        BotSdk.getInstance().requireLinkAccount(null);
        AmountInfo amount = new AmountInfo();
        amount.amount = "6.00";
        SellerOrderStructure order = new SellerOrderStructure();
        order.sellerOrderId = "order-1";
        BotSdk.getInstance().requireCharge(amount, order, "60 gold");
        idle();

        List<JSONObject> sent = eventsSent();
        // Link and charge are the last two events, in call order. Earlier ones come from
        // registration.
        JSONObject link = sent.get(sent.size() - 2);
        assertEquals("LinkAccountRequired", link.getJSONObject("header").getString("name"));
        assertEquals(app.getPackageName(), link.getJSONObject("payload").getString("packageName"));
        JSONObject charge = sent.get(sent.size() - 1);
        assertEquals("ChargeRequired", charge.getJSONObject("header").getString("name"));
        JSONObject pay = charge.getJSONObject("payload").getJSONObject("chargeBaiduPay");
        // The charge amount and note are nested under the pay object's authorizeAttributes, and
        // the order id under sellerOrderAttributes.
        assertEquals("6.00", pay.getJSONObject("authorizeAttributes").getJSONObject("authorizationAmount").getString("amount"));
        assertEquals("60 gold", pay.getJSONObject("authorizeAttributes").getString("sellerAuthorizationNote"));
        assertEquals("order-1", pay.getJSONObject("sellerOrderAttributes").getString("sellerOrderId"));

        Bundle linked = new Bundle();
        // The account id travels in app.url and the token in app.accessToken.
        linked.putString("payload", "{\"app\":{\"url\":\"account-7\",\"accessToken\":\"tok\"}}");
        master.push(519, linked);
        Bundle charged = new Bundle();
        charged.putString("payload", "{\"purchaseResult\":\"SUCCESS\",\"authorizationDetails\":{"
                + "\"authorizationAmount\":{\"amount\":\"6.00\"},\"capturedAmount\":{\"amount\":\"6.00\"},"
                + "\"creationTimestamp\":1700000000},\"baiduOrderReferenceId\":\"b-9\",\"sellerOrderId\":\"order-1\"}");
        master.push(520, charged);
        idle();

        // Results are appended in push order, so index 0 is the link and index 1 the charge.
        assertEquals("link account-7 tok", results.get(0));
        assertEquals("charge SUCCESS 6.00 1700000000 order-1", results.get(1));
    }

    @Test
    public void registrationFailsWhenTheMasterDoesNotKnowTheBotOrIsMissing() throws Exception {
        final List<Integer> failures = new ArrayList<>();
        // onRegisterSucceed records 0, so an unexpected success would show up in the compared
        // list.
        IBotMessageListener listener = new IBotMessageListener() {
            public void onRegisterFailed(int bindError) {
                failures.add(bindError);
            }

            public void onConnect() {
            }

            public void onRegisterSucceed() {
                failures.add(0);
            }

            public void onHandleIntent(String requestId, BotIdentity botIdentity, BotIntent intent, String payload) {
            }

            public void onHandleScreenNavigatorEvent(int eventType) {
            }

            public void onCloseRequested() {
            }

            public void onClickLink(String url, HashMap<String, String> params) {
            }

            public void onDisconnect() {
            }
        };
        // The master is there but does not know the bot: no signature comes back.
        BotSdk.getInstance().init(app, 1);
        BotSdk.getInstance().register(listener, "bot-1", "r1", SignatureUtils.sign("r1", "key-1"),
                "r2", SignatureUtils.sign("r2", "key-1"));
        idle();
        // No master is installed.
        clear(BotSdk.getInstance(), BotSdk.class, "msdkImpl");
        // With the service removed from the package manager, the bind has nothing to connect to.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, BotMasterService.class));
        BotSdk.getInstance().init(app, 1);
        BotSdk.getInstance().register(listener, "bot-1", "r1", SignatureUtils.sign("r1", "key-1"),
                "r2", SignatureUtils.sign("r2", "key-1"));
        idle();

        // The first attempt must report -1 and the second -2, in that order.
        assertEquals(Arrays.asList(-1, -2), failures);
        assertFalse(BotSdk.getInstance().isRegister());
        assertNull(BotSdk.getInstance().getValidBotId());
        assertTrue(eventsSent().isEmpty());
    }

    @Test
    public void chargesWithoutAnOrderOrWithANegativeAmountSendNothing() {
        registerGame();
        // Baseline taken after registration, so registration traffic does not count.
        int sent = master.received.size();

        AmountInfo amount = new AmountInfo();
        amount.amount = "6.00";
        // No seller order: this call must send nothing.
        BotSdk.getInstance().requireCharge(amount, null, "60 gold");
        SellerOrderStructure order = new SellerOrderStructure();
        order.sellerOrderId = "order-2";
        // The same AmountInfo is reused with a negative amount and a valid order, so only the
        // amount check can stop it.
        amount.amount = "-6.00";
        BotSdk.getInstance().requireCharge(amount, order, "60 gold");
        idle();

        // An unchanged count means neither charge reached the master.
        assertEquals(sent, master.received.size());
    }
}
