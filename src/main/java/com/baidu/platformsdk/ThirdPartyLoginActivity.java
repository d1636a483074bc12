/*
 * Runs an OAuth-style sign-in inside a WebView. The config from the intent gives the login page
 * and the callback prefix. The first navigation to that prefix that carries a token triggers
 * PassportApi.loginWithOAuth, and its answer is packed into the activity result. The activity
 * always finishes with RESULT_OK; the real outcome is in the result code extra.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.facade.PassportApi;

/**
 * Third-party sign-in: shows the provider's login page; when it comes back to the callback
 * address with an access token, signs in with that token and returns the result code (and the
 * signed-in user or login context) to the caller.
 */
public class ThirdPartyLoginActivity extends Activity {

    public static final String KEY_RESULT_CODE = "set_result_intent_key_result_code";
    public static final String KEY_RESULT_DATA = "set_result_intent_key_result_data";
    private static final String KEY_CONFIG = "third_party_config";

    private ThirdPartyConfig config;
    private boolean signingIn;

    public static void showForResult(Activity activity, int requestCode, ThirdPartyConfig config) {
        Intent intent = new Intent(activity, ThirdPartyLoginActivity.class);
        intent.putExtra(KEY_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = getIntent().getParcelableExtra(KEY_CONFIG);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigations under the callback prefix are consumed, so that page never loads;
                // with no callback URL, every page loads normally.
                if (!TextUtils.isEmpty(config.getCallbackUrl()) && url.startsWith(config.getCallbackUrl())) {
                    onCallbackUrl(url);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(config.getLoginUrl());
    }

    private void onCallbackUrl(String url) {
        // The token comes in the query or, for an implicit grant, in the fragment.
        Uri uri = Uri.parse(url);
        String token = uri.getQueryParameter("access_token");
        if (token == null && uri.getFragment() != null) {
            token = Uri.parse("?" + uri.getFragment()).getQueryParameter("access_token");
        }
        // A callback without a token leaves the page open and signingIn unset, so a later callback
        // can still sign in; once signingIn is set, further callbacks are ignored.
        if (TextUtils.isEmpty(token) || signingIn) {
            return;
        }
        signingIn = true;
        PassportApi.loginWithOAuth(this, config.getPlatformType(), token, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                Intent result = new Intent();
                result.putExtra(KEY_RESULT_CODE, resultCode);
                // The data extra is added only when the answer is Parcelable; otherwise the caller
                // gets the code alone.
                if (data instanceof Parcelable) {
                    result.putExtra(KEY_RESULT_DATA, (Parcelable) data);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
