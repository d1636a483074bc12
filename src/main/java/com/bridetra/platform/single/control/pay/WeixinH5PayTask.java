package com.bridetra.platform.single.control.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.WeixinH5prePayInfoResult;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.util.Logger;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class WeixinH5PayTask extends PayTask implements INetListener {

    /**
     * Static, so each execute2 replaces the order for all instances; a successful prepay
     * overwrites its order_id.
     */
    public static Order currentOrder;
    private WeixinH5prePayInfoResult prePayResult;
    private Logger log = Logger.getLogger(WeixinH5PayTask.class.getSimpleName());
    private static final int MSG_PERMISSION_ERROR = 1;

    private WebView webView;
    private Activity activity;

    @Override
    public void execute2(Object... params) {
        activity = SdkManager.getInstance().getController().getActivity();

        Order order = (Order) params[0];

        currentOrder = order;
        order.setDkOrderPrice_Original(order.getDkOrderPrice_Original());
        SdkManager.getInstance().getController().getActivity().showProgressDialog("正在加载中...");
        initWebView();
        requestWeixinPrePay();
    }

    private void initWebView() {
        webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The name java_obj must match the object the script in onPageFinished calls.
        webView.addJavascriptInterface(new JsBridge(), "java_obj");
        webView.setWebViewClient(webViewClient);
    }


    private void requestWeixinPrePay() {
        final String needPayRmbYuan = currentOrder.getPrice();
        // A price with a decimal point is rounded because float multiplication can fall short,
        // e.g. "19.99" gives about 1998.9999, which rounds to 1999 where a cast would give 1998. A
        // whole price such as "6" gives exactly 600. A non-numeric price throws
        // NumberFormatException.
        float priceFen = Float.parseFloat(needPayRmbYuan) * 100;
        String priceFenStr;
        if (needPayRmbYuan.contains(".")) {
            priceFenStr = String.valueOf(Math.round(priceFen));
        } else {
            priceFenStr = String.valueOf((int) priceFen);
        }
        int priceFenInt = Integer.parseInt(priceFenStr);
        String requestData = RequestBuilder.getInstance().buildWeixinH5PayRequest(
                currentOrder.item_id,
                priceFenInt, currentOrder.item_name,
                currentOrder.userdata);
        NetManagerHolder.getRequester().sendRequest("http://gamesdk.example/standalone/tencentwxH5Pay",
                173, requestData, this);
    }

    @Override
    public void onNetResponse(int requestType, BaseResponse response, int requestId) {
        if (requestType == 173) {
            // Kept in a field because shouldOverrideUrlLoading later reads its referer.
            prePayResult = (WeixinH5prePayInfoResult) response;
            log.debug("tag173微信H5预支付返回支付信息result：" + prePayResult);
            if (prePayResult.getErrorCode() == 0) {
                currentOrder.order_id = prePayResult.getOrderId();
                handlePrePayResult(prePayResult);
            } else {
                // Uses the server's error text when present, else the resource message, and
                // appends the error code either way.
                if (TextUtils.isEmpty(response.getErrorString())) {
                    Toast.makeText(activity, activity.getString(ResourceHelper.getString(activity,
                                    "dk_payment_error_1001")) + ".." + response.getErrorCode(), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(activity, response.getErrorString() + ".." + response.getErrorCode(), Toast.LENGTH_LONG)
                            .show();
                }
                SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                DKOrderInfoData info = new DKOrderInfoData();
                info.setPayChannelString(prePayResult.getErrorCode() + "..." + prePayResult.getErrorString());
                SdkManager.getInstance().getController().getPayController()
                        .handleRechargeResult(6001, info);
            }
        }
    }

    private void handlePrePayResult(WeixinH5prePayInfoResult prepay) {
        log.debug("payResult=" + prepay);
        int errorCode = prepay.getErrorCode();
        if (errorCode == 0) {
            loadPayPage(webView, prepay);
        } else {
            Toast.makeText(activity,
                    activity.getString(ResourceHelper.getString(activity,
                            "dk_payment_error_1001")), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadPayPage(WebView mWebView, WeixinH5prePayInfoResult prepay) {
        // 判断4.4
        Map<String, String> extraHeaders = new HashMap<String, String>();
        String referer = prepay.getReferer();
        if (!TextUtils.isEmpty(referer) && !referer.startsWith("http://")) {
            referer = "http://" + prepay.getReferer();
        }
        // 4.4
        if (Build.VERSION.RELEASE.startsWith("4.4")) {
            log.debug("startUrlHtml url:" + prepay.getHtml());
            mWebView.loadUrl(prepay.getHtml());
        } else {
            extraHeaders.put("Referer", referer);
            log.debug("startUrlByHeader url:" + prepay.getWebUrl());
            mWebView.loadUrl(prepay.getWebUrl(), extraHeaders);
        }
    }


    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log.debug("shouldOverrideUrlLoading" + "  url:" + url);
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivityForResult(intent, 11);
            } else if (url.startsWith("https://wx.tenpay.com")
                    && Build.VERSION.RELEASE.startsWith("4.4")) {
                log.debug("StepInto 4.4 special:" + url);
                view.loadUrl(url);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                String referer = prePayResult.getReferer();
                if (!TextUtils.isEmpty(referer) && !referer.startsWith("http://")) {
                    referer = "http://" + referer;
                }
                extraHeaders.put("Referer", referer);
                view.loadUrl(url, extraHeaders);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling stops loading any page whose certificate check fails.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // On a page without an errpage element, getElementById returns null, the script fails
            // and the bridge is not called.
            webView.loadUrl("javascript:window.java_obj.getErrorPageId(document.getElementById('errpage').innerHTML)");
        }
    };

    /**
     * JavascriptInterface methods run off the main thread, so the bridge posts here to show the
     * toast; the Handler uses the looper of the thread that constructs the task.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PERMISSION_ERROR:
                    Toast.makeText(activity.getApplicationContext(), "微信校验权限失败",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    class JsBridge {
        @JavascriptInterface
        public void showSource(String html) {
            System.out.println("====>htmlsss=" + html);
        }

        @JavascriptInterface
        public void getErrorPageId(String html) {
            if (!TextUtils.isEmpty(html)) {
                // Any text left after removing line breaks and trimming counts as an error page.
                html = html.replace("\r", "").replace("\n", "").trim();
                if (!TextUtils.isEmpty(html)) {
                    handler.obtainMessage(MSG_PERMISSION_ERROR).sendToTarget();
                    SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                } else {
                    log.debug("errPage element is empty.");
                }
            }
            log.debug("geterrorPage:" + html);
        }
    }

    @Override
    public void onDownLoadStatus(DownLoadStatus status, int requestId) {
        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
    }

    @Override
    public void onDownLoadProgressCurSize(long total, long cur, int requestId) {
        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
    }

    @Override
    public void onNetResponseErr(int requestType, int requestId, int errCode,
                                 String errDesp) {
        // Type 3 is the order request type that YeeCardPayTask also uses. For it or 173 the dialog
        // closes and the activity finishes, and every type shows the error toast.
        if (requestType == 3
                || requestType == 173) {
            SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
            SdkManager.getInstance().getController().getActivity().finish();
        }
        ToastUtil.showNetError(activity, requestType, requestId,
                errCode, errDesp);
    }
}
