/*
 * Walks the app's screens one after another, starting from the package's launch intent and
 * building each screen from the intent the previous one started, for at most ten screens. For each
 * screen it prints the visible view tree, presses the chosen button if it is shown, and then polls
 * for a started screen or for the screen to finish. It then drains the game messages and the Baidu
 * log, so each block of output holds only what that screen caused. The walk ends when a screen
 * opens nothing.
 */
package com.dalnovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.server.PassportServer;
import com.bridetra.platform.single.backend.BackendStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the program on Robolectric, the Android host here, with the SDK backend and the passport
 * server stand-ins on loopback: opens the launcher activity named in the manifest, prints what each screen shows, presses the button named by -Dpress (default: the
 * consent screen's confirm button), lets each screen's timers run and follows every screen it
 * opens; on each screen it also prints what the game was told (UnitySendMessage) and the game
 * bridge's log. Run: mvn test -Dtest=StartProgram (see README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // The name is looked up on every screen. A screen with no visible view of that name is
        // printed but not pressed.
        String press = System.getProperty("press", "msdk_policy_confirm_btn");
        BackendStandIn backend = BackendStandIn.start();
        PassportServer passport = new PassportServer();
        // Points the SDK's protocol calls at the passport server started just above, before any
        // screen is built.
        ProtocolConfig.setServerUrl(passport.getUrl());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cap of ten stops two screens that keep opening each other from looping forever.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("== screen " + screen + ": " + cls.getSimpleName());
            print(activity.getWindow().getDecorView(), "   ");
            // getIdentifier returns 0 when the package has no id of that name, which the next line
            // turns into no button.
            int id = activity.getResources().getIdentifier(press, "id", activity.getPackageName());
            View button = id == 0 ? null : activity.findViewById(id);
            // isShown is true only when the view and all its ancestors are visible and attached.
            if (button != null && button.isShown()) {
                System.out.println("   -> press " + press);
                button.performClick();
            }
            Intent next = null;
            // Timers run on the paused main looper; replies from the stand-ins come on other threads.
            for (int s = 0; s < 40 && next == null && !activity.isFinishing(); s++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(50);
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    // Falls back to the application's shadow when the activity's shadow has
                    // recorded nothing.
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
            // When setup or the press has already finished the screen, the loop never runs, so
            // this picks up the screen that was started along with the finish.
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            for (String[] m : UnityPlayer.getSentMessages()) {
                System.out.println("   to the game: " + m[0] + "." + m[1] + "(" + m[2] + ")");
            }
            // Cleared after printing, so one screen's messages are not shown again under the next
            // screen.
            UnityPlayer.clearSentMessages();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Baidu")) {
                System.out.println("   game bridge log: " + item.msg);
            }
            ShadowLog.clear();
            // getShortClassName drops the package prefix when it matches the component's package.
            System.out.println("   finishing: " + activity.isFinishing() + (next == null ? ", opens nothing" : ", opens " + next.getComponent().getShortClassName()));
            intent = next;
        }
        passport.stop();
        backend.stop();
    }

    /**
     * Walks the tree depth first, and a hidden view is skipped with its whole subtree. A TextView
     * with text prints as button or text, and a TextView with empty text falls to the second
     * branch and prints its class name. Groups print nothing themselves and recurse with the same
     * indent, so the output stays flat, and newlines are replaced so each view takes one line.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "button" : "text";
            System.out.println(indent + kind + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
