/*
 * Contract for the object the main activity delegates to. It covers accessors for a held activity,
 * an integer state and a game-init flag, plus lifecycle callbacks matching the Activity ones,
 * where both onCreate variants return a boolean. Utils implements it.
 */
package com.dalnovik.utils;

import android.app.Activity;
import android.content.Intent;

public interface IMainActivity {

    Activity getActivity();

    void setActivity(Activity activity);

    int getState();

    void setState(int state);

    boolean isGameInit();

    void setGameInit(boolean gameInit);

    boolean onCreate();

    boolean onCreate(Runnable restartRunnable);

    void onNewIntent(Intent intent);

    void onDestroy();

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onRestart();

    void onStop();
}
