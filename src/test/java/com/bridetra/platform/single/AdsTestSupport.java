/*
 * Common steps for the ads tests. init runs DKPlatform.init in landscape pay mode with a recording
 * callback, then waits until the SDK has answered and the recommend data has reached the expected
 * state. State that lasts across tests is reset first or on demand: the recommend data, the
 * insert-showing flag, the isShow preferences and, by reflection, CrossRecommendHelper's
 * singleton. waitFor is the polling loop that all the waits share.
 */
package com.bridetra.platform.single;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.backend.AddictionEndpoints;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.pojos.CrossRecommendHelper;
import com.bridetra.platform.single.util.CurrentViewRegistry;

import org.json.JSONObject;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The ads tests' common steps: the game's init against the backend stand-in, and waiting. */
public class AdsTestSupport {

    /** What a callback was told, in order. */
    public static class Answers implements IDKSDKCallBack {
        /**
         * Appended in callback order; callers read it after waitFor returns.
         */
        public final List<String> list = new ArrayList<String>();

        @Override
        public void onResponse(String s) {
            list.add(s);
        }
    }

    /** Runs the main looper until done holds or ms have passed; returns done's last value. */
    public static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Each round sleeps 20 ms of real time and then advances the main looper's clock by 100
        // ms, so delayed posts come due faster than wall-clock time; done is called once more
        // after the loop so the caller sees its final value.
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return done.call();
    }

    /**
     * The game's init (DKPlatform.init, landscape, pay mode) on activity; returns when the SDK
     * answered the game and has the stand-in's recommend data.
     */
    public static Answers init(Activity activity) throws Exception {
        return init(activity, true);
    }

    /** The same; with expectData false it waits (5 s) for a recommend reply that sets no data. */
    public static Answers init(Activity activity, final boolean expectData) throws Exception {
        // Clears what an earlier init left, because the wait below tests whether recommend data is
        // set.
        SdkManager2.getInstance().setRecommendData(null);
        CurrentViewRegistry.isInsertShowing = false;
        // commit rather than apply writes the cleared preferences at once, before init runs.
        activity.getSharedPreferences("isShow", Activity.MODE_PRIVATE).edit().clear().commit();
        final Answers answers = new Answers();
        DKPlatform.getInstance().init(activity, true, DKPlatformSettings.SdkMode.SDK_PAY, answers);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This holds once at least one answer has come and the presence of recommend data
                // matches expectData; init returns after the timeout even if it never held, so
                // callers check the answers themselves.
                return !answers.list.isEmpty() && expectData == (SdkManager2.getInstance().getRecommendData() != null);
            }
        }, expectData ? 15000 : 5000);
        return answers;
    }

    /** The stand-in's recommend reply, which a test may change before init. */
    public static JSONObject recommend(BackendStandIn server) {
        return server.area(AddictionEndpoints.class).recommend;
    }

    /** Forgets the start-up helper, whose retry count lasts for the process. */
    public static void resetStartupHelper() throws Exception {
        // getDeclaredField also finds non-public fields, which need setAccessible before the
        // static field named instance can be set to null.
        Field f = CrossRecommendHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
