/*
 * Builds and runs a phone-number login panel: it inflates a layout, wires text watchers and focus
 * listeners, routes every click through one handler, and sends code and login requests through
 * PassportApi. A get-code click passes through the inner listener to requestVerifyCode, which
 * calls bindMobile; on result 0 or 113 it starts a 60-second countdown that relabels the get-code
 * button. A login click calls loginWithVerifyCode, which on result 0 records analytics and hands
 * the finish result to the controller. The CountdownTimer and the click handler share the
 * countdownButton field, which initViews assigns before the timer is created.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.Hashtable;

/**
 * A single onClick handles every clickable child; it tells them apart by comparing the clicked
 * view's reference with each field.
 */
public class BridetraPhoneLoginView implements View.OnClickListener{
	private EditText phoneEdit;
	private ImageView phoneClear;
	private ImageView verifyCodeClear;
	private Button regButton;
	private EditText verifyCodeEdit;
	private LinearLayout captchaLayout;
	private EditText captchaEdit;
	private ImageView captchaClear;
	private ImageView captchaImage;
	private ImageView captchaLoading;
	private ImageView changeCaptchaButton;
	private TextView otherLoginLink;
	private TextView bridetraLoginLink;
	/**
	 * Null until initViews runs; getView calls initViews again if it is still null.
	 */
	private View rootView;
	/**
	 * Set in initViews to an anonymous implementation; only its requestVerifyCode does work, and
	 * it forwards to this class's private method of the same name.
	 */
	private LoginListener listener;
	private CountdownTimer countdown;
	private boolean flag;
	private Context context;

	/**
	 * Supplies the context, the activity, the load-status overlay and the finish result for this
	 * panel.
	 */
	private ViewController controller;
	
	
	/**
	 * Each callback gets the host as Object and casts it back to ViewController, so the
	 * constructor must be given one; all three callbacks write to the outer countdownButton.
	 */
	private class CountdownTimer extends TimedWeakHandler {
		
		public CountdownTimer(ViewController host) {
			super(host);
		}
		
		@Override
		protected void onStart(Object host) {
			ViewController controller = (ViewController) host;
			showGettingState(controller);
		}

		@Override
		protected void onStop(Object host) {
			ViewController controller = (ViewController) host;
			showRegetState(controller);
		}

		@Override
		protected void onTick(Object host, int secondsElapsed) {
			ViewController controller = (ViewController) host;
			showTick(controller, secondsElapsed);
		}

