/*
 * Second step of the splash chain. It shows the anti-addiction layout using the same image view id
 * as the first splash, then moves on to SplashPermissionActivity via ScreenUtils.toNextActivity
 * with 3 as its last argument.
 */
package com.dalnovik.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalnovik.kwxmj.baidu.R;
import com.dalnovik.utils.ScreenUtils;

public class SplashAntiAddictionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScreenUtils.fitDisplay(this);

        super.onCreate(savedInstanceState);

        ScreenUtils.setSplashView(this, R.layout.activity_anti_addiction_splash, R.id.activity_splash_image_view);

        ScreenUtils.fitUi(this);

        // The last argument is 3 here, against 4 in SplashActivity and 0 for the final hop to the
        // Unity activity.
        ScreenUtils.toNextActivity(this, SplashPermissionActivity.class, 3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are swallowed here as well, so onKeyDown does not let either key leave
        // this step.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
