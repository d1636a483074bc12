/*
 * Shows a row of equal-width tab buttons, one per IPageView, and puts the chosen page's main view
 * in a frame below them. The pages arrive through a static field that startDownloadManager sets
 * just before the activity starts, and they survive configuration changes as the retained
 * non-configuration instance. Each page gets onCreate once per activity creation and then follows
 * the activity's resume, pause and destroy.
 */
package com.bridetra.sdk.download.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * The download manager: one tab per page view, the chosen page's view below the tabs.
 */
public class DKDownloadManagerActivity extends Activity {
    private static final String EXTRA_PAGE = "download_manager_page";
    /** The pages of the next screen to open; an Intent cannot carry them. */
    private static IPageView[] nextPages;

    private IPageView[] pages;
    private Button[] tabs;
    private FrameLayout pageFrame;

    /**
     * Opens the screen on the given page of pages. newTask starts it in a new task, as a
     * context that is not an activity needs.
     */
    public static void startDownloadManager(Context context, boolean newTask, int page, IPageView... pages) {
        // The field is set before startActivity so that onCreate finds it; a second call made
        // before the first screen is created replaces the pages.
        nextPages = pages;
        Intent intent = new Intent(context, DKDownloadManagerActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change, the previous instance's pages come back here and are
        // reused, since the static field was already cleared.
        Object retained = getLastNonConfigurationInstance();
        if (retained instanceof IPageView[]) {
            pages = (IPageView[]) retained;
        } else {
            pages = nextPages == null ? new IPageView[0] : nextPages;
            // Clearing the field means the next start has to pass its own pages.
            nextPages = null;
        }
        setContentView(ResourceHelper.getLayout(this, "download_manager"));
        LinearLayout tabBar = (LinearLayout) findViewById(ResourceHelper.getId(this, "download_manager_tabs"));
        pageFrame = (FrameLayout) findViewById(ResourceHelper.getId(this, "download_manager_page"));
        tabs = new Button[pages.length];
        for (int i = 0; i < pages.length; i++) {
            final int index = i;
            pages[i].onCreate(this);
            tabs[i] = new Button(this);
            tabs[i].setText(pages[i].getPageTitle());
            tabs[i].setBackgroundResource(ResourceHelper.getDrawable(this, "download_tab_bg"));
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
            // A width of 0 with weight 1 splits the bar equally; for example, three tabs each take
            // a third of it.
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (pages.length > 0) {
            // The requested index is clamped into range: page 5 with three pages shows page 2, and
            // a negative index shows page 0.
            showPage(Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_PAGE, 0), pages.length - 1)));
        }
    }

    private void showPage(int index) {
        // Only one page view sits in the frame at a time, and removing the old one first matters
        // because adding a view that still has a parent throws.
        pageFrame.removeAllViews();
        pageFrame.addView(pages[index].getMainView());
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    /** Marks the tabs whose page has something to show. */
    private void updateHints() {
        for (int i = 0; i < pages.length; i++) {
            tabs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    pages[i].shouldShowHint() ? ResourceHelper.getDrawable(this, "download_hint_dot") : 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IPageView page : pages) {
            page.onResume();
        }
        // Hints are refreshed after every page has resumed, so each shouldShowHint is asked only
        // after that page's onResume.
        updateHints();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IPageView page : pages) {
            page.onPause();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The pages are handed to the next instance after a configuration change, where onCreate
        // picks them up.
        return pages;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (IPageView page : pages) {
            page.onDestroy();
        }
    }
}