		/**
		 * The label is formatted with 60 as the remaining seconds, and the button is disabled so
		 * no second request can be sent while the countdown runs.
		 */
		protected void showGettingState(ViewController controller) {
			countdownButton.setText(controller.getContext().getString(ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
			countdownButton.setEnabled(false);
		}
		
		/**
		 * Re-enabling the button lets the user ask for a new code once the countdown ends.
		 */
		protected void showRegetState(ViewController controller) {
			countdownButton.setText(ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
			countdownButton.setEnabled(true);
		}
		
		protected void showTick(ViewController controller, int secondsElapsed) {
			// Example: at 15 seconds elapsed the label shows 45; at 60 the timer stops instead of
			// showing 0. It also stops early once the activity is finishing, so a closing screen
			// gets no more label updates.
			if (secondsElapsed >= 60 || controller.getActivity().isFinishing()) {
				stop();
			} else {
				countdownButton.setText(controller.getContext().getString(ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - secondsElapsed));
			}
		}
	}
	
	/**
	 * Callbacks for the panel's actions; only requestVerifyCode is called from this class.
	 */
	public static interface LoginListener {
		void onLogin(String phone, String verifyCode);
		void requestVerifyCode(String phone, String captcha);
		void onRefresh();
	}

	/**
	 * Builds the views right away, so getView normally returns the root that was already inflated.
	 */
	public BridetraPhoneLoginView(ViewController controller, boolean flag) {
		this.controller = controller;
		this.flag = flag;
		initViews();
	}
	
	protected void initViews() {
		context = controller.getContext();
		
		// Inflated with no parent, so whoever calls getView must attach the returned view.
		rootView = LayoutInflater.from(context)
				.inflate(ResourceHelper.getLayout(context, "bdp_view_controller_account_phonelogin_dk_new"), null);
		
		phoneEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPhone"));
		phoneClear = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPhoneDel"));
		verifyCodeEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
		verifyCodeClear = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
		// Must be assigned before the CountdownTimer below is created, because the timer's
		// callbacks write to this field.
		countdownButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnGetVerifycode"));
		regButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnReg"));
		captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linCaptcha"));
		captchaEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtCaptcha"));
		captchaClear = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaDel"));
		captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptcha"));
		captchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaLoading"));
		changeCaptchaButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeCaptcha"));
		bridetraLoginLink = (TextView) rootView.findViewById(ResourceHelper.getId(context, "tv_duku_login"));
		otherLoginLink = (TextView) rootView.findViewById(ResourceHelper.getId(context, "tv_other_login"));
		
		// Every view field must already be found here; binding earlier would hit null references.
		bindListeners();
		
		countdown = new CountdownTimer(controller);

		listener = new LoginListener (){

			public void onLogin(String username, String password) {
			}

			public void onRefresh() {
			}

			@Override
			public void requestVerifyCode(String username, String password) {
				BridetraPhoneLoginView.this.requestVerifyCode(username, password);
			}
		};
	}
	
	private void bindListeners() {
		phoneEdit.addTextChangedListener(new TextWatcher () {

			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has focus and holds text. The
				// analytics tag fires only when the icon goes from invisible to visible: typing
				// "1" into an empty field records it, and then typing "2" does not.
				if (phoneEdit.isFocused() && s.length() > 0) {
					if (phoneClear.getVisibility() == View.INVISIBLE) {
						TagRecorder.onTag(context, AnalyticsTags.getTag(77));
					}
					phoneClear.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the icon's space in the layout, while the verify-code icon
					// below uses GONE, which collapses it.
					phoneClear.setVisibility(View.INVISIBLE);
				}
				updateRegButton();
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
		});

		// afterTextChanged runs only on edits, so this listener applies the same visibility rule
		// when focus moves.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && phoneEdit.getText().length() > 0) {
					phoneClear.setVisibility(View.VISIBLE);
				} else {
					phoneClear.setVisibility(View.INVISIBLE);
				}
			}
			
		});
		
