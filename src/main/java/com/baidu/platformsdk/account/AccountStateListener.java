/*
 * Hosts the tabbed login screen. onCreateView inflates the layout and finds the tab strip, close
 * button and pager. onInitView then builds one shared login view and two page adapters, installs
 * the adapter that matches DeviceUtil.isBaiduMode, and links the tab strip to the pager. On the
 * first resume the page comes from the bundle's KEY_INDEX, or else from the passport platform
 * type. refreshAdapter lets a caller swap adapters later when the mode changes, which relies on
 * onInitView having already run.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.platformsdk.account.controller.AccountLoginView2;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DeviceUtil;
import com.baidu.platformsdk.widget.DkPagerSlidingTabStrip;

/**
 * Login screen with a ViewPager whose pages all show the same Bridetra login view. In Baidu mode the
 * tab strip shows two titles, otherwise one.
 */
public class AccountStateListener extends ViewController {

    /** Index指定 */
    public static final String KEY_INDEX = "bundle_key_index";

    /** 百度SDK切换 */
    public static final int INDEX_BAIDU = 0;

    /** 多库SDK切换 */
    public static final int INDEX_DK = 1;

    private DkPagerSlidingTabStrip tabStrip;
    private ImageView closeButton;
    private ViewPager viewPager;
    /**
     * Both adapters are built once in onInitView and afterwards only swapped, by onInitView and
     * refreshAdapter.
     */
    private PagerAdapter baiduAdapter;
    private PagerAdapter dkAdapter;
    /**
     * The single login view that every page of either adapter shows; the adapters move this view
     * rather than creating new ones.
     */
    private AccountLoginView2 dkLoginController;

    public AccountStateListener(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayout(activity, "bdp_view_controller_account_login_dk"), null);

        tabStrip = (DkPagerSlidingTabStrip) view.findViewById(ResourceHelper.getId(activity, "pstsTitle"));
        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
        viewPager = (ViewPager) view.findViewById(ResourceHelper.getId(activity, "vpView"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // Created before the adapters, because instantiateItem reads this view for every page.
        dkLoginController = new AccountLoginView2(this, true);
        baiduAdapter = new LoginPagerAdapter(true);
        dkAdapter = new LoginPagerAdapter(false);
        if (DeviceUtil.isBaiduMode(getContext())) {
            viewPager.setAdapter(baiduAdapter);
        } else {
            viewPager.setAdapter(dkAdapter);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The keyboard is hidden on each page change so it does not stay open over the
                // newly selected page.
                getViewControllerManager().hideSoftInput();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called after setAdapter, so the strip is linked to a pager that already has its adapter.
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(Color.rgb(40, 123, 243));

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
    }

    @Override
    protected void onResume(boolean firstResume, Bundle arguments) {
        super.onResume(firstResume, arguments);
        // The page is chosen only on the first resume, so later resumes keep whatever page is
        // showing.
        if (firstResume) {
            if (arguments != null && arguments.containsKey(KEY_INDEX)) {
                // ViewPager clamps the index to the adapter's range, so with the one-page adapter
                // an index of 1 (INDEX_DK) lands on page 0.
                viewPager.setCurrentItem(arguments.getInt(KEY_INDEX));
            } else {
                // Platform type 0 selects page 0; any other value asks for page 1, subject to the
                // same clamping.
                if (PassportApi.getPlatformType(getContext()) == 0) {
                    viewPager.setCurrentItem(INDEX_BAIDU);
                } else {
                    viewPager.setCurrentItem(INDEX_DK);
                }
            }
        }
    }

    /**
     * 按当前模式重新设置页面适配器并刷新标签栏
     */
    public void refreshAdapter() {
        if (DeviceUtil.isBaiduMode(getContext())) {
            viewPager.setAdapter(baiduAdapter);
        } else {
            viewPager.setAdapter(dkAdapter);
        }
        // Resetting the adapter can change the page count from 2 to 1 or back, so the strip is
        // told to rebuild its tabs.
        tabStrip.notifyDataSetChanged();
    }

    private class LoginPagerAdapter extends PagerAdapter {

        private String[] titles;

        public LoginPagerAdapter(boolean isCombined) {
            // true gives two titles (Baidu, then Bridetra); false gives only the Baidu title.
            this.titles = new String[isCombined ? 2 : 1];
            this.titles[0] = getContext().getString(
                    ResourceHelper.getString(getContext(), "bdp_account_login_title_baidu"));
            if (isCombined) {
                this.titles[1] = getContext().getString(
                        ResourceHelper.getString(getContext(), "bdp_account_login_title_dk"));
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key object for each page is the view itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every position gets the same view, because both adapters wrap dkLoginController.
            View provider = dkLoginController.getView();
            // destroyItem leaves the view attached, and adding a view that still has a parent
            // throws IllegalStateException, so the view is detached first. ViewPager passes itself
            // as container, so viewPager is the parent being cleared.
            if (provider.getParent() != null) {
                viewPager.removeView(provider);
            }
            container.addView(provider);
            return provider;
        }

        /**
         * Leaves the view in place; instantiateItem deals with a still-attached view when the page
         * is needed again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }
}
