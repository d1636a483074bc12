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
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.Hashtable;

/**
 * Login view that signs in with a phone number and a one-time verify code. It inflates its own
 * layout and routes every click through onClick below.
 */
public class BridetraPhoneLoginView implements View.OnClickListener {

    private View rootView;
    private Context context;
    private EditText phoneEdit;
    private ImageView phoneClear;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeClear;
    /**
     * Static, so every instance shares one button. The most recently built view owns it, and a
     * running countdown updates that one.
     */
    private static Button sendCodeButton;
    private Button regButton;

    private LinearLayout captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaClear;
    private ImageView captchaImage;
    private ImageView captchaLoading;
    private ImageView changeCaptchaButton;
    private TextView otherLoginLink;

    private TextView bridetraLoginLink;
    /**
     * Stored only; nothing in this class reads it.
     */
    private boolean flag;

    private ViewController controller;

    private BridetraVerifyCodeCountdown countdown;

    private BridetraPhoneListener listener;

    public BridetraPhoneLoginView(ViewController controller, boolean flag) {
        this.controller = controller;
        this.flag = flag;
        initViews();
    }

    /**
     * Order matters here. The views are looked up before bindListeners touches them. The countdown
     * and listener are created after binding, but before any click can reach them.
     */
    protected void initViews() {
        context = controller.getContext();

        // Passing null as the parent leaves the inflated root unattached. Whoever calls getView
        // must add it to a container.
        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context,
                        "bdp_view_controller_account_phonelogin_dk_new"), null);
        phoneEdit = (EditText) rootView.findViewById(ResourceHelper.getViewId(context,
                "edtPhone"));
        phoneClear = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                context, "imgPhoneDel"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceHelper.getViewId(
                context, "edtVerifycode"));
        verifyCodeClear = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                context, "imgVerifycodeDel"));
        sendCodeButton = (Button) rootView.findViewById(ResourceHelper.getViewId(
                context, "btnGetVerifycode"));
        regButton = (Button) rootView.findViewById(ResourceHelper.getViewId(context,
                "btnReg"));
        bridetraLoginLink = (TextView) rootView.findViewById(ResourceHelper.getViewId(
                context, "tv_duku_login"));

        captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper
                .getViewId(context, "linCaptcha"));
        captchaEdit = (EditText) rootView.findViewById(ResourceHelper.getViewId(
                context, "edtCaptcha"));
        captchaClear = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                context, "imgCaptcha"));
        captchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getViewId(
                context, "imgCaptchaLoading"));
        changeCaptchaButton = (ImageView) rootView.findViewById(ResourceHelper
                .getViewId(context, "imgChangeCaptcha"));
        otherLoginLink = (TextView) rootView.findViewById(ResourceHelper.getViewId(
                context, "tv_other_login"));

        bindListeners();
        // The controller goes into the handler, so the callbacks get it back as their Object
        // argument.
        countdown = new BridetraVerifyCodeCountdown(controller);

        // Only onSendCode does anything. onLogin and onCancel are no-ops, and the login button
        // calls loginWithVerifyCode directly instead of this listener.
        listener = new BridetraPhoneListener() {

            @Override
            public void onSendCode(String mobile,
                                   String captchaText) {
                requestVerifyCode(mobile, captchaText);
            }

            @Override
            public void onLogin(String mobile, String verifyCode) {

            }

            @Override
            public void onCancel() {

            }
        };

    }

    private void bindListeners() {

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field has focus and text. Tag 77 is recorded
                // only when the icon goes from INVISIBLE to VISIBLE, not on every keystroke.
                if (phoneEdit.isFocused() && editable.length() > 0) {
                    if (phoneClear.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context,
                                AnalyticsTags.getTag(77));
                    }
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
                updateRegButton();
            }
        });
        // This keeps the clear icon in step with focus. Without it, the icon would stay visible
        // after focus leaves a non-empty field.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && phoneEdit.getText().length() > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This field hides its icon with GONE, while the phone field uses INVISIBLE. GONE
                // frees the icon's layout space.
                if (verifyCodeEdit.isFocused() && editable.length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.GONE);
                }
                updateRegButton();
            }
        });
        verifyCodeEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                            verifyCodeClear.setVisibility(View.VISIBLE);
                        } else {
                            verifyCodeClear.setVisibility(View.GONE);
                        }
                    }
                });

        phoneClear.setOnClickListener(this);
        verifyCodeClear.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        otherLoginLink.setOnClickListener(this);

        // These repeat the registrations above. setOnClickListener replaces the earlier one, so
        // the result is the same.
        verifyCodeClear.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        captchaClear.setOnClickListener(this);
        changeCaptchaButton.setOnClickListener(this);
        bridetraLoginLink.setOnClickListener(this);

        updateRegButton();
    }

    /**
     * This always enables the button, whatever the field contents. Empty input is caught later in
     * loginWithVerifyCode.
     */
    private void updateRegButton() {
        regButton.setEnabled(true);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Branches are matched top to bottom by identity, so only the first branch for a given
        // view ever runs. The later verifyCodeClear and sendCodeButton branches can never be
        // reached, so the captcha-empty check below never runs.
        if (v == phoneClear) {
            phoneEdit.setText("");
        } else if (v == verifyCodeClear) {
            verifyCodeEdit.setText("");
        } else if (v == sendCodeButton) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("actionname", "login_duokuphone_send");
            AnalyticsLogger.log("sdkvdetail", params);
            // This is null-guarded here, but the other click branches call
            // controller.getActivity() without a guard.
            if (controller != null && controller.getActivity() != null) {
                ActionTracker.getInstance((Context) controller.getActivity()).track("login_duokuphone_send");
            }

            // The captcha text is passed along, but requestVerifyCode does not send it.
            listener.onSendCode(phoneEdit.getEditableText().toString(),
                    captchaEdit.getEditableText().toString());
        } else if (v == regButton) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("actionname", "login_duokuphone_click");
            AnalyticsLogger.log("sdkvdetail", params);
            ActionTracker.getInstance((Context) controller.getActivity()).track("login_duokuphone_click");
            loginWithVerifyCode(phoneEdit.getEditableText().toString(),
                    verifyCodeEdit.getEditableText().toString());
        } else if (v == verifyCodeClear) {
            verifyCodeEdit.setText("");
        } else if (v == sendCodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getStringId(context,
                        "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
        } else if (v == captchaClear) {
            captchaEdit.setText("");
        } else if (v == changeCaptchaButton) {
            refreshCaptcha();
        } else if (v == bridetraLoginLink) {

            Hashtable<String, String> params3 = new Hashtable<String, String>();
            params3.put("actionname", "switch_bridetra_click");
            AnalyticsLogger.log("sdkvdetail", params3);
            ActionTracker.getInstance((Context) controller.getActivity()).track("switch_bridetra_click");
            // If the controller is some other type, this only records the event and does not
            // switch views.
            if (controller instanceof LoginBaiduViewNewControllerFt) {
                ((LoginBaiduViewNewControllerFt) controller).showBridetraLoginView();
            }
        } else if (v == otherLoginLink) {
            Hashtable<String, String> params2 = new Hashtable<String, String>();
            params2.put("actionname", "switch_variety_click");
            AnalyticsLogger.log("sdkvdetail", params2);
            ActionTracker.getInstance((Context) controller.getActivity()).track("switch_variety_click");
            if (controller != null && controller instanceof LoginBaiduViewNewControllerFt) {
                ((LoginBaiduViewNewControllerFt) controller).showVarietyLoginView();
            }
        }
    }

    /**
     * An empty mobile number shows a toast and stops before any loading state is shown. The same
     * send event is tracked again here on top of the click handler's tracking.
     */
    private void requestVerifyCode(String mobile, String captchaText) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(
                    context,
                    ResourceHelper.getStringId(context,
                            "bdp_error_empty_phone_no"));
            return;
        }
        ActionTracker.getInstance((Context) controller.getActivity()).track("login_duokuphone_send");
        controller.loadStatusShow(ResourceHelper.getStringId(context, "bdp_amazing_loading"));
        // "2" is sent as a fixed argument to the passport call.
        PassportApi.requestPhoneVerifyCode(controller.getActivity(), mobile, "2",
                new ICallback<Void>() {
                    @Override
                    public void onCallback(int statusCode, String message, Void data) {
                        // The loading indicator is hidden first, so it clears on every outcome.
                        controller.loadStatusHide();
                        if (statusCode == 0) {
                            startCountdown();
                        } else if (statusCode == 113) {
                            startCountdown();
                            ToastUtil.show(controller.getContext(), message);
                        } else {
                            ToastUtil.show(controller.getContext(), message);
                        }
                    }
                }
        );
    }

    /**
     * Both fields must be non-empty. The phone number is checked first, so with both empty only
     * the phone toast shows.
     */
    private void loginWithVerifyCode(String mobile, String verifyCode) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(
                    context,
                    ResourceHelper.getStringId(context,
                            "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(
                    context,
                    ResourceHelper
                            .getStringId(context,
                                    "bdp_error_empty_verifycode"));
            return;
        }

        controller.loadStatusShow(ResourceHelper.getStringId(controller.getContext(), "bdp_dialog_loading_login"));
        PassportApi.loginByPhoneCode(controller.getContext(), mobile, verifyCode,
                new ICallback<Object>() {
                    @Override
                    public void onCallback(int i, String errMessage, Object data) {
                        controller.loadStatusHide();
                        // Status 0 records the bridetra-specific and generic success events, then
                        // finishes through the controller with the login string as the result
                        // message.
                        if (i == 0) {
                            Hashtable<String, String> params = new Hashtable<String, String>();
                            params.put("actionname", "login_duokuphone_success");
                            AnalyticsLogger.log("sdkvdetail", params);
                            Hashtable<String, String> params2 = new Hashtable<String, String>();
                            params2.put("actionname", "login_success");
                            AnalyticsLogger.log("sdkvdetail", params2);
                            ActionTracker.getInstance((Context) controller.getActivity()).track("login_duokuphone_success");
                            ActionTracker.getInstance((Context) controller.getActivity()).track("login_success");
                            controller.setFinishActivityCallbackResult(0,
                                    controller.getContext()
                                            .getString(ResourceHelper.getStringId(controller.getContext(), "bdp_passport_login")), null);
                        } else if (i == 95) {
                            AccountForbiddenProcessor.showForbiddenDialog(controller.getActivity(), errMessage, new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                }
                            });
                        } else {
                            ToastUtil.show(controller.getContext(), errMessage);
                        }
                    }
                });
    }

    /**
     * A running countdown is stopped first so it restarts from the beginning. The stop triggers
     * onStop, which briefly shows the resend state before onStart runs again.
     */
    public void startCountdown() {
        if (countdown.isRunning()) {
            countdown.stop2();
        }
        countdown.start2();
    }

    /**
     * Does nothing if no countdown is running.
     */
    public void stopCountdown() {
        if (countdown.isRunning()) {
            countdown.stop2();
        }
    }

    /**
     * Clearing the text keeps stale captcha input from being sent once the layout is hidden.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }

    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
        refreshCaptcha();
    }

    /**
     * Swaps the captcha image for a loading animation. This assumes the loading view's background
     * is an AnimationDrawable, or the cast throws.
     */
    private void setCaptchaLoading(boolean isLoading) {
        if (isLoading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoading.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoading.getBackground()).stop();
        }
    }

    // Captcha refresh does nothing here.
    private void refreshCaptcha() {
    }

    /**
     * Same result as the success path, but it goes through the view controller manager. Nothing in
     * this class calls it.
     */
    private void finishLogin() {
        Context context = controller.getViewControllerManager().getActivity();
        controller.getViewControllerManager().setFinishActivityCallbackResult(0,
                context.getString(ResourceHelper
                        .getStringId(context, "bdp_passport_login")), null);
    }

    /**
     * Returns the root view, inflating it first if needed.
     */
    public View getView() {
        // Rebuilding recreates the views and listeners, and also the countdown and listener
        // objects.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }


    public interface BridetraPhoneListener {
        /**
         * @param phone       phone number
         * @param captchaText captcha
         */
        void onSendCode(String phone, String captchaText);

        /**
         * @param phone       phone number
         * @param captchaText captcha
         */
        void onLogin(String phone, String captchaText);

        /**
         * cancel
         */
        void onCancel();
    }

    /**
     * The countdown runs for 60 seconds. It disables the send button and shows the seconds
     * remaining, then re-enables it with resend text when it stops.
     */
    private class BridetraVerifyCodeCountdown extends TimedWeakHandler {

        public BridetraVerifyCodeCountdown(ViewController controller) {
            super(controller);
        }

        @Override
        protected void onStart(Object controller) {
            showCountdownStart((ViewController) controller);
        }

        @Override
        protected void onTick(Object controller, int seconds) {
            updateCountdown((ViewController) controller, seconds);
        }

        @Override
        protected void onStop(Object controller) {
            showResendState((ViewController) controller);
        }

        protected void showCountdownStart(ViewController controller) {
            // Shows the full 60 seconds before the first tick.
            sendCodeButton.setText(controller
                    .getContext()
                    .getString(
                            ResourceHelper
                                    .getStringId(controller.getContext(),
                                            "bdp_account_phonereg_verifycode_getting"),
                            60));
            sendCodeButton.setEnabled(false);
        }

        protected void updateCountdown(ViewController controller, int seconds) {
            int interval = 60;
            // Example: at tick 15 the button shows 45. Once 60 is reached, or if the activity is
            // finishing, the countdown stops, which triggers showResendState.
            if (seconds < interval && !controller.getActivity().isFinishing()) {
                sendCodeButton
                        .setText(controller
                                .getContext()
                                .getString(
                                        ResourceHelper
                                                .getStringId(controller.getContext(),
                                                        "bdp_account_phonereg_verifycode_getting"),
                                        interval - seconds));
            } else {
                stop2();
            }
        }

        protected void showResendState(ViewController controller) {
            // setText receives a resource id here, which Button resolves as a string resource.
            sendCodeButton.setText(ResourceHelper.getStringId(controller.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            sendCodeButton.setEnabled(true);
        }

    }
}
