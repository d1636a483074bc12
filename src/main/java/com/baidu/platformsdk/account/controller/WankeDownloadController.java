/*
 * Shows a panel that offers to download an APK and then install it, with hint text, a progress
 * percentage and a looping animation. getView and updateView put the panel in either the download
 * state or the install state. A tap picks its action by comparing the button's current label with
 * the install string. startDownload creates a DownloadInfo shared with an ApkDownloader and starts
 * a ProgressHandler that reads it every 200 ms. DownloadCallback switches to the install state on
 * success or resets the panel on failure. Both helpers hold this controller only weakly.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.download.ApkDownloader;
import com.baidu.platformsdk.account.download.DownloadInfo;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.platformsdk.wxpay.impl.ApkUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Hashtable;

public class WankeDownloadController {
    private final ViewController controller;
    private final boolean flag;
    private View rootView;
    private FrameLayout hintLayout;
    private ImageView wkIcon;
    private FrameLayout downloadLayout;
    private TextView hintText;
    private TextView progressText;
    private TextView downloadText;
    private TextView downloadingText;
    private TextView titleText;
    /**
     * Loaded once by initAnimation and then reused for every later download in this panel.
     */
    private Animation loadingAnim;
    private ImageView animImage;
    /**
     * Progress record shared with wkDownloader and read by getProgress. It stays null until the
     * first download starts.
     */
    private DownloadInfo downloader;
    private ApkDownloader wkDownloader;
    /**
     * The current progress poller. startProgressPolling removes the old poller's messages and then
     * replaces it.
     */
    private ProgressHandler handler;
    private AnimationDrawable animDrawable;

    public WankeDownloadController(ViewController controller, boolean flag) {
        this.controller = controller;
        this.flag = flag;
        this.initViews(false);
    }

    /**
     * Inflates a fresh layout, binds the views, and then applies the download or install state.
     */
    private void initViews(boolean downloaded) {
        Context context = this.controller.getContext();
        this.rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "bdp_controller_account_login_wanke_download_ft"), null);
        this.hintText = (TextView)this.rootView.findViewById(ResourceHelper.getId(context, "tv_hint"));
        this.progressText = (TextView)this.rootView.findViewById(ResourceHelper.getId(context, "tv_progress"));
        this.hintLayout = (FrameLayout)this.rootView.findViewById(ResourceHelper.getId(context, "fl_hint"));
        this.wkIcon = (ImageView)this.rootView.findViewById(ResourceHelper.getId(context, "iv_wk_ic"));
        this.animImage = (ImageView)this.rootView.findViewById(ResourceHelper.getId(context, "iv_anim"));
        this.downloadLayout = (FrameLayout)this.rootView.findViewById(ResourceHelper.getId(context, "ll_download"));
        this.downloadText = (TextView)this.rootView.findViewById(ResourceHelper.getId(context, "tv_download"));
        this.downloadingText = (TextView)this.rootView.findViewById(ResourceHelper.getId(context, "tv_downloading"));
        this.updateView(downloaded);
    }

    private void updateView(boolean downloaded) {
        // Raw visibility values follow the View constants: 8 is GONE, 0 is VISIBLE and 4 is
        // INVISIBLE.
        this.progressText.setVisibility(8);
        this.hintText.setVisibility(0);
        if (this.controller != null) {
            this.hintText.setText(ResourceHelper.getString(this.controller.getContext(), "bdp_login_wk_download_hint"));
        }

        this.animImage.setVisibility(8);
        if (downloaded) {
            this.hintLayout.setVisibility(8);
            this.showInstallButton();
        } else {
            this.hintLayout.setVisibility(0);
            this.showDownloadButton();
        }

        // The listener is set again on every updateView call, and each new one replaces the
        // previous one.
        this.downloadLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (WankeDownloadController.this.downloadText != null && WankeDownloadController.this.controller != null) {
                    // The action depends on the visible label. If it equals the install string,
                    // the APK at ApkDownloader's save path is installed if the file exists. Any
                    // other label starts a download. The matching analytics event is logged in
                    // both branches, even when the install file is missing.
                    String text = (String)WankeDownloadController.this.downloadText.getText();
                    if (TextUtils.equals(WankeDownloadController.this.controller.getContext().getResources().getString(ResourceHelper.getString(WankeDownloadController.this.controller.getContext(), "bdp_login_wanke_install")), text)) {
                        if (WankeDownloadController.this.fileExists(ApkDownloader.getWkSavePath())) {
                            ApkUtil.install(WankeDownloadController.this.controller.getContext(), ApkDownloader.getWkSavePath());
                        }

                        Hashtable<String, String> installParams = new Hashtable<>();
                        installParams.put("actionname", "login_kk_install_begin");
                        AnalyticsLogger.log("sdkvdetail", installParams);
                        ActionTracker.getInstance(WankeDownloadController.this.controller.getActivity()).track("login_kk_install_begin");
                    } else {
                        WankeDownloadController.this.startDownload();
                        Hashtable<String, String> clickParams = new Hashtable<>();
                        clickParams.put("actionname", "login_kk_install_click");
                        AnalyticsLogger.log("sdkvdetail", clickParams);
                        ActionTracker.getInstance(WankeDownloadController.this.controller.getActivity()).track("login_kk_install_click");
                    }
                }

            }
        });
    }

    private void startDownload() {
        // The configured URL is trimmed and must be non-empty and end in ".apk". Otherwise only a
        // toast is shown.
        String url = ProtocolConfig2.getInstance().getKkDownloadUrl().trim();
        if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            if (this.controller == null) {
                return;
            }

            this.showDownloadingState();
            this.downloader = new DownloadInfo();
            this.wkDownloader = new ApkDownloader(this.controller.getContext(), this.downloader);
            // Mode 0 makes a successful callback switch the panel to the install button.
            this.wkDownloader.startWkDownload(url, new WankeDownloadController.DownloadCallback(this, 0));
            this.startProgressPolling();
        } else if (this.controller != null) {
            ToastUtil.show(this.controller.getContext(), "玩刻下载地址为空,或者格式不符合!");
        }

    }

    /**
     * Disabling the layout blocks further taps, so a second download cannot start while one is
     * running.
     */
    private void showDownloadingState() {
        if (this.downloadText != null && this.downloadingText != null && this.controller != null) {
            this.downloadText.setVisibility(8);
            this.downloadingText.setVisibility(0);
            this.downloadLayout.setEnabled(false);
        }

    }

    /**
     * Has an effect only once startDownload has created a downloader.
     */
    public void stopDownload() {
        if (this.wkDownloader != null) {
            this.wkDownloader.stopDownload();
        }

    }

    private Boolean fileExists(String path) {
        File file = new File(path);
        return file.exists() ? true : false;
    }

    private void setProgressText(String text) {
        if (this.progressText != null) {
            this.progressText.setText(text);
        }

    }

    /**
     * Swaps the spinning animation for the success drawable. That happens only if loadingAnim
     * exists, which means polling was started at least once.
     */
    private void showSuccess() {
        if (this.hintText != null && this.controller != null) {
            this.hintText.setText(ResourceHelper.getString(this.controller.getContext(), "bdp_account_download_succeed"));
            this.hintText.setVisibility(0);
        }

        if (this.progressText != null) {
            this.progressText.setVisibility(8);
        }

        if (this.animImage != null & this.loadingAnim != null && this.controller != null) {
            this.animImage.clearAnimation();
            this.animImage.setBackgroundResource(ResourceHelper.getDrawable(this.controller.getContext(), "bdp_login_wk_download_ok"));
        }

    }

    private void initAnimation() {
        if (this.loadingAnim == null) {
            this.loadingAnim = AnimationUtils.loadAnimation(this.controller.getContext(), ResourceHelper.getAnim(this.controller.getContext(), "download_wk_anim"));
            LinearInterpolator interpolator = new LinearInterpolator();
            this.loadingAnim.setInterpolator(interpolator);
        }
    }

    /**
     * Resets the text to "0%", hides the hint (INVISIBLE keeps its space) and starts the spin. The
     * first poll runs 200 ms later.
     */
    public void startProgressPolling() {
        if (this.progressText != null && this.controller != null && this.animImage != null) {
            this.progressText.setText("0%");
            this.progressText.setVisibility(0);
            this.hintText.setVisibility(4);
            this.animImage.setVisibility(0);
            this.initAnimation();
            this.animImage.startAnimation(this.loadingAnim);
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        this.handler = new ProgressHandler(this);
        this.handler.sendEmptyMessageDelayed(1, 200L);
    }

    private void showInstallButton() {
        if (this.downloadText != null && this.controller != null && this.downloadingText != null) {
            this.downloadText.setText(ResourceHelper.getString(this.controller.getContext(), "bdp_login_wanke_install"));
            this.downloadText.setVisibility(0);
            this.downloadingText.setVisibility(8);
            this.downloadLayout.setEnabled(true);
        }

    }

    /**
     * Returns the ratio computed in float, or 0 when no download exists or the content length is
     * not yet positive. Example: 2,500,000 of 10,000,000 bytes gives 0.25, which
     * DecimalFormat("0%") shows as "25%".
     */
    public double getProgress() {
        return this.downloader != null && this.downloader.getContentLen() > 0L ? (double)((float)this.downloader.getCompletedLen() / (float)this.downloader.getContentLen()) : 0.0D;
    }

    private void showDownloadButton() {
        if (this.downloadText != null && this.controller != null && this.downloadingText != null) {
            this.downloadText.setText(ResourceHelper.getString(this.controller.getContext(), "bdp_login_wanke_download"));
            this.downloadText.setVisibility(0);
            this.downloadingText.setVisibility(8);
            this.downloadLayout.setEnabled(true);
        }

    }

    /**
     * The first call inflates the panel; later calls only re-apply the chosen state to the
     * existing views.
     */
    public View getView(boolean downloaded) {
        if (this.rootView == null) {
            this.initViews(downloaded);
        } else {
            this.updateView(downloaded);
        }

        return this.rootView;
    }

    // 每200毫秒刷新下载进度，完成后显示成功状态
    private static class ProgressHandler extends Handler {
        private final WeakReference<WankeDownloadController> ref;
        /**
         * Updated only when the owner's controller is a LoginBaiduViewNewControllerFt. Otherwise
         * it keeps its initial 0 and the success branch is never reached.
         */
        private double progress;

        public ProgressHandler(WankeDownloadController owner) {
            this.ref = new WeakReference<>(owner);
        }

        /**
         * Schedules the next tick before updating, so polling continues until progress reaches
         * 1.0. At that point removeCallbacksAndMessages also cancels the tick just queued. If the
         * owner has been collected, nothing is rescheduled and polling stops.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.ref != null && this.ref.get() != null) {
                this.sendEmptyMessageDelayed(1, 200L);
                WankeDownloadController owner = this.ref.get();
                if (owner.controller != null && owner.controller instanceof LoginBaiduViewNewControllerFt) {
                    this.progress = owner.getProgress();
                    DecimalFormat format = new DecimalFormat("0%");
                    owner.setProgressText(format.format(this.progress));
                }

                if (this.progress >= 1.0D) {
                    this.removeCallbacksAndMessages(null);
                    owner.showSuccess();
                }
            }

        }
    }

    /**
     * Receives the downloader's result. Only mode 0 is ever created in the code shown.
     */
    private static class DownloadCallback implements IPayCallback {
        public static final int SUCCESS_CODE = 0;
        public static final int FAILURE_CODE = 1;
        private final WeakReference<WankeDownloadController> ref;
        private final int mode;

        public DownloadCallback(WankeDownloadController owner, int mode) {
            this.ref = new WeakReference<>(owner);
            this.mode = mode;
        }

        /**
         * Success leaves polling running, because ProgressHandler stops itself at 100%. Failure
         * stops polling and the animation, returns the panel to the download state and toasts the
         * message.
         */
        public void onCallback(int code, String message) {
            if (this.ref != null && this.ref.get() != null) {
                WankeDownloadController owner = this.ref.get();
                if (code == SUCCESS_CODE) {
                    if (this.mode == 0) {
                        owner.showInstallButton();
                    }
                } else if (owner.controller != null) {
                    if (owner.handler != null) {
                        owner.handler.removeCallbacksAndMessages(null);
                    }

                    if (owner.animImage != null) {
                        owner.animImage.clearAnimation();
                    }

                    owner.updateView(false);
                    ToastUtil.show(owner.controller.getContext(), message);
                }

            }
        }
    }
}
