/*
 * A JUnit rule for pay tests. before clears SDK singletons and pay endpoint state, starts a
 * backend and builds a game activity, and after stops the backend and resets the same state.
 * payInit runs the three pay set-up queries and blocks until all three results are visible. open
 * starts the pay center as the game would, with the rule itself as callback, so every answer lands
 * in answers, and nextCode consumes them one at a time. await is the shared wait: it steps the
 * paused main looper while real time passes, and fails the test on timeout.
 */
package com.bridetra.platform.single.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.backend.PayEndpoints;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.InitCallback;
import com.bridetra.platform.single.channel.ChannelAmountStore;
import com.bridetra.platform.single.channel.OrderDao;
import com.bridetra.platform.single.channel.PropsChannelStore;
import com.bridetra.platform.single.channel.ThirdPaySupportDao;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.pojos.InitFlagQuery;
import com.bridetra.platform.single.pojos.PayChannelConfigLoader;
import com.bridetra.platform.single.pojos.SmsPayChannelQuery;
import com.bridetra.platform.single.queue.OrderQueue;
import com.bridetra.platform.single.util.ClickGuard;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The pay side against the backend stand-in: a game screen, the SDK's pay set-up (144, 147, 141)
 * done, and helpers to open the pay center the way the game does and to wait for its answers.
 */
public class PayCenterRule extends ExternalResource implements IDKSDKCallBack {
    public BackendStandIn backend;
    public Activity game;
    /**
     * Every answer the SDK sends back, in arrival order.
     */
    public final List<String> answers = new ArrayList<String>();
    /**
     * Index of the next answer nextCode hands out; answers before it have been consumed.
     */
    private int read;

    @Override
    protected void before() throws Exception {
        // PayEndpoints and the PayTask answer are reset here and again in after, so a test's edits
        // never reach the next test.
        PayEndpoints.reset();
        PayTask.answerWith("6001");
        // the SDK's singletons keep the first context they see; each test has a new application
        for (Class<?> c : new Class<?>[]{OrderDao.class, ThirdPaySupportDao.class, PropsChannelStore.class,
                ChannelAmountStore.class, OrderQueue.class}) {
            set(c, "instance", null);
        }
        set(Constants.class, "verifyThread", null);
        set(ClickGuard.class, "lastClick", 0L);
        // The backend starts only after the singletons are cleared, so nothing built from it keeps
        // an earlier test's context.
        backend = BackendStandIn.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // NetworkState is initialised with this test's game activity before any SDK call.
        NetworkState.init(game);
    }

    @Override
    protected void after() {
        backend.stop();
        PayEndpoints.reset();
        PayTask.answerWith("6001");
    }

    /**
     * Writes a static field by reflection; the null target works only for static fields, and a
     * missing field name throws, failing the test in before.
     */
    static void set(Class<?> c, String field, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The pay set-up SDK init runs: pay config (144), third-pay list (147), SMS billing points (141). */
    public void payInit() {
        // A one-element array lets the anonymous callback flip the flag that the wait below reads.
        final boolean[] done = new boolean[1];
        InitFlagQuery flags = InitFlagQuery.getInstance();
        flags.setAppInfo(null, null);
        flags.setCallback(new InitCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        // The three queries are started back to back; the wait below ends only when the init
        // callback has fired, ThirdPaySupportDao reports version "1", and dk_flag_support_mdo has
        // been stored.
        flags.run2(game);
        PayChannelConfigLoader.getInstance().run2(game);
        SmsPayChannelQuery sms = SmsPayChannelQuery.getInstance();
        sms.setAppInfo("", "cm");
        sms.run2(game);
        await(new Condition() {
            public boolean met() {
                return done[0] && "1".equals(ThirdPaySupportDao.getInstance(game).getVersionCode())
                        && prefs().getInt("dk_flag_support_mdo", -1) != -1;
            }
        });
    }

    @Override
    public void onResponse(String json) {
        // Appends in arrival order; nextCode reads the list by index and never removes entries.
        answers.add(json);
    }

    /** Opens the pay center for a prop as the game does, and returns it on screen. */
    public DKContainerActivity open(GamePropsInfo props) {
        // Passing this rule as the callback routes the pay center's answers into answers.
        SdkManager.getInstance().pay(game, props, null, null, this);
        // A null start fails here with a message instead of a NullPointerException at
        // buildActivity.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertTrue("pay center not started", started != null);
        DKContainerActivity pay = Robolectric.buildActivity(DKContainerActivity.class, started).setup().get();
        // Runs tasks the pay center posted during setup before the test looks at its views.
        idle();
        return pay;
    }

    /** The code of the next answer to the game, waiting for it. */
    public int nextCode() throws Exception {
        // Waits until an answer exists at index read; with two answers and read at 1 it returns
        // the second, and read becomes 2.
        await(new Condition() {
            public boolean met() {
                return answers.size() > read;
            }
        });
        JSONObject answer = new JSONObject(answers.get(read++));
        // function_status_code wins when both are present; an answer with neither throws
        // JSONException.
        return answer.has("function_status_code") ? answer.getInt("function_status_code") : answer.getInt("function_code");
    }

    /** The pay method entry in the pay center's list with this label, after "more" if needed. */
    public static View method(Activity pay, String label) {
        // Scans pay1 to pay6 for a visible entry with the label, and on a miss taps loadmore and
        // scans once more; after two misses it returns null, having tapped loadmore twice.
        for (int round = 0; round < 2; round++) {
            for (int i = 1; i <= 6; i++) {
                View item = pay.findViewById(id(pay, "pay" + i));
                if (item != null && item.getVisibility() == View.VISIBLE
                        && label.equals(((TextView) item.findViewById(id(pay, "payname"))).getText().toString())) {
                    return item;
                }
            }
            pay.findViewById(id(pay, "loadmore")).performClick();
        }
        return null;
    }

    /** Waits for the alert that tells a pay did not succeed (its answer waits for the button). */
    public void awaitAlert() {
        // Met once the latest dialog is showing and has dk_dialog_btn2.
        await(new Condition() {
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(id(game, "dk_dialog_btn2")) != null;
            }
        });
    }

    /** Taps the right button of the last pay dialog (the alert that reports a failed pay). */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The id is resolved with the dialog's own context, so the method needs no activity.
        dialog.findViewById(id(dialog.getContext(), "dk_dialog_btn2")).performClick();
        idle();
    }

    public static int id(android.content.Context context, String name) {
        return ResourceHelper.getId(context, name);
    }

    public static GamePropsInfo props(String price) {
        return new GamePropsInfo("p1", price, "gem", "u1");
    }

    public static void idle() {
        // Runs the main looper tasks that are due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void await(Condition condition) {
        // Deadline of 15000 ms of real time; every pass advances the looper 10 ms and sleeps 10
        // ms, so the loop makes at most about 1500 passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            // the SDK's clock moves with the wall clock, so its timers run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs tasks posted by the final pass; the assert then fails the test if the
        // deadline passed first.
        idle();
        assertTrue("timed out", condition.met());
    }

    public PreferenceUtil prefs() {
        return PreferenceUtil.getInstance(game);
    }
}
