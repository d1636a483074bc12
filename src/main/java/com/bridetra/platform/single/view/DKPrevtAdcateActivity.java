/*
 * Shows the anti-addiction block screen chosen by the Intent's "mode" extra. Modes 1, 2, 4 and 5
 * show the minor-hours notice, mode 3 the unverified-user notice, and mode 6 loads a web page
 * whose script calls back through JSBridge. In the native layout, the stored flags fcmauthstate
 * and isRealNameAuth1 decide whether the verify button or the other action row is shown, and a
 * missing network turns that button into an exit. A verification result from the page is saved to
 * preferences, and the screen is then closed through AntiAddictionManager. The live instance is
 * kept in sInstance from onCreate to onDestroy, and a broadcast of finishAction finishes it from
 * elsewhere.
 */
package com.bridetra.platform.single.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.crypto.AesCipher;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.listener.CompletionListener;
import com.bridetra.platform.single.item.DKUserVerityData;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.pojos.AntiAddictionManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.BaseActivity;
import com.bridetra.platform.single.ui.DKVerifyActivity;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ChannelUtil;
import com.dalnovik.utils.AppUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.SharedUtil;
import com.bridetra.platform.single.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

public class DKPrevtAdcateActivity extends BaseActivity {
	/**
	 * Mode codes read from the "mode" extra: this one is 1, MODE_DEFAULT is 2 and MODE_UNVERIFIED
	 * is 3; codes 4 and 5 have no constant but are handled like 1 and 2 in onCreate.
	 */
	public static final int MODE_MINOR_RESTRICTED = 1;
	public static final int MODE_DEFAULT = MODE_MINOR_RESTRICTED + 1;
	public static final int MODE_UNVERIFIED = MODE_DEFAULT + 1;
	public static final int MODE_H5_VERIFY = 6;
	/**
	 * Set in onCreate and cleared in onDestroy; volatile makes each write visible to other threads
	 * that read it.
	 */
	public static volatile DKPrevtAdcateActivity sInstance;
	private int mode;
	private CompletionListener callback;
	private FinishReceiver finishReceiver;
	/**
	 * Action that FinishReceiver listens for; sending a broadcast with it finishes a showing
	 * instance.
	 */
	public static String finishAction = "DK_PREVTADCATE";
	private WebView webView;
	
	private TextView loadingView;
	private LinearLayout errorLayout;
	
	private String text;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("防沉迷", "DKPrevtAdcateActivity:打开");
		DKPrevtAdcateActivity.sInstance = this;
		// Registered before the mode switch so that every mode, including the early return for the
		// web page, can be closed by broadcast.
		registerFinishReceiver();
		Intent it = getIntent();
		
		// A missing extra falls back to MODE_DEFAULT, which shows the minor-hours text; an
		// unmatched code such as 7 leaves the hint empty but still builds the native layout.
		mode = it.getIntExtra("mode", MODE_DEFAULT);
		String text = "";
		if(mode==MODE_MINOR_RESTRICTED||mode==4||mode==MODE_DEFAULT||mode==5){
			text = "根据相关规定，当前时间段无法向未成年人提供游戏服务。请谅解";
		}else if(mode==MODE_UNVERIFIED){
			//未实名认证
			text = "根据相关规定，暂无法向未实名用户提供游戏服务。请谅解。";
		}else if(mode == MODE_H5_VERIFY){
			//拉取H5页面
			setContentView(ResourceHelper.getLayout(this, "dk_dialog_fangchenmi_h5"));
			initWebView();
			// Mode 6 returns here, so none of the native buttons below are looked up or wired.
			return;
		}
		setContentView(ResourceHelper.getLayout(this, "dk_dialog_fangchengmi"));
		TextView tvHintText = (TextView)findViewById(ResourceHelper.getId(this, "tv_hintText"));
		Button restButton = (Button)findViewById(ResourceHelper.getId(this, "dkfcm_restyixia"));
		Button btnfcm = (Button)findViewById(ResourceHelper.getId(this, "dkfcm_action"));
		Button dkfcm_auth = (Button)findViewById(ResourceHelper.getId(this, "dkfcm_auth_btn"));
		LinearLayout dk_part_viewauth = (LinearLayout)findViewById(ResourceHelper.getId(this, "dk_part_viewauth"));
		
