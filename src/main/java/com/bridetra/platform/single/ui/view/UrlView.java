package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.view.BaseView;

/**
 * A web page of the recommend data (the reserved page or show type 2's page).
 */
public class UrlView extends BaseView {
    private final Activity activity;

    public UrlView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void initWithData(Object data) {
        mShowView = (ViewGroup) View.inflate(mContext, ResourceHelper.getLayout(mContext, "dk_recommend_url"), null);
        WebView web = (WebView) findViewById(ResourceHelper.getId(mContext, "dk_recommend_webview"));
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        String url = data instanceof Intent ? ((Intent) data).getStringExtra(DKRecommendActivity.EXTRA_URL) : null;
        if (url != null) {
            web.loadUrl(url);
        }
        findViewById(ResourceHelper.getId(mContext, "dk_recommend_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void updateWithData(EventType type, Object data) {
    }

    @Override
    public void onError(EventType type, int errorCode) {
    }

    @Override
    protected void setViewType() {
        mViewType = ViewType.VT_RESEVEDURLView;
    }
}
