/*
 * Builds the phone-binding form: a phone field, an SMS verify-code field with a get-code button,
 * an optional captcha row and a register button. initViews inflates the layout, looks up each
 * widget by resource name, wires the listeners and creates the countdown; getView hands out the
 * root view and rebuilds it only if it is null. A get-code click goes through the
 * PhoneRegisterListener to requestVerifyCode, which calls PassportApi.bindMobile and, on success,
 * restarts the countdown that relabels and disables that same button. A register click runs
 * doRegister, which calls PassportApi.bindMobileCode and passes the result to the
 * AccountResultCallback given to the constructor, except code 95, which opens the
 * forbidden-account dialog instead.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * Acts as the click and touch listener itself; onClick tells the widgets apart by comparing the
 * clicked view with the widget fields by reference.
 */
public class PhoneRegisterView2 implements OnClickListener, OnTouchListener {

    /**
     * Links the form's buttons to the work they start; the implementation assigned in initViews is
     * the one this class calls, and in it only onGetVerifyCode does anything.
     */
    public interface PhoneRegisterListener {

        void onReset();

        /**
         * captcha may be an empty string, since onClick only demands it while the captcha row is
         * visible.
         */
        void onGetVerifyCode(String phone, String captcha);

        void onSubmit(String phone, String verifyCode);

    }

    /**
     * Countdown that drives the get-code button. It holds the ViewController through
     * TimedWeakHandler and writes to the verifyCodeButton of the view that owns it.
     */
    private class VerifyCodeTimer extends TimedWeakHandler<ViewController> {

        public VerifyCodeTimer(ViewController viewController) {
            super(viewController);
        }

        /**
         * Shows the label with the full 60 and disables the button so it cannot be clicked again
         * while the countdown runs.
         */
        @Override
        protected void onStart(ViewController viewController) {
            Context context = viewController.getContext();
            verifyCodeButton.setText(context.getString(ResourceHelper.getString(context,
                    "bdp_account_phonereg_verifycode_getting"), 60));
            verifyCodeButton.setEnabled(false);
        }

