/*
 * Sets up full-screen presentation in two steps that must keep their order: fitDisplay changes
 * window flags and has to run before the content view exists, and fitUi changes the decor view's
 * system UI flags afterwards. setSplashView installs the layout itself, so fitDisplay goes before
 * it. toNextActivity schedules the hand-off on the main looper. When it fires, it starts the next
 * activity with the current extras and finishes this one.
 */
package com.dalnovik.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen helpers shared by the launch screens and the game screen: full screen before the window
 * is set up, immersive UI after it, the splash layout, and the timed hand-off to the next screen.
 */
public class ScreenUtils {

    /** 全屏无标题，需在 setContentView 之前调用 */
    public static void fitDisplay(Activity activity) {
        Window window = activity.getWindow();
        // setFlags with the same value and mask turns FLAG_FULLSCREEN on and leaves every other
        // window flag as it was.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** 隐藏导航栏，内容铺满屏幕 */
    public static void fitUi(Activity activity) {
        // Set on the decor view, so the window must already be set up. IMMERSIVE_STICKY lets a
        // swipe show the bars for a moment without clearing these flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** 显示闪屏布局；图片由布局里的 ImageView 给出 */
    public static void setSplashView(Activity activity, int layoutRes, int imageViewId) {
        activity.setContentView(layoutRes);
        View image = activity.findViewById(imageViewId);
        // If the id is not in the layout, the layout stays as inflated and nothing is thrown.
        if (image != null) {
            image.setVisibility(View.VISIBLE);
        }
    }

    /** delaySeconds 秒后打开下一个界面（带上本界面的参数），并关闭本界面 */
    public static void toNextActivity(final Activity activity, final Class<? extends Activity> next, int delaySeconds) {
        // Posting to the main looper runs the hand-off on the UI thread, whatever thread calls
        // this. The 1000L makes the product a long, so 3 seconds becomes 3000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the screen was closed during the delay, nothing is started, so a screen the
                // user left does not open the next one later.
                if (activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent(activity, next);
                // Both the intent and its extras may be null. In that case the next screen starts
                // with no extras.
                if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                    intent.putExtras(activity.getIntent().getExtras());
                }
                activity.startActivity(intent);
                // Finishing after startActivity takes this screen off the back stack, so Back does
                // not return to it.
                activity.finish();
            }
        }, delaySeconds * 1000L);
    }
}
