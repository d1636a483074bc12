/*
 * Download-page tab that shows UpgradeGameListView. onCreate builds the view and loads its data,
 * onResume refreshes it and onDestroy releases it, so onCreate must precede onDestroy.
 */
package com.bridetra.platform.single.download;

import android.app.Activity;
import android.view.View;

import com.bridetra.platform.single.pojos.WhiteListManager;
import com.bridetra.platform.single.ui.view.UpgradeGameListView;
import com.bridetra.sdk.download.ui.IPageView;

public class UpgradePageView implements IPageView {
    private View mainView;
    private UpgradeGameListView upgradeView;

    @Override
    public void onCreate(Activity activity) {
        upgradeView = new UpgradeGameListView(activity);
        mainView = upgradeView.createView(null, null, null);
        upgradeView.loadData();
    }

    @Override
    public View getMainView() {
        return mainView;
    }

    @Override
    public boolean shouldShowHint() {
        // Shows the hint whenever WhiteListManager holds at least one entry, whatever the view has
        // loaded.
        return WhiteListManager.getInstance().getListSize() > 0;
    }

    @Override
    public String getPageTitle() {
        return "升级";
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // The null check lets a resume before onCreate do nothing instead of failing.
        if (upgradeView != null) {
            upgradeView.refresh();
        }
    }

    @Override
    public void onNotify() {

    }

    @Override
    public void onDestroy() {
        upgradeView.release();
    }

}
