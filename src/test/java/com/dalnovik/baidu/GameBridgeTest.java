/*
 * Tests the game's calls into Utils against the SDK, with a BackendStandIn and a PassportServer
 * running for each test: init, login through the screens and through cloud login, pay, exit, and
 * the event, role-info and statistics calls. setUp and tearDown clear Baidu's flags and the SDK
 * singletons through reflection, because these static values would otherwise carry over between
 * tests. Results are read from UnityPlayer's recorded messages, ShadowLog entries and the
 * application's queue of started activities. Most tests begin with startGame, which waits until
 * the 5001 init answer has been logged.
 */
package com.dalnovik.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;

import com.baidu.duer.botmasersdk.BotMasterService;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.gamebox.CloudGameSDK;
import com.baidu.operationsdk.BDGameSDK;
import com.baidu.operationsdk.commonlib.OperationAction;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.Screens;
import com.baidu.platformsdk.account.botgame.GameBoxConstants;
import com.baidu.platformsdk.account.cloudGame.AppConfigMgr;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.server.PassportServer;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.backend.StatisticsEndpoints;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.pojos.AddictionHarness;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.dalnovik.kwxmj.UnityPlayerActivity;
import com.dalnovik.utils.Utils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's own calls, the way its scripts make them: Utils -> Baidu -> DKPlatform -> the SDK. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    private BackendStandIn backend;
    private PassportServer passport;
    /**
     * The application whose shadow records every started activity read by started.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendStandIn.start();
        passport = new PassportServer();
        ProtocolConfig.setServerUrl(passport.getUrl());
        // The game bridge and the SDK are process-wide singletons: each test starts a fresh process.
        reset(Baidu.getInstance(), "isInit", false);
        reset(Baidu.getInstance(), "isLogin", false);
        // Unlike the other flags, _payEnable is set to true rather than cleared.
        reset(Baidu.getInstance(), "_payEnable", true);
        reset(Baidu.getInstance(), "thirdLoginCode", null);
        reset(null, SdkManager.class, "instance");
        reset(null, SdkManager2.class, "instance");
        reset(null, StatisticsReporter.class, "instance");
        // Drops messages recorded earlier, so lastMessage sees only this test's.
        UnityPlayer.clearSentMessages();
    }

    @After
    public void tearDown() throws Exception {
        passport.stop();
        backend.stop();
        // No cloud login or cloud phone carries over to the next test.
        AppConfigMgr.mAccessToken = null;
        AppConfigMgr.mCUID = null;
        reset(null, BDGameSDK.class, "instance");
    }

    /**
     * Always looks the field up on Baidu. Pass the instance as owner, or null for a static field.
     */
    private static void reset(Object owner, String field, Object value) throws Exception {
        Field f = Baidu.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /**
     * Sets a field of any class to null, with owner null for static fields such as the singletons'
     * instance. setAccessible lets the private fields be written.
     */
    private static void reset(Object owner, Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    /** Opens the game screen and waits for the SDK's init answer (after the logo time). */
    private ActivityController<UnityPlayerActivity> startGame() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Screens.await("init answered", new Screens.Condition() {
            @Override
            public boolean holds() {
                // Each check moves the looper 200 ms, so the logo delay passes while Screens.await
                // polls.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                return logged("{\"function_code\":5001}");
            }
        });
        return game;
    }

    private static boolean logged(String message) {
        return logged(Baidu.TAG, message);
    }

    /**
     * Matches a substring of any entry logged under the tag in this test, so entries from earlier
     * steps count too.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each message is {object, method, argument}, as the index reads in the tests show. Returns
     * the newest message, or null when none was sent.
     */
    private static String[] lastMessage() {
        List<String[]> sent = UnityPlayer.getSentMessages();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** The screen of that class started since the last call, if any (the anti-addiction check may open its own meanwhile). */
    private Intent started(Class<?> screen) {
        Intent intent;
        // Drains the queue up to and including the first match, so starts of other classes before
        // it are thrown away and a later call cannot see them.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static String decode(String code) throws Exception {
        // The URL encoding is undone first, then the Base64, and the bytes are read with the
        // platform's default charset.
        return new String(Base64.decode(URLDecoder.decode(code, "UTF-8"), Base64.DEFAULT));
    }

    @Test
    public void theGameScreenInitsTheSdkThenLoginAnswersTheGameWithTheEncodedUid() throws Exception {
        // Its uid is what the game must receive after signing in on the screens.
        PassportServer.Account alice = passport.addUser("alice", "secret");
        startGame();

        // A login screen closed without signing in lets the game ask again.
        Utils.thirdLogin(false);
        ActivityController<LoginActivity> closed = Screens.awaitLoginActivity();
        closed.get().onBackPressed();
        Screens.awaitFinished(closed);
        // Backing out without signing in sends the game nothing.
        assertNull(lastMessage());
       

        Utils.thirdLogin(false);
        ActivityController<LoginActivity> screen = Screens.awaitLoginActivity();
        Screens.type(screen.get(), "edtAccount", "alice");
        Screens.type(screen.get(), "edtPass", "secret");
        Screens.tap(screen.get(), "btnLogin");
        Screens.awaitFinished(screen);
        // Runs the main-looper tasks still pending after the screen finishes, before the message
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        String[] sent = lastMessage();
        assertEquals("UIHall", sent[0]);
        assertEquals("ThirdLoginCallback", sent[1]);
        // The uid arrives as the uname field of the JSON inside the encoded argument.
        assertEquals(alice.uid, new JSONObject(decode(sent[2])).getString("uname"));
    }

    /** The cloud phone's client delivers a cloud login with this cuid and token. */
    private void cloudLogin(String cuid, String token) {
        Map<String, String> params = new HashMap<String, String>();
        // The cuid goes under the uid key and the token under accesstoken.
        params.put("uid", cuid);
        params.put("accesstoken", token);
        BDGameSDK.getInstance(app).clientAction(OperationAction.CLOUD_LOGIN, params);
    }

    @Test
    public void thePassportsInitStartsTheBotSdkAndListensForACloudLogin() throws Exception {
        // Clears the bot SDK's msdkImpl and the CloudGameSDK singleton, so registration happens
        // anew in this test.
        reset(BotSdk.getInstance(), BotSdk.class, "msdkImpl");
        reset(null, CloudGameSDK.class, "instance");
        BotMasterService master = Robolectric.setupService(BotMasterService.class);
        // Robolectric hands this service's binder to any bind for BotMasterService, so the SDK's
        // bind reaches it in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BotMasterService.class), master.onBind(new Intent()));
        // The bot is added before startGame, so it is present when the game's init registers.
        master.addBot(GameBoxConstants.BOT_ID, GameBoxConstants.BOT_KEY);
        startGame();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BotSdk.getInstance().isRegister());
        cloudLogin("cuid-1", "token-1");
        assertEquals("cuid-1", AppConfigMgr.mCUID);
        assertEquals("token-1", AppConfigMgr.mAccessToken);
    }

    @Test
    public void aCloudLoginSignsItsAccountInWithoutTheScreensAndAnUnknownCuidOpensThem() throws Exception {
        PassportServer.Account bob = passport.addUser("bob", "secret");
        // Gives the account the token that the cloud login below carries.
        bob.cloudToken = "token-2";
        startGame();
        // The cloud login is sent only after the passport's init has logged result 0.
        Screens.await("passport ready", new Screens.Condition() {
            @Override
            public boolean holds() {
                return logged("BDGame", "passport init: 0");
            }
        });

        cloudLogin("cuid-2", "token-2");
        Utils.thirdLogin(false);
        Screens.await("game told", new Screens.Condition() {
            @Override
            public boolean holds() {
                return lastMessage() != null;
            }
        });
        assertEquals("ThirdLoginCallback", lastMessage()[1]);
        assertEquals(bob.uid, new JSONObject(decode(lastMessage()[2])).getString("uname"));
        // No LoginActivity was started, so the account was signed in from the cloud login alone.
        assertNull(started(LoginActivity.class));

        cloudLogin("cuid-unknown", null); // only a cuid, which no account has
        Utils.thirdLogin(false);
        // With no account matching, the same login call falls back to the login screen.
        Screens.awaitLoginActivity();
    }

    @Test
    public void aLoginBeforeInitAnswersNothingAndALoginAfterItOpensTheScreens() {
        // A plain Activity gives Baidu an activity without running the game screen's init.
        Baidu.getInstance().setActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());

        Utils.thirdLogin(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(started(LoginActivity.class));
        assertNull(lastMessage());

        // After startGame the same call opens the login screen, so init is the only difference.
        startGame();
        Utils.thirdLogin(false);
        Screens.awaitLoginActivity();
    }

    @Test
    public void payOpensThePayCenterOnceAndLeavingItToastsTheGame() {
        startGame();

        // The fourth |||-separated field is JSON with autoid and productid. Both calls use the
        // same numbers and differ only in autoid.
        Utils.pay(6, 1, 1, "a|||server1|||b|||{\"autoid\":\"order-1\",\"productid\":\"gold-60\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent toPay = started(DKContainerActivity.class);
        assertNotNull(toPay);

        Utils.pay(6, 1, 1, "a|||server1|||b|||{\"autoid\":\"order-2\",\"productid\":\"gold-60\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // While the first pay center is open, a second order starts no screen.
        assertNull("a second pay while one is open", started(DKContainerActivity.class));

        // Built from the intent the first pay started; backing out of it must show the toast.
        ActivityController<DKContainerActivity> payCenter = Robolectric.buildActivity(DKContainerActivity.class, toPay).setup();
        payCenter.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("玩家关闭支付中心", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payArgumentsWhoseFourthFieldIsNotJsonOpenNothing() {
        startGame();
        // No pay has been made yet, so this drains the whole queue and leaves only starts made by
        // the pay below.
        started(DKContainerActivity.class);

        Utils.pay(6, 1, 1, "a|||server1|||b|||not json");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(started(DKContainerActivity.class));
    }

    @Test
    public void exitShowsTheExitDialogAndConfirmingEndsTheProcess() {
        UnityPlayerActivity game = startGame().get();

        Utils.Events_Game(4);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        assertTrue(exit.isShowing());

        // The button id is resolved by name at run time through ResourceHelper.
        final Button confirm = exit.findViewById(com.baidu.platformsdk.resource.ResourceHelper.getId(game, "dk_exit_confirm"));
        assertTrue(AddictionHarness.exits(new Runnable() {
            @Override
            public void run() {
                // The looper is idled inside exits, so tasks posted by the confirm also run under
                // it.
                confirm.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }));
        assertTrue(game.isFinishing());
    }

    @Test
    public void theGamesOtherCallsReachTheGameAndTheStatistics() throws Exception {
        ActivityController<UnityPlayerActivity> game = startGame();

        Utils.Events_Game(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ThirdReLoginT2G", lastMessage()[1]);

        Utils.Events_Game(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ThirdGetRoleInfo", lastMessage()[1]);
        assertEquals("login", lastMessage()[2]);
        // The role JSON is followed by |login, the same word the ThirdGetRoleInfo message carried,
        // and each field must reach the log.
        Utils.getRoleInfoCallback("{\"gameid\":7,\"uid\":42,\"nick\":\"ann\",\"level\":3,\"vip\":1,\"coin\":900}|login");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("sendRoleInfoDo: gameid=7, uid=42, nick=ann, level=3, vip=1, coin=900"));

        // No idle before reading, so the answer must be sent during the call itself.
        Utils.thirdPayG2T();
        assertEquals("ThirdPayT2G", lastMessage()[1]);
        assertEquals("{}", decode(lastMessage()[2]));

        Utils.checkPrivacyPolicy("1");
        assertTrue(logged("checkPrivacyPolicy: isOn=1"));

        // Each pause sends the time played and the events counted since the last send.
        final StatisticsEndpoints stats = backend.area(StatisticsEndpoints.class);
        // Waits until init's loginbeg event is counted, so the first pause's report includes it.
        Screens.await("init's event counted", new Screens.Condition() {
            @Override
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idle();
                return logged("StatisticsReporter", "event loginbeg||");
            }
        });
        game.pause();
        Screens.await("statistics received", new Screens.Condition() {
            @Override
            public boolean holds() {
                return stats.playedMs > 0;
            }
        });
        final long played = stats.playedMs;
        // A copy, so the later comparison is against the first report's counts and not against the
        // live map.
        Map<String, Integer> events = new HashMap<String, Integer>(stats.events);
        assertEquals(Integer.valueOf(1), events.get("loginbeg||"));
        game.resume();
        // Five seconds of looper time while resumed, so the second report must add at least 5000
        // ms. For example, if the first report held 1200 ms, the wait lasts until playedMs reaches
        // 6200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        game.pause();
        Screens.await("statistics added", new Screens.Condition() {
            @Override
            public boolean holds() {
                return stats.playedMs >= played + 5000;
            }
        });
        // No event happened between the two pauses, so the totals are still those of the first
        // send.
        assertEquals(events, stats.events);
    }
}