		verifyCodeEdit.addTextChangedListener(new TextWatcher (){
			public void afterTextChanged(Editable s) {
				if (verifyCodeEdit.isFocused() && s.length() > 0) {
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.GONE);
				}
				updateRegButton();
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

		});
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && verifyCodeEdit.getText().length() > 0) {
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.GONE);
				}
			}
			
		});
		
		// All of these share this object as click listener; onClick picks the action by view
		// identity.
		phoneClear.setOnClickListener(this);
		verifyCodeClear.setOnClickListener(this);
		countdownButton.setOnClickListener(this);
		regButton.setOnClickListener(this);
		verifyCodeClear.setOnClickListener(this);
		countdownButton.setOnClickListener(this);
		captchaClear.setOnClickListener(this);
		changeCaptchaButton.setOnClickListener(this);
		otherLoginLink.setOnClickListener(this);
		bridetraLoginLink.setOnClickListener(this);
		
		// Sets the login button's state once before the user types anything.
		updateRegButton();
	}
	
	/**
	 * Enables the button whatever the fields hold; empty values are caught in loginWithVerifyCode
	 * instead.
	 */
	private void updateRegButton() {
		regButton.setEnabled(true);
	}
	
	/**
	 * Branches are tested in order and only the first match runs.
	 */
	public void onClick(View v) {
		if (v == phoneClear) {
			phoneEdit.setText("");
		} else if (v == verifyCodeClear) {
			verifyCodeEdit.setText("");
		} else if (v == countdownButton) {
			// A captcha is required only while its row is visible; if it is empty, a toast is
			// shown and the method returns before any analytics are logged or a request is made.
			if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText())) {
				ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
				return;
			}
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("actionname", "login_duokuphone_send");
			AnalyticsLogger.log("sdkvdetail", params);
			// The captcha text is sent even when its row is hidden, which is why hideCaptcha
			// clears it.
			listener.requestVerifyCode(phoneEdit.getEditableText().toString(), captchaEdit.getEditableText().toString());
		} else if (v == regButton){
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("actionname", "login_duokuphone_click");
			AnalyticsLogger.log("sdkvdetail", params);
			ActionTracker.getInstance(controller.getActivity()).track("login_duokuphone_click");
			// Emptiness of the fields is checked inside loginWithVerifyCode, after the click has
			// already been logged and tracked.
			loginWithVerifyCode(phoneEdit.getEditableText().toString(), verifyCodeEdit.getEditableText().toString());
		} else if (v == verifyCodeClear) {
			verifyCodeEdit.setText("");
		} else if (v == countdownButton) {
			if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText())) {
				ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
			}
		} else if (v == captchaClear) {
			captchaEdit.setText("");
		} else if (v == changeCaptchaButton) {
			refreshCaptcha();
		} else if (v == bridetraLoginLink) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("actionname", "switch_bridetra_click");
			AnalyticsLogger.log("sdkvdetail", params);
			ActionTracker.getInstance(controller.getActivity()).track("switch_bridetra_click");
			// Only the login root switches views; under another controller the click is only
			// recorded.
			if (controller instanceof LoginBaiduViewNewControllerFt) {
				((LoginBaiduViewNewControllerFt) controller).showUserLogin();
			}
		} else if (v == otherLoginLink) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("actionname", "switch_variety_click");
			AnalyticsLogger.log("sdkvdetail", params);
			ActionTracker.getInstance(controller.getActivity()).track("switch_variety_click");
			if (controller instanceof LoginBaiduViewNewControllerFt) {
				((LoginBaiduViewNewControllerFt) controller).showDefaultLogin();
			}
		}
	}
	
	/**
	 * Assigned by initViews; this instance's timer callbacks write through it.
	 */
	private Button countdownButton;
	
	
	/**
	 * An empty phone number shows a toast and returns before any tracking, overlay or network
	 * call.
	 */
	private void requestVerifyCode(String phone, String captcha) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_phone_no"));
			return;
		}
		ActionTracker.getInstance(controller.getActivity()).track("login_duokuphone_send");
		
		//显示LoadStatus
		controller.loadStatusShow(ResourceHelper.getString(context, "bdp_amazing_loading"));
		
		// The overlay shown above stays up until this callback hides it, which it does before
		// handling any result.
		PassportApi.bindMobile(controller.getActivity(), phone, "2", new ICallback<Void>() {

			public void onCallback(int type, String msg, Void session) {
					//隐藏LoadStatus
					controller.loadStatusHide();
					
					// Result 0 starts the countdown silently, 113 starts it and also shows the
					// server message, and any other result only shows the message, leaving the
					// button enabled.
					if (type == 0) {
						startCountdown();
					} else if (type == 113) {
						startCountdown();
						ToastUtil.show(controller.getContext(), msg);
					} else {
						ToastUtil.show(controller.getContext(), msg);
					}
			}
			
		});
	}
	
	
	
	
	
	/**
	 * The phone is checked before the code, so when both are empty only the phone toast appears.
	 */
	private void loginWithVerifyCode(String phone, String verifyCode) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_phone_no"));
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_verifycode"));
			return;
		}
		
		// 使用loadStatus
		controller.loadStatusShow(ResourceHelper.getString(controller.getContext(), "bdp_dialog_loading_login"));
		
		// 登陆
		PassportApi.loginByPhoneCode(this.controller.getContext(), phone, verifyCode, new ICallback<Object>() {

			@Override
			public void onCallback(int type, String msg, Object session) {

				// 取消loadStatus
				controller.loadStatusHide();
				
				// On success, two events go to both AnalyticsLogger and ActionTracker before
				// result code 0 and the login string are passed to the controller.
				if (type == 0) {
					// 成功
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("actionname", "login_duokuphone_success");
					AnalyticsLogger.log("sdkvdetail", params);
					Hashtable<String, String> params2 = new Hashtable<String, String>();
					params2.put("actionname", "login_success");
					AnalyticsLogger.log("sdkvdetail", params2);
					ActionTracker.getInstance(BridetraPhoneLoginView.this.controller.getActivity()).track("login_duokuphone_success");
					ActionTracker.getInstance(BridetraPhoneLoginView.this.controller.getActivity()).track("login_success");
					controller.setFinishActivityCallbackResult(0, controller.getContext().getString(ResourceHelper.getString(controller.getContext(), "bdp_passport_login")), null);
				} else if (type == 95) {
					// Result 95 shows the server message in a forbidden-account dialog; confirming
					// it takes no further action here.
					AccountForbiddenProcessor.showForbiddenDialog(controller.getActivity(), msg, new OnConfirmListener(){

						@Override
						public void onConfirm() {
						}
						
					});
				} else {
					// 失败
					ToastUtil.show(controller.getContext(), msg);
				}
			}
		});
		
	}
	
	/**
	 * A running timer is stopped first, so a repeat request restarts it instead of calling start
	 * on a running timer.
	 */
	public void startCountdown() {
		if (countdown.isRunning()) {
			countdown.stop();
		}
		countdown.start();
	}
	
	/**
	 * Does nothing when the timer is not running.
	 */
	public void stopCountdown() {
		if (countdown.isRunning()) {
			countdown.stop();
		}
	}
	
	/**
	 * Clearing the text keeps an old captcha from being sent with the next get-code click.
	 */
	public void hideCaptcha() {
		this.captchaLayout.setVisibility(View.GONE);
		this.captchaEdit.setText("");
	}
	
	/**
	 * Focus moves into the captcha field so the user can type in it at once.
	 */
	public void showCaptcha() {
		this.captchaLayout.setVisibility(View.VISIBLE);
		this.captchaEdit.requestFocus();
		refreshCaptcha();
	}

	// Captcha refresh does nothing here.
	private void refreshCaptcha() {
	}
	
	/**
	 * Swaps the captcha image for the loading indicator and back. The indicator's background must
	 * be an AnimationDrawable, or the cast throws.
	 */
	private void setCaptchaLoading(boolean loading) {
		if (loading) {
			captchaImage.setVisibility(View.INVISIBLE);
			captchaLoading.setVisibility(View.VISIBLE);
			
			AnimationDrawable ad = (AnimationDrawable) captchaLoading.getBackground();
			ad.start();
		} else {
			captchaImage.setVisibility(View.VISIBLE);
			captchaLoading.setVisibility(View.INVISIBLE);
			
			AnimationDrawable ad = (AnimationDrawable) captchaLoading.getBackground();
			ad.stop();
		}
	}
	
	/**
	 * Reports through the controller's manager and uses the manager's activity as the context for
	 * the string.
	 */
	private void finishLogin() {
		Context context = controller.getViewControllerManager().getActivity();
		
		controller.getViewControllerManager().setFinishActivityCallbackResult(0, context.getString(ResourceHelper.getString(context, "bdp_passport_login")), null);
	}

	
	/**
	 * Rebuilds the whole view tree only when rootView is null; the constructor has normally built
	 * it already.
	 */
	public View getView() {
		if (rootView == null) {
			this.initViews();
		}
		return rootView;
	}

}
