/*
 * Builds a phone-number registration screen with a verification-code button and an optional
 * captcha row. onCreateView inflates the layout, caches the widgets, attaches listeners through
 * setupListeners and then creates the countdown timer and the listener. onClick routes taps by
 * comparing the clicked view with the cached fields and forwards get-code and register actions to
 * listener. restartCountdown and stopCountdown drive VerifyCodeTimer, which disables the get-code
 * button and counts its label down from 60, while showCaptcha and hideCaptcha toggle the captcha
 * row that the get-code tap checks first.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ToastUtil;

public class PhoneRegisterController extends ViewController implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set from getActivity() in onCreateView; the layout lookups, toasts and analytics tags in
     * this class go through it, so it is null until onCreateView has run.
     */
    private Context context;

    private View rootView;

    private EditText phoneEdit;
    private ImageView phoneClearIcon;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeClearIcon;
    /**
     * The countdown timer writes to this field directly.
     */
    private Button verifyCodeButton;
    private Button registerButton;
    private LinearLayout captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaClearIcon;
    private ImageView captchaImage;
    private ImageView captchaLoadingIcon;
    private ImageView changeCaptchaIcon;

    /**
     * Countdown behind the get-code button; restartCountdown and stopCountdown control it, and its
     * own onTick stops it once 60 seconds have passed or the activity is finishing.
     */
    private VerifyCodeTimer timer;

    /**
     * Receives the get-code and register actions from onClick; onCreateView installs an
     * implementation whose methods have empty bodies.
     */
    private PhoneRegisterListener listener;

    public PhoneRegisterController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Assigned before any lookup because the inflation, the view lookups and the listeners
        // attached in setupListeners all use it.
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "bdp_view_controller_account_phonereg_bd_new"), null);

        phoneEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPhone"));
        phoneClearIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPhoneDel"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        verifyCodeClearIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        verifyCodeButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnGetVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnReg"));
        captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linCaptcha"));
        captchaEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtCaptcha"));
        captchaClearIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptcha"));
        captchaLoadingIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaLoading"));
        changeCaptchaIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeCaptcha"));

        setupListeners();
        timer = new VerifyCodeTimer(PhoneRegisterController.this);

        listener = new PhoneRegisterListener() {
            @Override
            public void onGetVerifyCode() {

            }

            @Override
            public void onRegister(String phone, String verifyCode) {

            }

            @Override
            public void onPhoneChanged(String phone, String verifyCode) {

            }
        };

        return rootView;
    }

    private void setupListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This icon toggles between VISIBLE and INVISIBLE rather than GONE, keeping its
                // space, and the analytics tag fires only on the change from INVISIBLE, so typing
                // more characters while the icon is already shown records nothing further.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    if (phoneClearIcon.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, AnalyticsTags.getTag(77));
                    }
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }

                updateRegisterButton();
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneEdit.getText().length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the phone icon, this clear icon uses GONE, so hiding it frees its space
                // in the layout.
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearIcon.setVisibility(View.GONE);
                }

                updateRegisterButton();
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearIcon.setVisibility(View.GONE);
                }
            }
        });

        // Each clickable view shares this controller's onClick, which tells them apart by
        // reference.
        phoneClearIcon.setOnClickListener(this);
        verifyCodeClearIcon.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        verifyCodeClearIcon.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);

        captchaClearIcon.setOnClickListener(this);
        changeCaptchaIcon.setOnClickListener(this);

        updateRegisterButton();
    }

    private void updateRegisterButton() {
        // Sets the button to enabled on every call without reading any field, so the edit watchers
        // that call it after each change keep it enabled whatever text is entered.
        registerButton.setEnabled(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false never consumes touch events.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Branches are tested in order and the first reference match wins.
        if (v == phoneClearIcon) {
            phoneEdit.setText("");
        } else if (v == verifyCodeClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == verifyCodeButton) {
            // With the captcha row visible, an empty captcha stops the request with a toast and
            // the listener is not called; while the row is hidden, the captcha is not checked at
            // all.
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            listener.onGetVerifyCode();
        } else if (v == registerButton) {
            // The raw phone and code text are passed without any checks in this class; the
            // listener receives them as typed.
            listener.onRegister(phoneEdit.getEditableText().toString(), verifyCodeEdit.getEditableText().toString());
        } else if (v == verifyCodeClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == verifyCodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
            }
        } else if (v == captchaClearIcon) {
            captchaEdit.setText("");
        }
    }

    /**
     * Stopping a running timer before starting it makes a repeated call begin again from 60
     * seconds.
     */
    public void restartCountdown() {
        if (timer.isRunning()) {
            timer.stop();
        }
        timer.start();
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void stopCountdown() {
        if (timer.isRunning()) {
            timer.stop();
        }
    }

    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        // Clearing the text means a later showCaptcha starts with an empty field, which the
        // get-code tap treats as missing.
        captchaEdit.setText("");
    }

    public void showCaptcha() {
        // Showing the row and moving focus into it lets the user type the captcha straight away.
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
    }

    /**
     * Same swap as in the username screen: the loading icon's background has to be an
     * AnimationDrawable, and INVISIBLE keeps the captcha row from shifting.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoadingIcon.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingIcon.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoadingIcon.getBackground()).stop();
        }
    }

    private void returnToLogin() {
        Context activity = getViewControllerManager().getActivity();
        // Records result code 0 with the localized login string and no data through the manager;
        // this method does not finish the activity itself.
        getViewControllerManager().setFinishActivityCallbackResult(0,
                activity.getString(ResourceHelper.getString(activity, "bdp_passport_login")),
                null);
    }

    /**
     * Callback contract for the screen's actions; onClick calls onGetVerifyCode and onRegister.
     */
    public interface PhoneRegisterListener {
        void onGetVerifyCode();

        void onRegister(String phone, String verifyCode);

        void onPhoneChanged(String phone, String verifyCode);
    }

    /**
     * Fills in TimedWeakHandler's onStart, onTick and onStop hooks, each of which receives the
     * controller passed at construction, and writes straight into the enclosing instance's
     * verifyCodeButton.
     */
    private class VerifyCodeTimer extends TimedWeakHandler<ViewController> {
        public VerifyCodeTimer(ViewController controller) {
            super(controller);
        }

        @Override
        protected void onStart(ViewController controller) {
            // The localized text is a format string that takes the remaining seconds; onStart
            // shows 60 and disables the button, so no new request can start during the countdown.
            verifyCodeButton.setText(controller.getContext().getString(
                    ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"),
                    Integer.valueOf(60)));
            verifyCodeButton.setEnabled(false);
        }

        @Override
        protected void onTick(ViewController controller, int seconds) {
            // counts down from 60 seconds, then stops the timer
            if (seconds < 60 && !controller.getActivity().isFinishing()) {
                // seconds counts the time since the start, so for example 45 shows 15; from 60 on,
                // or once the activity is finishing, the else branch stops the timer instead of
                // updating the label.
                verifyCodeButton.setText(controller.getContext().getString(
                        ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"),
                        Integer.valueOf(60 - seconds)));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(ViewController controller) {
            // Restores the re-get label and re-enables the button, so an explicit stop and the end
            // of the countdown both leave it clickable again.
            verifyCodeButton.setText(ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
            verifyCodeButton.setEnabled(true);
        }
    }
}
