/*
 * Single-screen browser: a title bar above a ControlableWebView that takes all the remaining
 * height. A given title stays fixed; with none, the page title fills the bar as pages load. Back
 * walks the web history before closing.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.widget.ControlableWebView;
import com.baidu.platformsdk.utils.DisplayUtils;

/**
 * Shows a web page (agreement, find password, mail login...) under a title; without a title the
 * page's own title is shown.
 */
public class WebActivity extends Activity {

    private static final String KEY_TITLE = "web_activity_title";
    private static final String KEY_URL = "web_activity_url";

    private ControlableWebView webView;

    public static void show(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        // Starting from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView for the window feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView titleText = new TextView(this);
        // 10 dp of padding on every side, converted to pixels for this screen.
        int pad = DisplayUtils.dip2px(this, 10);
        titleText.setPadding(pad, pad, pad, pad);
        String title = getIntent().getStringExtra(KEY_TITLE);
        titleText.setText(title);
        root.addView(titleText);
        webView = new ControlableWebView(this);
        // Height 0 with weight 1 makes the web view fill whatever space the title leaves.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The page-title listener is installed only when no title was passed, so a given title is
        // never overwritten.
        if (TextUtils.isEmpty(title)) {
            webView.setOnWebViewTitleListener(new ControlableWebView.OnWebViewTitleListener() {
                @Override
                public void onTitleReceived(String pageTitle) {
                    titleText.setText(pageTitle);
                }
            });
        }
        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the web view has no page to go back to.
        if (!webView.goBackIfPossible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.clearViews();
        super.onDestroy();
    }
}
