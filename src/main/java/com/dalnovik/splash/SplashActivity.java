/*
 * Shows the first splash screen and then hands off to SplashAntiAddictionActivity through
 * ScreenUtils.toNextActivity, passing 4 as its last argument. Back and home key events are
 * reported as handled, so they do not reach the default Activity handling.
 */
package com.dalnovik.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalnovik.kwxmj.baidu.R;
import com.dalnovik.utils.ScreenUtils;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fitDisplay runs before super.onCreate, and fitUi runs only after the splash view is set;
        // the other splash activities keep the same order.
        ScreenUtils.fitDisplay(this);

        super.onCreate(savedInstanceState);

        ScreenUtils.setSplashView(this, R.layout.activity_splash, R.id.activity_splash_image_view);

        ScreenUtils.fitUi(this);

        ScreenUtils.toNextActivity(this, SplashAntiAddictionActivity.class, 4);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home; every other key falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