        @Override
        protected void onTick(ViewController viewController, int restTime) {
            // The label shows 60 minus restTime, so restTime 15 reads 45; once restTime reaches
            // 60, or the activity is finishing, the timer is stopped instead of updating a screen
            // that is closing.
            if (restTime < 60 && !viewController.getActivity().isFinishing()) {
                Context context = viewController.getContext();
                verifyCodeButton.setText(context.getString(ResourceHelper.getString(context,
                        "bdp_account_phonereg_verifycode_getting"), 60 - restTime));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(ViewController viewController) {
            // Undoes onStart: puts back the re-get label and re-enables the button.
            Context context = viewController.getContext();
            verifyCodeButton.setText(ResourceHelper.getString(context, "bdp_account_phonereg_verifycode_reget"));
            verifyCodeButton.setEnabled(true);
        }

    }

    /**
     * Taken from the controller in initViews and used for resource lookups and toasts.
     */
    private Context context;

    private View rootView;

    /**
     * Receives the outcome of doRegister; it may be null, and each use checks for that.
     */
    private AccountResultCallback callback;

    private ViewController controller;

    /**
     * Replaced by a new timer on each initViews call; restartCountdown and stopCountdown act only
     * through this field.
     */
    private VerifyCodeTimer countdown;

    private boolean bindMode;

    private PhoneRegisterListener listener;

    /* component */

    private Button verifyCodeButton;

    private EditText phoneInput;

    private ImageView phoneClear;

    private EditText verifyCodeInput;

    private ImageView verifyCodeClear;

    private Button registerButton;

    /**
     * Its visibility decides whether a get-code click requires a captcha; showCaptcha and
     * hideCaptcha switch it.
     */
    private LinearLayout captchaLayout;

    private EditText captchaInput;

    private ImageView captchaClear;

    private ImageView captchaImage;

    /**
     * Its background must be an AnimationDrawable, because setCaptchaLoading casts it.
     */
    private ImageView captchaLoading;

    private ImageView captchaRefreshButton;

    /**
     * Builds the whole view tree immediately, so getView returns a ready view without further
     * setup.
     */
    public PhoneRegisterView2(ViewController viewController, boolean bindMode,
            AccountResultCallback callback) {
        this.controller = viewController;
        this.bindMode = bindMode;
        this.callback = callback;

        initViews();
    }

    /**
     * Must run before any other method, since every widget field, the countdown and the listener
     * are set here; a second call replaces them all with a fresh tree.
     */
    protected void initViews() {
        context = controller.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = ResourceHelper.getLayout(context, "bdp_view_controller_account_visitor_bind_dk_phone");
        // Inflated with no parent, so the caller decides where rootView is attached.
        rootView = inflater.inflate(layoutId, null);

        phoneInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPhone"));
        phoneClear = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPhoneDel"));
        verifyCodeInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        verifyCodeClear = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        // This assignment replaces the button used by this instance's countdown.
        verifyCodeButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnGetVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnReg"));
        captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linCaptcha"));
        captchaInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtCaptcha"));
        captchaClear = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptcha"));
        captchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaLoading"));
        captchaRefreshButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeCaptcha"));

        bindListeners();

        countdown = new VerifyCodeTimer(controller);

        // Submit and reset do nothing here; a get-code request goes straight to requestVerifyCode.
        listener = new PhoneRegisterListener() {
            @Override
            public void onSubmit(String phone, String verifyCode) {
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onGetVerifyCode(String phone, String captcha) {
                requestVerifyCode(phone, captcha);
            }
        };
    }

    /**
     * Shows each clear icon only while its field is focused and non-empty, then routes the
     * clickable widgets to onClick.
     */
    private void bindListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone clear icon hides with INVISIBLE, not GONE, and the check below depends
                // on that: the tag is recorded only when the icon goes from hidden to shown, so
                // typing "138" records it once, not three times.
                if (phoneInput.isFocused() && s.length() > 0) {
                    if (phoneClear.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, AnalyticsTags.getTag(77));
                    }
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
                enableRegisterButton();
            }
        });

