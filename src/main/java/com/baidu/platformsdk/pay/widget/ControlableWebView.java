package com.baidu.platformsdk.pay.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.DisplayUtils;
import com.baidu.platformsdk.utils.DownloadUtil;
import com.baidu.platformsdk.utils.UrlUtil;

public class ControlableWebView extends LinearLayout {

    private LinearLayout controlBar;
    
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;

    private ProgressBar progressBar;
    
    private WebView webView;
    /**
     * Holds the last observed WebView height; -1 makes the first layout pass count as a change.
     */
    private int lastHeight = -1;
    /**
     * True between onPageStarted and onPageFinished; the refresh button uses it to decide between
     * stop and reload.
     */
    private boolean loading;
    private OnWebViewTitleListener titleListener;

    public ControlableWebView(Activity activity) {
        super(activity);
        initViews(activity);
    }

    public ControlableWebView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        initViews(activity);
    }

    private void initViews(Activity activity) {
        setOrientation(VERTICAL);

        // init webview
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        // A zero height with weight 1 gives the WebView all the vertical space left after the
        // progress bar and the control bar.
        params.weight = 1;
        
        webView = new WebView(activity);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setInitialScale(25);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Opens the messaging app for the address after the scheme, so sms:12345 addresses
                // 12345 with an empty body; returning true keeps the WebView from loading the URL.
                if (null != url && url.startsWith("sms:")) {
                    String addr = url.replace("sms:", "");
                    sendSms(addr, "");
                    return true;
                } else if (null != url && url.startsWith("wtai://wp/mc")) {
                    String[] urls = url.split(";", 2);
                    if (urls.length >= 2) {
                        AccountNameUtils.dial(getContext(), urls[1]);
                    }
                    return true;
                }
                // Any other URL falls back to the default WebViewClient behaviour.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading = true;
                // Uses the loading-state icon; onPageFinished restores the idle icon, which is
                // also the icon set when the button is created.
                refreshButton.setImageResource(
                        ResourceHelper.getDrawable(getContext(),
                                "bdp_web_menu_bbs_4"));
                updateNavButtons();
                showProgress();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                refreshButton.setImageResource(
                        ResourceHelper.getDrawable(getContext(),
                                "bdp_web_menu_bbs_5"));
                updateNavButtons();
                hideProgress();
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress values run from 0 to 100, which matches setMax(100) on the bar.
                progressBar.setProgress(newProgress);
            };
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (null != titleListener) {
                    titleListener.onTitleReceived(title);
                }
            };
        });
        webView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Runs again after 300 ms only when the height has actually changed, so
                        // layout passes at the same height schedule nothing.
                        if (lastHeight != webView.getHeight()) {
                            lastHeight = webView.getHeight();
                            webView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    webView.requestLayout();
                                }
                            }, 300);
                        }
                    }
                });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setPadding(5, 5, 5, 20);
        addView(webView, params);
        
        LayoutParams params1 = new LayoutParams(
                LayoutParams.MATCH_PARENT, 5);
        // A 5-pixel-high horizontal bar sits between the page and the control bar.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getContext().getResources()
                .getDrawable(ResourceHelper.getDrawable(getContext(), "bdp_web_progressbar")));
        progressBar.setMax(100);
        addView(progressBar, params1);
        
        // init controlbar
        LayoutParams params2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlBar = new LinearLayout(getContext());
        int padding = DisplayUtils.dip2px(getContext(), 0);
        controlBar.setPadding(padding, padding, padding, padding);
        controlBar.setGravity(Gravity.CENTER);
        controlBar.setBackgroundResource(ResourceHelper.getDrawable(getContext(), "bdp_web_bg_bbs_menu"));
        addView(controlBar, params2);
        
        LayoutParams params3 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backButton = new ImageView(getContext());
        
        forwardButton = new ImageView(getContext());
        
        refreshButton = new ImageView(getContext());
        refreshButton.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_web_menu_bbs_5"));
        
        controlBar.addView(backButton, params3);
        controlBar.addView(forwardButton, params3);
        controlBar.addView(refreshButton, params3);
        
        backButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hides stale progress before navigating; if the navigation starts a page load,
                // onPageStarted shows the bar again from 0.
                hideProgress();
                webView.goBack();
            }
        });
        forwardButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideProgress();
                webView.goForward();
            }
        });
        refreshButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Acts as stop while a page is loading and as reload otherwise.
                if (loading) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }
            }
        });
        
        // can download attachement
        webView.setDownloadListener(new DownloadListener() {
            
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                // Only the URL is passed on; the user agent, disposition, MIME type and length are
                // not used.
                DownloadUtil.startDownload(getContext(), url);
            }
        });

        // Sets the starting state of both navigation buttons from the new WebView's history.
        updateNavButtons();
    }
    
    /**
     * Builds an smsto: URI for ACTION_SENDTO and starts it from the view's context, which is the
     * Activity given to the constructor.
     */
    private void sendSms(String addr, String text) {
        Uri uri = Uri.parse("smsto:" + addr);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        getContext().startActivity(it);
    }
    
    /**
     * Intended for a host's back-key handling: it navigates back and returns true when the page
     * history allows, and otherwise returns false so the caller can handle the key.
     */
    public boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            hideProgress();
            webView.goBack();
            return true;
        }
        return false;
    }
    
    private void showProgress() {
        // Resets to 0 so the previous page's final progress does not show at the start of a new
        // load.
        progressBar.setProgress(0);
        progressBar.setVisibility(VISIBLE);
    }
    
    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }
    
    private void updateNavButtons() {
        // Each button's enabled state and icon are switched together, based on the WebView's
        // current history.
        if (webView.canGoBack()) {
            backButton.setEnabled(true);
            backButton.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_web_menu_bbs_0"));
        } else {
            backButton.setEnabled(false);
            backButton.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_web_menu_bbs_0_disable"));
        }
        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_web_menu_bbs_1"));
        } else {
            forwardButton.setEnabled(false);
            forwardButton.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_web_menu_bbs_1_disable"));
        }
    }

    // A value of 2 selects the 36dp bar, anything else the 44dp bar.
    public void setControlBarHeight(int hei) {
        if (hei == 2) {
            controlBar.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(), 36)));
        } else {
            controlBar.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(), 44)));
        }
    }
    
    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        // Compares against the built URL rather than the argument, so repeating a call while that
        // page is shown does nothing; a null current URL means nothing has loaded yet, so it
        // always loads.
        String url1 = UrlUtil.buildUrl(getContext(), url);
        if (webView.getUrl() == null
                || !webView.getUrl().equals(url1)) {
            webView.loadUrl(url1);
        }
    }

    public void setControlBarVisibility(int visibility) {
        controlBar.setVisibility(visibility);
    }

    public void setOnWebViewTitleListener(OnWebViewTitleListener listener) {
        titleListener = listener;
    }
    
    public void clearViews() {
        // Detaches the WebView, progress bar and control bar from this layout, while the fields
        // still refer to them.
        removeAllViews();
    }
    
    public static interface OnWebViewTitleListener {
        public void onTitleReceived(String title);
    }
}
