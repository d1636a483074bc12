/*
 * The display and lifecycle contract that each download manager tab implements; the activity calls
 * onCreate before getMainView and forwards resume, pause and destroy.
 */
package com.bridetra.sdk.download.ui;

import android.app.Activity;
import android.view.View;

/** One tab of the download manager screen. */
public interface IPageView {
    void onCreate(Activity activity);

    View getMainView();

    String getPageTitle();

    /** Whether the tab shows a hint mark beside its title. */
    boolean shouldShowHint();

    void onPause();

    void onResume();

    void onNotify();

    void onDestroy();
}
