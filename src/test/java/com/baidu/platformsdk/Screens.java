/*
 * Test helpers that drive the passport screens under Robolectric by running the main looper by
 * hand. awaitLoginActivity polls for the LoginActivity intent and builds that activity, and layout
 * gives its window a fixed size so views that need a layout pass get built. type, tap, await and
 * awaitFinished then act on views that they look up by resource name through ResourceHelper. Every
 * wait polls against a 10 s wall-clock deadline with 5 ms sleeps, because replies come from other
 * threads and only take effect once the main looper runs the work they posted.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the passport screens the way a user does: open, type, tap, close. */
public class Screens {

    /** Waits (running the main looper) for the SDK to start LoginActivity, and opens it. */
    public static ActivityController<LoginActivity> awaitLoginActivity() {
        // The deadline is wall-clock time rather than looper time, so it bounds how long
        // background threads get to answer.
        long end = System.currentTimeMillis() + 10000;
        Intent intent = null;
        while (intent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so a non-login intent is
            // simply dropped, and the loop skips its sleep to look at the next queued one at once.
            if (intent != null && !LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                intent = null; // another screen (the anti-addiction check opens its own meanwhile)
                continue;
            }
            sleep();
        }
        assertNotNull("LoginActivity not started", intent);
        // setup() runs create, start, post-create, resume and visible, so the screen is fully
        // shown before it is laid out.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        layout(controller.get());
        return controller;
    }

    /** Lays the window out, so pagers add their pages. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs pin the decor to 720 by 1280 whatever the views request; the idle
        // afterwards runs work that the layout posted.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T view(Activity activity, String id) {
        // When no view matches, the assertion fails with the id name as its message.
        T view = activity.findViewById(ResourceHelper.getId(activity, id));
        assertNotNull(id, view);
        return view;
    }

    public static String textOf(View parent, String id) {
        TextView text = parent.findViewById(ResourceHelper.getId(parent.getContext(), id));
        assertNotNull(id, text);
        return text.getText().toString();
    }

    public static void type(Activity activity, String id, String text) {
        TextView field = view(activity, id);
        // Focus is given before the text is set, in the same order as a user typing.
        field.requestFocus();
        field.setText(text);
    }

    public static void tap(Activity activity, String id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // taps on views that do nothing; the idle then runs what the click posted.
        assertTrue(id, view(activity, id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies come on other threads). */
    public static void await(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // The condition is checked once more after the loop, so a timeout fails with the given
        // message.
        assertTrue(what, condition.holds());
    }

    /** Waits until the screens finish the activity, then ends it as the system would. */
    public static void awaitFinished(ActivityController<LoginActivity> controller) {
        final LoginActivity activity = controller.get();
        await("activity finished", new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // isFinishing only shows that finish was requested; the controller then drives pause, stop
        // and destroy itself, so teardown callbacks run before the test goes on.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds();
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so that callers need no throws clause and the
            // test fails instead of carrying on.
            throw new RuntimeException(e);
        }
    }
}
