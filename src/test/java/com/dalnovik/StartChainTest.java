/*
 * Tests the start sequence from the consent screen MSDKPolicyActivity through SplashActivity and
 * SplashAntiAddictionActivity to SplashPermissionActivity and then UnityPlayerActivity. Each
 * screen is built from the intent the previous one started, so extras pass along as in the running
 * app. Consent is read from the MSDK_POLICY_PREFERENCES file, and the splash timers are driven by
 * idling the main looper through nextAfter.
 */
package com.dalnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalnovik.kwxmj.UnityPlayerActivity;
import com.dalnovik.kwxmj.baidu.R;
import com.dalnovik.policy.MSDKPolicyActivity;
import com.dalnovik.splash.SplashActivity;
import com.dalnovik.splash.SplashAntiAddictionActivity;
import com.dalnovik.splash.SplashPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The program's start: consent screen, two splash screens, the permission step. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * Reads the flag the confirm button must write; it is false when the key was never saved.
     */
    private static boolean consentSaved() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE)
                .getBoolean("MSDK_POLICY_ALLOWED", false);
    }

    /** Lets the screen's timer run for the given seconds and returns the screen it opened, if any. */
    private static Intent nextAfter(Activity activity, int seconds) {
        // idleFor moves the main looper's clock forward and runs every task due by then, so a
        // delayed start fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Pops one recorded start, so a later call sees only starts made after this one; it is
        // null when there are none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void confirmingConsentSavesItAndRunsTheSplashChainToThePermissionStep() {
        MSDKPolicyActivity policy = Robolectric.buildActivity(MSDKPolicyActivity.class).setup().get();
        TextView content = policy.findViewById(R.id.msdk_policy_content_tv);
        assertTrue(content.getText().length() > 0);

        policy.findViewById(R.id.msdk_policy_confirm_btn).performClick();

        assertTrue(consentSaved());
        assertTrue(policy.isFinishing());
        Intent toSplash = shadowOf(policy).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // The clock adds up across calls. Three seconds start nothing and one more starts the next
        // screen, so the first splash's delay is over 3 s and at most 4 s.
        assertNull(nextAfter(splash, 3));
        Intent toSecond = nextAfter(splash, 1);
        assertEquals(SplashAntiAddictionActivity.class.getName(), toSecond.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashAntiAddictionActivity second = Robolectric.buildActivity(SplashAntiAddictionActivity.class, toSecond).setup().get();
        // The second splash must start the permission step within 3 s of its own setup.
        Intent toPermission = nextAfter(second, 3);
        assertEquals(SplashPermissionActivity.class.getName(), toPermission.getComponent().getClassName());

        // Only create is run, and nextAfter with 0 seconds runs just the tasks already due, so the
        // start of the game comes from creation with no delay.
        SplashPermissionActivity permission = Robolectric.buildActivity(SplashPermissionActivity.class, toPermission).create().get();
        Intent toGame = nextAfter(permission, 0);
        assertEquals(UnityPlayerActivity.class.getName(), toGame.getComponent().getClassName());
        // The permission step must also record that it asked, in a separate preferences file.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("MSDK_PERMISSION_PREFERENCES", Context.MODE_PRIVATE)
                .getBoolean("MSDK_PERMISSION_REQUESTED", false));
    }

    @Test
    public void rejectingConsentClosesTheScreenAndSavesNothing() {
        MSDKPolicyActivity policy = Robolectric.buildActivity(MSDKPolicyActivity.class).setup().get();

        policy.findViewById(R.id.msdk_policy_reject_btn).performClick();

        assertTrue(policy.isFinishing());
        assertFalse(consentSaved());
        // No screen is started, so rejecting leaves no way onward.
        assertNull(shadowOf(policy).getNextStartedActivity());
    }

    @Test
    public void consentGivenBeforeGoesStraightToTheSplash() {
        // Robolectric gives each test a fresh application, so the flag is set here rather than
        // carried over from the confirm test. commit writes at once, so the flag is in place
        // before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();

        MSDKPolicyActivity policy = Robolectric.buildActivity(MSDKPolicyActivity.class).setup().get();

        // With consent already saved, the policy screen finishes during setup and starts the
        // splash without any press.
        assertTrue(policy.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
    }
}