		// The action button and the auth button both open DKVerifyActivity in a new task.
		btnfcm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DKPrevtAdcateActivity.this, DKVerifyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		dkfcm_auth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DKPrevtAdcateActivity.this, DKVerifyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		restButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitApp();
			}
		});
		// Both flags are written by JSBridge.onRealNameAuthResult; only while both are still 0 is
		// the verify button shown instead of the action row.
		int dkfcmauth = SharedUtil.getInstance(this).getInt("fcmauthstate", 0);
		
		int isRealNameAuth1 = SharedUtil.getInstance(DKPrevtAdcateActivity.this).getInt("isRealNameAuth1", 0);
		if(dkfcmauth == 0 && isRealNameAuth1 == 0){
			//未实名认证状态，显示实名认证选项
			dk_part_viewauth.setVisibility(View.GONE);
			dkfcm_auth.setVisibility(View.VISIBLE);
		}else{
			dk_part_viewauth.setVisibility(View.VISIBLE);
			dkfcm_auth.setVisibility(View.GONE);
		}
		
		// Runs after the flag check so that, with no network, it overrides that choice: the action
		// row is hidden, the auth button is relabelled and rewired to end the process, and the
		// hint text is replaced.
		if(!NetworkState.isNetworkAvailable(this)){
			//没有网络
			dk_part_viewauth.setVisibility(View.GONE);
			dkfcm_auth.setText("休息一下");
			dkfcm_auth.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exitApp();
				}
			});
			dkfcm_auth.setVisibility(View.VISIBLE);
			text = "由于网络问题当前无法进行实名认证，按照未成年人游戏时长相关限制，您已被限制进入游戏！如果您已满18周岁，请检查网络后重启游戏完成实名认证！";
		}
		tvHintText.setText(text);
	}
	/**
	 * 获取屏幕方向
	 * @return
	 */
	public String getScreenOrientation(){
		Configuration configuration = getResources().getConfiguration(); // 获取设置的配置信息
		int orientation = configuration.orientation; // 获取屏幕方向
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			return "1";	//横屏
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			return "0"; //竖屏		
		}
		return "0";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Builds the request parameters as JSON, encrypts the JSON text with AesCipher's primary key,
	 * and URL-encodes the cipher text as UTF-8. If building the JSON throws, jsonString stays null
	 * and the result is the empty string; if encoding throws, the result is also empty.
	 */
	private String buildEncodedParams() {
		String encodeParams = "";
		JSONObject object = new JSONObject();
		String jsonString = null;
		try {
			// ifnoaccount carries isSingleVerify as text and defaults to "1" when nothing is
			// stored.
			object.put("ifnoaccount", "" + PreferenceUtil.getInstance(this).getInt("isSingleVerify", 1));

			int isSingleVerify = PreferenceUtil.getInstance(this).getInt("isSingleVerify", 1);
			if(isSingleVerify == 1){
				object.put("ifnoaccount", "1");
			}else if(isSingleVerify == 2){
				object.put("ifnoaccount", "2");
			}
			object.put("screen_orientation", "" + getScreenOrientation());
			object.put("sdkVersion", "3.2.3");
			object.put("appid", DKSingleSDKSettings.SDK_APPID);
			object.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
			object.put("udid", ChannelUtil.getUdid(SdkManager2.getInstance().getAppContext()));
			String oauthId = PreferenceUtil.getInstance(this).getString("oauthid", "");
			object.put("oauthid", oauthId);
			object.put("tag", "302");
			object.put("time", AppInfoUtil.formatDate("yyyy-MM-dd HH:mm:ss"));
			jsonString = object.toString();
			Log.d("prevtadcate", "jsonString:" + object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonString != null) {
			AesCipher cipher = AesCipher.getInstance();
			cipher.usePrimaryKey();
			String secParams = cipher.encrypt(jsonString);
			try {
				encodeParams = URLEncoder.encode(secParams, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encodeParams;
	}
	
	/**
	 * In this class it is called only for mode 6, after the web layout is set, because the views
	 * it looks up exist only in that layout.
	 */
	public void initWebView() {
		webView = (WebView)findViewById(ResourceHelper.getId(this, "webview"));
		loadingView = (TextView)findViewById(ResourceHelper.getId(this, "bdp_web_view_loading"));
		errorLayout = (LinearLayout)findViewById(ResourceHelper.getId(this, "bdp_layout_net_error"));
		
		buildEncodedParams();
		
		WebSettings settings = webView.getSettings();
		
		//设置支持javascript脚本
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);  
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		
		// 注册JS bridge
		JSBridge bridge = new JSBridge();
		// Page script calls the JSBridge methods under this name; those calls arrive on a WebView
		// background thread, not the UI thread.
		webView.addJavascriptInterface(bridge, "BaiDuMobileGameJsBridge");
		String url = PreferenceUtil.getInstance(this).getString("ad_alert_url");
        Log.d("prevtadcate", "xxxxUrl:" + url);
		webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.e("majia", "onProgressChanged: "+newProgress );
				// The loading text is hidden once progress passes 85 rather than waiting for 100;
				// the visibility check stops it from being hidden again on every later update.
				if(newProgress > 85 && loadingView!=null && loadingView.getVisibility()!=View.GONE){
					loadingView.setVisibility(View.GONE);
					Log.e("majia", "加载成功");
				}
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// Only a URL beginning with "https" satisfies both checks, so the loading text is
				// shown again only for https pages; any other scheme skips both the super call and
				// the indicator.
				if(url.startsWith("http")&&url.startsWith("https")){
					super.onPageStarted(view, url, favicon);
					loadingView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e("majia", "onPageFinished");
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e("majia", "加载失败");
				// On any load error, the web view and the loading text are hidden and the error
				// layout is shown.
				errorLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				
				Button retry = (Button) errorLayout.findViewById(ResourceHelper.getId(DKPrevtAdcateActivity.this, "bdp_btn_retry"));
				// A new listener is set on each error, so retry always reloads the most recent
				// failing URL and swaps the views back.
				retry.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						errorLayout.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
						webView.loadUrl(failingUrl);
					}
				});
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("majia", "shouldOverrideUrlLoading");
				// Returning true stops the WebView from loading the URL. As in onPageStarted, only
				// URLs starting with "https" pass, so https links are held here and all other
				// links load in place.
				if(url.startsWith("http")&&url.startsWith("https")){
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler sslerrorhandler, SslError sslerror) {
				Log.e("majia", "onReceivedSslError");
				// 默认处理会取消加载，不信任无效证书
				super.onReceivedSslError(view, sslerrorhandler, sslerror);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				handler.useHttpAuthUsernamePassword();
				Log.e("majia", "onReceivedHttpAuthRequest");
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		});
		
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				( (WebView) v).requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	
	/**
	 * Methods the loaded page calls by script; each reaches the rest of the SDK through
	 * AntiAddictionManager, DKVerifyActivity or exitApp.
	 */
	public class JSBridge {
		
		@JavascriptInterface
		public void onRealNameAuthResult(String jsStr) {
			try {
				JSONObject jsonObj = new JSONObject(jsStr);
				String rc = jsonObj.getString("ResultCode");
				if (rc.equals("0")) {

					DKUserVerityData userdata = new DKUserVerityData();
					String isEnterCashier = jsonObj.optString("IsEnterCashier");
					userdata.setIsEnterCashier(isEnterCashier);
					userdata.setTitle(jsonObj.optString("title"));
					userdata.setComment(jsonObj.optString("comment"));
					String isRealNameAuth = jsonObj.optString("IsRealNameAuth");
					userdata.setIsRealNameAuth(isRealNameAuth);
					Logger.getLogger(DKVerifyActivity.class.getName()).debug("the h5result isRealNameAuth="+userdata.getIsRealNameAuth());
					SharedUtil.getInstance(DKPrevtAdcateActivity.this).saveInt("fcmauthstate",1);
					int authResult = 0;
					try {
						authResult = Integer.parseInt(userdata.getIsRealNameAuth());
					} catch (Exception e) {
						Log.e("xxxx", "transform error,use default value=0.");
					}
					SharedUtil.getInstance(DKPrevtAdcateActivity.this).saveInt("isRealNameAuth1", authResult);
					PreferenceUtil.getInstance(DKPrevtAdcateActivity.this).putString("isEnterCashier", userdata.getIsEnterCashier());
					PreferenceUtil.getInstance(DKPrevtAdcateActivity.this).putString("isRealNameAuth", userdata.getIsRealNameAuth());
					AntiAddictionManager.getInstance().closePrevtActivity();
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@JavascriptInterface
		public void closePrevtAdcateDialog(){
			AntiAddictionManager.getInstance().closePrevtActivity();
		}
		
		@JavascriptInterface
		public void openVerify() {
			Intent intent = new Intent(DKPrevtAdcateActivity.this, DKVerifyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		@JavascriptInterface
		public void closeApp(){
			exitApp();
		}
		
		/**
		 * 内置webview显示toast
		 */
		@JavascriptInterface
		public void showToast(final String msg){
			
			// Null or empty messages are dropped without a toast.
			if(TextUtils.isEmpty(msg)){
				return ;
			}
			ToastUtil.show(DKPrevtAdcateActivity.this, msg);
			
		}
	}

	public CompletionListener getCallback() {
		return callback;
	}

	public void setCallback(CompletionListener callback) {
		this.callback = callback;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Ends the whole game process through AppUtil, not just this activity; it serves the rest
	 * button, the offline exit button and the page's closeApp.
	 */
	private void exitApp(){
		AppUtil.exitGameProcess(this);
	}

	/**
	 * Always reports the key as not handled.
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		if (webView!= null) {
			// Loading a blank page stops the current page and its scripts before the reference is
			// dropped.
			webView.loadUrl("about:blank");
			webView = null;
		}
		DKPrevtAdcateActivity.sInstance = null;
		// Unregisters the receiver registered in onCreate so it does not outlive the activity.
		if(finishReceiver!=null)
			unregisterReceiver(finishReceiver);
		Log.d("防沉迷", "onDestroy");
		super.onDestroy();
	}
	
	private void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(DKPrevtAdcateActivity.finishAction);
		finishReceiver = new FinishReceiver(this);
		registerReceiver(finishReceiver, filter);
	}
	
	/**
	 * Holds the activity weakly so a registered receiver does not keep a destroyed activity alive;
	 * on receipt it finishes a still-running instance and clears AntiAddictionManager's
	 * fcmDialogShown flag.
	 */
	static class FinishReceiver extends BroadcastReceiver {
		private final WeakReference<DKPrevtAdcateActivity> activityRef;

		public FinishReceiver(DKPrevtAdcateActivity activity) {
			activityRef = new WeakReference<DKPrevtAdcateActivity>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the broadcast when the activity is gone or already finishing, so the finish
			// and the flag reset happen at most once.
			if (activityRef != null && activityRef.get() != null) {
				DKPrevtAdcateActivity activity = activityRef.get();
				if (activity != null && !activity.isFinishing()) {
					Log.d("防沉迷", "DKPrevtAdcateActivity:收到广播");
					activity.finish();
					AntiAddictionManager.getInstance().fcmDialogShown = false;
				}
			}
		}
	}
}