        // Keeps the icon in step when focus moves without a text change; leaving a filled field
        // hides it, and returning shows it again.
        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the phone field, this icon hides with GONE and records no tag.
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.GONE);
                }
                enableRegisterButton();
            }
        });

        verifyCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.GONE);
                }
            }
        });

        // Each of these sends its clicks to this class's onClick.
        phoneClear.setOnClickListener(this);
        verifyCodeClear.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        verifyCodeClear.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        captchaClear.setOnClickListener(this);
        captchaRefreshButton.setOnClickListener(this);

        // Sets the register button state before any text has been typed.
        enableRegisterButton();
    }

    /**
     * Enables the button whatever the fields contain; empty input is rejected by doRegister, not
     * by the button state.
     */
    private void enableRegisterButton() {
        registerButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Runs the first branch whose widget matches v. Clearing a field with setText("") also
        // fires its text watcher, which sees length 0 and hides the clear icon.
        if (v == phoneClear) {
            phoneInput.setText("");
        } else if (v == verifyCodeClear) {
            verifyCodeInput.setText("");

        } else if (v == verifyCodeButton) {
            // The captcha is required only while its row is visible; with the row hidden, the
            // captcha field's text, possibly empty, is passed on.
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaInput.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            listener.onGetVerifyCode(
                    phoneInput.getEditableText().toString(),
                    captchaInput.getEditableText().toString());
        } else if (v == registerButton) {
            // Tracked before validation, so the click is logged even when doRegister rejects an
            // empty field.
            ActionTracker.getInstance(controller.getActivity()).track("guest_reg_duokuphone_click");
            doRegister(phoneInput.getEditableText().toString(),
                    verifyCodeInput.getEditableText().toString());
        } else if (v == verifyCodeClear) {
            verifyCodeInput.setText("");
        } else if (v == verifyCodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(captchaInput.getEditableText())) {
                    ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
                    return;
                }
            }
        } else if (v == captchaClear) {
            captchaInput.setText("");
        } else if (v == captchaRefreshButton) {
            refreshCaptcha();
        }
    }

    /**
     * Checks only the phone; the bindMobile call is asynchronous and the loading indicator stays
     * up until its callback runs.
     */
    private void requestVerifyCode(String phone, String captcha) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_phone_no"));
            return;
        }

        ActionTracker.getInstance(controller.getActivity()).track("guest_reg_duokuphone_send");

        controller.loadStatusShow(ResourceHelper.getString(context, "bdp_amazing_loading"));

        PassportApi.bindMobile(controller.getActivity(), phone, "3", new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void resultData) {

                // Hidden first, so every outcome below leaves no loading indicator on screen.
                controller.loadStatusHide();

                // Code 0 starts the countdown silently; code 113 also starts it and shows
                // resultDesc; any other code only shows resultDesc without touching the countdown.
                if (resultCode == 0) {
                    restartCountdown();
                } else if (resultCode == 113) {
                    restartCountdown();
                    ToastUtil.show(controller.getContext(), resultDesc);
                } else {
                    ToastUtil.show(controller.getContext(), resultDesc);
                }
            }
        });
    }

    /**
     * verifyCode is the SMS verify code typed by the user. Both fields
     * must be non-empty before the request is sent.
     */
    private void doRegister(String phone, String verifyCode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_verifycode"));
            return;
        }

        // Shown before the asynchronous bindMobileCode call; its callback hides it.
        controller.loadStatusShow(ResourceHelper.getString(controller.getContext(), "bdp_dialog_loading_login"));

        PassportApi.bindMobileCode(controller.getContext(), phone, verifyCode, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object resultData) {

                controller.loadStatusHide();

                // Success and ordinary failures both reach callback with the server's code,
                // description and data; only code 95 is kept from callback and shown as the
                // forbidden-account dialog, whose confirm does nothing further.
                if (resultCode == 0) {
                    ActionTracker.getInstance(controller.getActivity()).track("guest_reg_duokuphone_success");

                    if (callback != null) {
                        callback.onResult(resultCode, resultDesc, resultData);
                    }
                } else if (resultCode == 95) {
                    AccountForbiddenProcessor.showForbiddenDialog(controller.getActivity(),
                            resultDesc, new OnConfirmListener() {

                                @Override
                                public void onConfirm() {
                                }
                            });
                } else {
                    if (callback != null) {
                        callback.onResult(resultCode, resultDesc, resultData);
                    }
                }
            }
        });
    }

    /**
     * Stops a running countdown first, so start is only ever called on a stopped timer and a
     * repeated request begins counting again.
     */
    public void restartCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }

        countdown.start();
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void stopCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }

    /**
     * Clearing the text matters because a get-code click passes the captcha field's text on even
     * while the row is hidden.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaInput.setText("");
    }

    /**
     * Puts focus on the captcha field and asks for a new captcha image.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaInput.requestFocus();

        refreshCaptcha();
    }

    private void refreshCaptcha() {
    }

    /**
     * Swaps the captcha image for the loading animation and back; a ClassCastException follows if
     * captchaLoading's background is not an AnimationDrawable.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoading.setVisibility(View.VISIBLE);

            ((AnimationDrawable) captchaLoading.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoading.setVisibility(View.INVISIBLE);

            ((AnimationDrawable) captchaLoading.getBackground()).stop();
        }
    }

    /**
     * Records result code 0 with the login text through the view controller manager; this method
     * finishes nothing itself.
     */
    private void finishToLogin() {
        Context context = controller.getViewControllerManager().getActivity();
        controller.getViewControllerManager().setFinishActivityCallbackResult(0,
                context.getString(ResourceHelper.getString(context, "bdp_passport_login")), null);
    }

    /**
     * Rebuilds only when rootView is null; the constructor has already built it, so this normally
     * returns the same view each time.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }

        return rootView;
    }

    /**
     * Returning false leaves touch events unconsumed, so normal focus and click handling still
     * runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
