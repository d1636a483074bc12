/*
 * Base for SDK screens that lets a subclass claim key presses before Activity sees them.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Base of the SDK's own screens: a key press goes to handleKeyEvent first, and only a press it
 * does not handle goes on to the default handling.
 */
public abstract class BaseActivity extends Activity {

    /** Whether the screen handled the key press itself. */
    public abstract boolean handleKeyEvent(int keyCode, KeyEvent event);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuits: a handled press returns true and super is never called.
        return handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
