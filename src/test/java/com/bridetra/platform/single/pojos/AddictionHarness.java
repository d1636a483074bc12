package com.bridetra.platform.single.pojos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.backend.AddictionEndpoints;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.service.PreventAddicteService;
import com.bridetra.platform.single.util.AppInfoUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;

/**
 * The anti-addiction tests' common steps: a backend stand-in per test, fresh SDK singletons, the
 * game's init, running the clock with the network's replies, and catching the process exit.
 */
public class AddictionHarness extends ExternalResource {
    public static final String MINOR_ID = "110101201501010011";
    public static final String ADULT_ID = "110101199001010015";
    public BackendStandIn backend;
    public AddictionEndpoints users;
    /**
     * Filled by the init callback; it stays null until the SDK answers init.
     */
    public String initReply;

    @Override
    protected void before() throws Exception {
        // The singletons would otherwise keep state from an earlier test in the same JVM.
        // getDeclaredField throws NoSuchFieldException if either class has no field named
        // instance.
        for (Class<?> c : new Class<?>[]{SdkManager.class, AntiAddictionManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        backend = BackendStandIn.start();
        users = backend.area(AddictionEndpoints.class);
        // Five seconds keeps the minor tests short. In AntiAddictionManagerTest the limit screen
        // must be absent after run(3) and present after a further run(6), that is 9 seconds in
        // all.
        users.minorDailySeconds = 5;
    }

    @Override
    protected void after() {
        backend.stop();
    }

    /** Verifies this device's user at the stand-in. */
    public void verify(String idCard) throws Exception {
        users.verify(AppInfoUtil.getDeviceId(), "张小明", idCard, "13800138000");
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network info to null makes the connectivity manager report no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The game screen, with the SDK's init run as the game runs it, through the logo time. */
    public Activity initGame() throws Exception {
        // setup() takes the activity through create, start and resume before it is handed to init
        // as the game screen.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().init(game, true, DKPlatformSettings.SdkMode.SDK_PAY, new IDKSDKCallBack() {
            @Override
            public void onResponse(String reply) {
                initReply = reply;
            }
        });
        // Five seconds of clock cover the logo time, so the init reply and the first screens have
        // come in before the caller checks them.
        run(5);
        return game;
    }

    /** Runs the main looper's clock for the given seconds, letting the replies come in. */
    public static void run(int seconds) throws InterruptedException {
        // Each step sleeps 10 ms of real time so background threads can answer, then advances the
        // paused main looper by 100 ms. At 10 steps per second, run(5) is 50 steps: 5 s of looper
        // time and about 0.5 s of wall time.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A final real pause and idle run whatever tasks replies posted during the last step.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the SDK opened, or null. */
    public static Intent nextScreen() {
        // Each call takes one activity off the shadow's queue of starts, so the next call sees the
        // following start or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void assertScreen(Class<?> expected, Intent started) {
        assertNotNull("no screen opened", started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /** Creates the play-time service the SDK started, and starts it as Android would. */
    public static PreventAddicteService startedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only the first start's intent is used to build the service. The loop below drains any
        // later starts of the same service so none stay queued.
        assertScreen(PreventAddicteService.class, started);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // later starts of the same service
        }
        // Calling create and then startCommand, with flags 0 and start id 1, runs the lifecycle a
        // real start would.
        return Robolectric.buildService(PreventAddicteService.class, started).create().startCommand(0, 1).get();
    }

    /** Runs the action and answers whether it asked to end the process (which is not let happen). */
    public static boolean exits(Runnable action) {
        // A one-element array lets the anonymous manager set the flag from inside its method.
        final boolean[] exited = {false};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only process exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The throw keeps System.exit from ending the test JVM. exits does not catch the
                // exception itself, so it returns only if the action's code catches it.
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } finally {
            // The previous manager is restored even when the action throws, so later tests run
            // without the intercepting one.
            System.setSecurityManager(before);
        }
        return exited[0];
    }
}
