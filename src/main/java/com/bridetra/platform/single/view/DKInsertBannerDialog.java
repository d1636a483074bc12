/*
 * Builds and shows a dialog holding a swipeable pager of up to five ad images, with a dot
 * indicator per page and a close button. The constructor trims the ad list and calls init, which
 * checks the "isView" preference before anything is built; initViewData then inflates the layout,
 * sizes the window, prepares dots and image views, attaches the adapter and page listener, reports
 * a show event, loads images and shows the dialog. setInsertDialogShowData has to run before the
 * adapter is created and before setNetworkImageView, because both read imageViews by index. The
 * page listener keeps currentItem and the dot highlight in step, while closing or detaching clears
 * both the preference flag and the static CurrentViewRegistry.isInsertShowing.
 */
package com.bridetra.platform.single.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bridetra.platform.single.adapter.DKInsertBannerViewPagerAdapter;
import com.bridetra.platform.single.item.DKAdsInsertGameData;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.util.CurrentViewRegistry;
import com.bridetra.platform.single.util.ImageLoaderManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 插屏Dialog
 */
public class DKInsertBannerDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for resource lookups by name, inflation, preferences and the window service.
     */
    private Context mContext;
    private ViewPager vp_insert_banner;
    private ImageView iv_banner_insert_close;
    /**
     * Picks the sizing branch in setDialogShowSize: true sizes by screen width with wrap-content
     * height, false sizes by both height and width.
     */
    private boolean isMLandFlag;
    private SafeImageView iv_1;
    private SafeImageView iv_2;
    private SafeImageView iv_3;
    private SafeImageView iv_4;
    private SafeImageView iv_5;
    /**
     * One image view per ad, index-aligned with insertList and handed to the adapter as its pages.
     */
    private List<ImageView> imageViews;
    private boolean isView;
    private SharedPreferences sharedPreferences;
    private List<DKAdsInsertGameData> insertList;
    private View insert_view;
    private Bitmap insertBitmap;

    /**
     * Holds only the dots in use, so index i is the dot for page i; the page listener indexes into
     * it directly.
     */
    private List<View> dots;//小圆点dot

    // 总体画面调度器
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Written by onPageSelected and AutoScrollTask, read by the handler when it moves the pager.
     */
    private int currentItem = 0;//当前索引

    //通过Handler发送消息来改变当前的页面
    private Handler viewPagerHandler = new Handler() {
        // Messages carry no data; the target page is read from currentItem when the message is
        // handled.
        @Override
        public void handleMessage(Message msg) {
            //切换到当前索引的页面
            vp_insert_banner.setCurrentItem(currentItem);
        }
    };

    /**
     * 插屏
     */
    public DKInsertBannerDialog(Context context, List<DKAdsInsertGameData> adsInsertGameList,boolean isMLandFlag) {
        super(context);
        this.mContext = context;
        this.isMLandFlag = isMLandFlag;
        this.insertList = adsInsertGameList;

        // A null or empty list skips init, so no content view is set and nothing is shown.
        if (adsInsertGameList !=  null && adsInsertGameList.size() != 0) {
            if (adsInsertGameList.size() >= 5) {
                // subList returns a view backed by the caller's list; a list of seven ads keeps
                // items 0 to 4.
                this.insertList = adsInsertGameList.subList(0, 5);
            }
            init();
        }
    }

    private void init() {
        insert_view = LayoutInflater.from(mContext).inflate(
                ResourceHelper.getLayout(mContext, "dk_banner_insert_view"), null);

        sharedPreferences = mContext.getSharedPreferences("isShow",
                Context.MODE_PRIVATE);
        // The "isView" flag in the "isShow" preferences file is the only guard against showing a
        // second insert while one is up; it is set here before showing and cleared by
        // closeInsertDialog and when the dialog window is detached.
        isView = sharedPreferences.getBoolean("isView", false);
        // requestWindowFeature must come before setContentView, which happens later in
        // initViewData.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!isView) {
            // commit writes synchronously, so another dialog built right after this one reads true
            // and skips showing.
            sharedPreferences.edit().putBoolean("isView", true).commit();
            initViewData(insertList);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the size each time window focus changes, not only once at build time.
        setDialogShowSize();
        super.onWindowFocusChanged(hasFocus);
    }

    private void initViewData(List<DKAdsInsertGameData> adsInsertGameList) {
        // The content view is set first because every later findViewById call searches
        // insert_view.
        setContentView(insert_view);
        setDialogShowSize();

        //添加小圆点
        setViewPagerDot(adsInsertGameList);

        //设置弹框数据
        setInsertDialogShowData(adsInsertGameList);
        // A fully transparent background leaves only the inflated layout visible around the window
        // area.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The back key cannot dismiss the dialog, so it closes through the close button or
        // closeInsertDialog.
        setCancelable(false);

        //加载ViewPager适配器
        vp_insert_banner = (ViewPager) insert_view.findViewById(ResourceHelper.getId(mContext, "vp_banner_insert_icon"));
        // The adapter receives the image views created by setInsertDialogShowData just above.
        vp_insert_banner.setAdapter(new DKInsertBannerViewPagerAdapter(mContext,imageViews,adsInsertGameList,this));
        //设置ViewPager切换事件
        vp_insert_banner.setOnPageChangeListener(new PagerViewChangeListener());

        // One show event is reported per built dialog, before the registry check decides whether
        // show() is actually reached.
        StatisticsReporter.getInstance().report("inads_show", "", "", 1);

        setNetworkImageView(adsInsertGameList);
        // The static registry flag stops a second dialog from showing while another insert is
        // already marked as showing.
        if ((Activity) mContext != null && !CurrentViewRegistry.isInsertShowing) {
            show();
            CurrentViewRegistry.isInsertShowing = true;
        }
    }

    private void setViewPagerDot(List<DKAdsInsertGameData> adsInsertGameList) {
        iv_banner_insert_close = (ImageView) insert_view.findViewById(ResourceHelper.getId(mContext, "iv_banner_insert_close"));
        iv_banner_insert_close.setOnClickListener(this);

        dots = new ArrayList<View>();
        // The constructor's trimming and empty check keep num between 1 and 5 when this is reached
        // from init.
        int num = adsInsertGameList.size();
        View v_dot0 = insert_view.findViewById(ResourceHelper.getId(mContext,"v_dot0"));
        View v_dot1 = insert_view.findViewById(ResourceHelper.getId(mContext,"v_dot1"));
        View v_dot2 = insert_view.findViewById(ResourceHelper.getId(mContext,"v_dot2"));
        View v_dot3 = insert_view.findViewById(ResourceHelper.getId(mContext,"v_dot3"));
        View v_dot4 = insert_view.findViewById(ResourceHelper.getId(mContext,"v_dot4"));

        // With a single page every dot is hidden, but v_dot0 is still added so the listener has an
        // entry for index 0.
        if (num == 1) {
            v_dot0.setVisibility(View.GONE);
            v_dot1.setVisibility(View.GONE);
            v_dot2.setVisibility(View.GONE);
            v_dot3.setVisibility(View.GONE);
            v_dot4.setVisibility(View.GONE);
            dots.add(v_dot0);
        } else if (num == 2) {
            v_dot0.setVisibility(View.VISIBLE);
            v_dot1.setVisibility(View.VISIBLE);
            v_dot2.setVisibility(View.GONE);
            v_dot3.setVisibility(View.GONE);
            v_dot4.setVisibility(View.GONE);
            dots.add(v_dot0);
            dots.add(v_dot1);
        } else if (num == 3) {
            v_dot0.setVisibility(View.VISIBLE);
            v_dot1.setVisibility(View.VISIBLE);
            v_dot2.setVisibility(View.VISIBLE);
            v_dot3.setVisibility(View.GONE);
            v_dot4.setVisibility(View.GONE);
            dots.add(v_dot0);
            dots.add(v_dot1);
            dots.add(v_dot2);
        } else if (num == 4) {
            v_dot0.setVisibility(View.VISIBLE);
            v_dot1.setVisibility(View.VISIBLE);
            v_dot2.setVisibility(View.VISIBLE);
            v_dot3.setVisibility(View.VISIBLE);
            v_dot4.setVisibility(View.GONE);
            dots.add(v_dot0);
            dots.add(v_dot1);
            dots.add(v_dot2);
            dots.add(v_dot3);
        } else if (num == 5) {
            v_dot0.setVisibility(View.VISIBLE);
            v_dot1.setVisibility(View.VISIBLE);
            v_dot2.setVisibility(View.VISIBLE);
            v_dot3.setVisibility(View.VISIBLE);
            v_dot4.setVisibility(View.VISIBLE);
            dots.add(v_dot0);
            dots.add(v_dot1);
            dots.add(v_dot2);
            dots.add(v_dot3);
            dots.add(v_dot4);
        }
    }

    /**
     * Each call starts a new list; only indices 0 to 4 produce views, so a longer list still
     * yields at most five.
     */
    public void setInsertDialogShowData(List<DKAdsInsertGameData> adsInsertGameList) {
        imageViews = new ArrayList<>();
        int size = adsInsertGameList.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                iv_1 = new SafeImageView(mContext);
                imageViews.add(iv_1);
            } else if (i == 1) {
                iv_2 = new SafeImageView(mContext);
                imageViews.add(iv_2);
            } else if (i == 2) {
                iv_3 = new SafeImageView(mContext);
                imageViews.add(iv_3);
            } else if (i == 3) {
                iv_4 = new SafeImageView(mContext);
                imageViews.add(iv_4);
            } else if (i == 4) {
                iv_5 = new SafeImageView(mContext);
                imageViews.add(iv_5);
            }
        }
    }

    /**
     * Every page first gets the "insert_normal" placeholder; when the network is available and
     * both URL and loader exist, displayImage replaces it asynchronously, otherwise the
     * placeholder stays.
     */
    private void setNetworkImageView(List<DKAdsInsertGameData> adsInsertGameList) {
        for (int i = 0; i < adsInsertGameList.size(); i++) {
            ImageView insertImageView = imageViews.get(i);
            if (insertImageView != null) {
                insertImageView.setImageResource(ResourceHelper.getDrawable(mContext, "insert_normal"));
                if (NetworkState.isNetworkAvailable()) {
                    String bannerInsertUrl = adsInsertGameList.get(i).getAdsicon();
                    ImageLoader imageLoader = ImageLoaderManager.getInstance().getImageLoader();
                    if (bannerInsertUrl != null && imageLoader != null) {
                        imageLoader.displayImage(bannerInsertUrl, insertImageView);
                    }
                }
            }
        }
    }

    /**
     * Catches any exception thrown while drawing, prints a message and skips that frame instead of
     * letting the exception escape onDraw.
     */
    class SafeImageView extends ImageView {
        public SafeImageView(Context context) {
            super(context);
        }
        @Override
        protected void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
            } catch (Exception e) {
                System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
            }
        }
    }

    /**
     * Landscape uses 45% of the width, so 1280 gives 576, with fixed overrides for 800 (400
     * instead of 360), 480 (270 instead of 216) and 1196 (570 instead of 538); portrait on
     * 1080x1920 gives width 810 and height 576.
     */
    private void setDialogShowSize() {
        Window window = getWindow();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // A sub-panel window type places the dialog above its parent application window.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        if (isMLandFlag) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = (int) (display.getWidth() * 0.45);

            if (display.getWidth() == 800) {
                params.width = 400;
            } else if (display.getWidth() == 480) {
                params.width = 270;
            } else if (display.getWidth() == 1196) {
                params.width = 570;
            }
        } else {
            params.height = (int) (display.getHeight() * 0.3);
            params.width = (int) (display.getWidth() * 0.75);
        }
        window.setAttributes(params);
    }

    /**
     * Loads the URL into the given view only when the network is available and a loader exists.
     */
    private void setInsertBitmap(String insertURL, ImageView imageView) {
        if (NetworkState.isNetworkAvailable()) {
            ImageLoader imageLoader = ImageLoaderManager.getInstance().getImageLoader();
            if (imageLoader != null) {
                imageLoader.displayImage(insertURL, imageView);
            }
        }
    }

    //ViewPager的监听器
    class PagerViewChangeListener implements ViewPager.OnPageChangeListener{

        /**
         * Starts at 0 to match the pager's first page, so the first selection resets dot 0.
         */
        private int lastPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /***
         * 切换小圆点的选中状态
         */
        @Override
        public void onPageSelected(int position) {
            currentItem = position;

            // Moving from page 2 to page 3 resets dots[2] to the normal circle and marks dots[3]
            // as selected.
            if (dots != null && !dots.isEmpty()) {
                dots.get(lastPosition).setBackgroundResource(ResourceHelper.getDrawable(mContext, "dk_suspension_item_circle_normal"));
                dots.get(position).setBackgroundResource(ResourceHelper.getDrawable(mContext, "dk_suspension_item_circle_select"));
            }
            lastPosition = position;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 延迟自动滚动图片的操作, 如需开启自动滚动, 则需要在onStart和onStop方法中注册
    // 该动作执行后会进入Handler的handlerMessage()方法处理
    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // With three pages, currentItem steps 0, 1, 2, 0, and the handler message applies the
            // page change on the handler's thread rather than the caller's.
            synchronized (vp_insert_banner) {
                //改变当前页
                currentItem = (currentItem + 1) % imageViews.size();
                // 发消息给handler进行处理
                viewPagerHandler.obtainMessage().sendToTarget();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // sharedPreferences is null when the list was empty, because init never ran.
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("isView", false).commit();
        }
        // Clearing the registry here also covers dismissals that do not go through
        // closeInsertDialog.
        CurrentViewRegistry.isInsertShowing = false;
    }

    @Override
    public void onClick(View v) {
        // The close button's id is resolved by name at runtime, so it is compared through
        // ResourceHelper rather than a constant.
        if (v.getId() == ResourceHelper.getId(mContext, "iv_banner_insert_close")) {
            closeInsertDialog();
        }
    }

    public void closeInsertDialog() {
        // This relies on init having run, since sharedPreferences is only assigned there.
        sharedPreferences.edit().putBoolean("isView", false).commit();
        dismiss();
        CurrentViewRegistry.isInsertShowing = false;
        if (insertBitmap != null) {
            insertBitmap.recycle();
        }
    }
}
