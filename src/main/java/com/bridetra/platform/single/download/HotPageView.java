/*
 * Download-page tab that shows HotGameListView. onCreate builds the view and starts loading it,
 * onResume refreshes it and onDestroy releases it. onDestroy dereferences hotView without a check,
 * so onCreate must run first.
 */
package com.bridetra.platform.single.download;

import android.app.Activity;
import android.view.View;

import com.bridetra.platform.single.ui.view.HotGameListView;
import com.bridetra.sdk.download.ui.IPageView;

public class HotPageView implements IPageView {
    private Activity activity;
    private HotGameListView hotView;
    private View mainView;

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
        hotView = new HotGameListView(activity);
        mainView = hotView.createView(null, null, null);
        hotView.loadData();
    }

    @Override
    public View getMainView() {
        return mainView;
    }

    @Override
    public String getPageTitle() {
        return "热门";
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // The guard lets onResume run safely even when onCreate has not.
        if (hotView != null) {
            hotView.refresh();
        }
    }

    @Override
    public void onNotify() {

    }

    @Override
    public void onDestroy() {
        hotView.release();
    }

    @Override
    public boolean shouldShowHint() {
        return false;
    }
}
