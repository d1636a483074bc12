/*
 * A horizontal LinearLayout that mirrors a ViewPager's pages as equal-width text tabs.
 * setViewPager stores the pager, listens for page changes and builds the tabs.
 * notifyDataSetChanged rebuilds the tabs from the adapter's titles and must be called again
 * whenever the adapter's pages change. updateTabs colours the current tab and greys the rest; it
 * runs on every page change, colour change and rebuild.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.platformsdk.utils.DisplayUtils;

/**
 * A row of tabs, one per page title of a ViewPager: a tap shows that page, and the shown page's
 * tab is drawn in the indicator colour.
 */
public class DkPagerSlidingTabStrip extends LinearLayout {

    private ViewPager pager;
    private int indicatorColor = Color.BLUE;

    public DkPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Must come before any notifyDataSetChanged call, which dereferences pager; each call adds one
     * more listener to the pager it is given.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        notifyDataSetChanged();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        updateTabs();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = DisplayUtils.dip2px(getContext(), 10);
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateTabs();
    }

    private void updateTabs() {
        // Before a pager is set, -1 matches no tab, so every tab is drawn grey.
        int current = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == current ? indicatorColor : Color.DKGRAY);
            // 0x1A000000 is black at about 10% alpha, a light shade behind the current tab.
            tab.setBackgroundColor(i == current ? 0x1A000000 : Color.TRANSPARENT);
        }
    }
}
