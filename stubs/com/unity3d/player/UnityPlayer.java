/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which ships with
 * the Unity runtime and is not rebuilt here. It is a plain View that takes the lifecycle calls the
 * game activity makes, and UnitySendMessage keeps and logs every message the Java side sends to the
 * game's scripts, so that a run can read what the game was told.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    private static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static Activity currentActivity;
    private String state = "created";

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(0xFF0B6623);
    }

    /** Delivers a message to a game object's script method; here it is kept and logged. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
        sentMessages.add(new String[]{gameObject, method, message});
    }

    /** Every message sent so far, oldest first, each as {gameObject, method, message}. */
    public static List<String[]> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    public static void clearSentMessages() {
        sentMessages.clear();
    }

    public String getState() {
        return state;
    }

    public void quit() {
        state = "quit";
    }

    public void pause() {
        // Only a state string changes here, unlike Unity, where pause, resume and quit act on the
        // running engine.
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        Log.i(TAG, "configurationChanged " + configuration);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    /**
     * Both overloads ignore the event and always return true, unlike Unity, which passes input on
     * to the engine.
     */
    public boolean injectEvent(KeyEvent event) {
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        return true;
    }
}
