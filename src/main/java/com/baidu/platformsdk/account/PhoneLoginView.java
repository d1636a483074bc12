/*
 * Builds a phone-number login form from a layout that is looked up by resource name, and reports
 * the outcome to an optional AccountResultCallback. Text and focus watchers show a clear icon only
 * while a field is focused and non-empty. The get-code button goes through a LoginActionListener
 * to sendVerifyCode, which asks PassportApi for a code and starts the PhoneCountDown on result
 * codes 0 or 113. The register button runs loginWithPhoneCode, which validates both fields and
 * forwards the login result to the callback. The only exception is code 95, which opens the
 * account-forbidden dialog instead. The captcha row is shown or hidden through public methods, and
 * while it is visible a code cannot be requested without captcha text.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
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

@SuppressWarnings("unchecked")
public class PhoneLoginView implements View.OnClickListener, View.OnTouchListener {
    /**
     * Supplies the context, the activity, and the loading overlay. It is also the object the
     * countdown hands back to its callbacks.
     */
    private ViewController viewController;
    private boolean showCloseButton;
    /**
     * This view's code button; its countdown writes to it.
     */
    private Button getCodeButton;
    /**
     * May be null. Every call is guarded, and it receives every login result except code 95.
     */
    private AccountResultCallback loginCallback;
    private Context context;
    /**
     * Assigned in initViews to an anonymous listener whose only non-empty method routes onGetCode
     * to sendVerifyCode.
     */
    private LoginActionListener listener;
    /**
     * Created anew each time initViews runs. startCountdown and stopCountdown are its only users
     * outside the click path.
     */
    private PhoneCountDown countDownTimer;
    /**
     * getView rebuilds the whole form if this is null. The constructor always fills it, so getView
     * normally returns the same view.
     */
    private View rootView;
    private EditText phoneInput;
    private ImageView phoneClear;
    private EditText verifyCodeInput;
    private ImageView verifyCodeClear;
    private Button registerButton;

    /**
     * The captchaLayout visibility is the switch that decides whether the get-code click demands
     * captcha text.
     */
    private LinearLayout captchaLayout;
    private EditText captchaInput;
    private ImageView captchaClear;
    private ImageView captchaImage;
    private ImageView captchaLoading;
    private ImageView changeCaptchaButton;

    /**
     * Inflates right away, so every view field is non-null before any public method can be called.
     */
    public PhoneLoginView(ViewController viewController, boolean needCloseButton, AccountResultCallback loginCallback) {
        this.viewController = viewController;
        showCloseButton = needCloseButton;
        this.loginCallback = loginCallback;
        initViews();
    }

    /**
     * Widgets are looked up by string names through ResourceHelper, so renaming an id in the
     * layout breaks the cast or leaves a null field here.
     */
    protected void initViews() {
        context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayout(context, "bdp_view_controller_account_visitor_bind_dk_phonelogin"),
                null
        );
        phoneInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPhone"));
        phoneClear = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPhoneDel"));
        verifyCodeInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        verifyCodeClear = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        getCodeButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnGetVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnReg"));

        captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linCaptcha"));
        captchaInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtCaptcha"));
        captchaClear = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptcha"));
        captchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaLoading"));
        changeCaptchaButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeCaptcha"));

        // Must follow the lookups above, because the listeners dereference every widget field.
        bindListeners();

        // The view controller is passed to the handler and comes back as the Object argument of
        // onStart, onTick and onStop.
        countDownTimer = new PhoneCountDown(viewController);
        listener = new LoginActionListener() {
            @Override
            public void onGetCode(String phone, String captcha) {
                sendVerifyCode(phone, captcha);
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onRegister(String name, String password) {
            }
        };
    }

    private void bindListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The tag is recorded only when the icon goes from INVISIBLE to VISIBLE. Typing
                // "1" and then "13" records it once, on the first character.
                if (phoneInput.isFocused() && editable.length() > 0) {
                    if (phoneClear.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, AnalyticsTags.getTag(77));
                    }
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
                // Runs after every edit, but it enables the register button regardless of the
                // field contents.
                refreshSubmitState();
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Mirrors the watcher's rule, so the icon hides when focus leaves the field even
                // though the text did not change.
                if (focus && phoneInput.getText().length() > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the phone field, this icon collapses with GONE and no analytics tag is
                // recorded.
                if (verifyCodeInput.isFocused() && editable.length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.GONE);
                }
                refreshSubmitState();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.GONE);
                }
            }
        });

        // Every clickable widget shares this object as its listener, and onClick tells them apart
        // by reference equality.
        phoneClear.setOnClickListener(this);
        verifyCodeClear.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // setOnClickListener replaces any earlier listener, so registering the same object again
        // still gives one dispatch per click.
        verifyCodeClear.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        captchaClear.setOnClickListener(this);
        changeCaptchaButton.setOnClickListener(this);

        // Sets the register button's state once before the user types anything.
        refreshSubmitState();
    }

    /**
     * Always enables the register button. Empty fields are rejected later by loginWithPhoneCode
     * with a toast instead.
     */
    private void refreshSubmitState() {
        registerButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Branches are tested in order and the first match wins. The later verifyCodeClear and
        // getCodeButton branches are never reached; the first getCodeButton branch checks the captcha.
        if (view == phoneClear) {
            phoneInput.setText("");
        } else if (view == verifyCodeClear) {
            verifyCodeInput.setText("");
        } else if (view == getCodeButton) {
            // The captcha is demanded only while its row is visible. A missing captcha shows a
            // toast and returns before any request or analytics call.
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaInput.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            // When the row is hidden, the captcha text is whatever hideCaptcha left, which is an
            // empty string.
            listener.onGetCode(phoneInput.getEditableText().toString(), captchaInput.getEditableText().toString());
        } else if (view == registerButton) {
            // Raw Hashtable use is the reason for the class-level unchecked suppression.
            Hashtable params = new Hashtable();
            params.put("actionname", "guest_up_duokuphone_click");
            AnalyticsLogger.log("sdkvdetail", params);
            ActionTracker.getInstance(viewController.getActivity()).track("guest_up_duokuphone_click");
            // Both values are passed as typed. Emptiness checks happen inside loginWithPhoneCode.
            loginWithPhoneCode(phoneInput.getEditableText().toString(), verifyCodeInput.getEditableText().toString());
        } else if (view == verifyCodeClear) {
            verifyCodeInput.setText("");
        } else if (view == getCodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaInput.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
        } else if (view == captchaClear) {
            captchaInput.setText("");
        } else if (view == changeCaptchaButton) {
            refreshCaptcha();
        }
    }


    /**
     * Returning false leaves every touch event unconsumed, so normal click and focus handling
     * still runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * An empty phone number is rejected with a toast before the loading overlay or any tracking,
     * so nothing needs undoing.
     */
    private void sendVerifyCode(String phone, String captcha) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(
                    context,
                    ResourceHelper.getString(context, "bdp_error_empty_phone_no")
            );
            return;
        }
        // The overlay is shown before the request, and the callback hides it first on every result
        // path.
        viewController.loadStatusShow(ResourceHelper.getString(context, "bdp_amazing_loading"));
        Hashtable params = new Hashtable();
        params.put("actionname", "guest_up_duokuphone_send");
        AnalyticsLogger.log("sdkvdetail", params);
        ActionTracker.getInstance(viewController.getActivity()).track("guest_up_duokuphone_send");
        PassportApi.bindMobile(viewController.getActivity(), phone, "4", new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void callbackData) {
                viewController.loadStatusHide();
                // Code 0 starts the countdown silently. Code 113 starts it and also shows the
                // server text. Any other code only shows the text and leaves the button enabled
                // for another try.
                if (0 == resultCode) {
                    startCountdown();
                } else if (113 == resultCode) {
                    startCountdown();
                    ToastUtil.show(viewController.getContext(), resultDesc);
                } else {
                    ToastUtil.show(viewController.getContext(), resultDesc);
                }
            }
        });
    }

    /**
     * The phone number is checked before the code, so when both are empty only the phone-number
     * message appears.
     */
    private void loginWithPhoneCode(String phoneString, String verifyCode) {
        if (TextUtils.isEmpty(phoneString)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_verifycode"));
            return;
        }
        viewController.loadStatusShow(ResourceHelper.getString(viewController.getContext(), "bdp_dialog_loading_login"));
        PassportApi.loginByPhoneCode(viewController.getContext(), phoneString, verifyCode, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object callbackData) {
                viewController.loadStatusHide();
                // On success the analytics events are logged before the callback, so they are
                // recorded even if the callback closes the screen.
                if (0 == resultCode) {
                    Hashtable params = new Hashtable();
                    params.put("actionname", "guest_up_duokuphone_success");
                    AnalyticsLogger.log("sdkvdetail", params);
                    ActionTracker.getInstance(viewController.getActivity()).track("guest_up_duokuphone_success");
                    if (null != loginCallback) {
                        loginCallback.onResult(resultCode, resultDesc, callbackData);
                    }
                } else if (95 == resultCode) {
                    AccountForbiddenProcessor.showForbiddenDialog(viewController.getActivity(), resultDesc, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            /* EMPTY */
                        }
                    });
                } else {
                    // Every other failure code is passed through unchanged, along with its
                    // description and data.
                    if (null != loginCallback) {
                        loginCallback.onResult(resultCode, resultDesc, callbackData);
                    }
                }
            }
        });
    }

    /**
     * A running countdown is stopped first, so start is only ever called on a stopped handler.
     */
    public void startCountdown() {
        if (countDownTimer.isRunning()) {
            countDownTimer.stop();
        }
        countDownTimer.start();
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void stopCountdown() {
        if (countDownTimer.isRunning()) {
            countDownTimer.stop();
        }
    }

    /**
     * Clearing the text means a later get-code click sends an empty captcha rather than a stale
     * one.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaInput.setText("");
    }

    /**
     * Moves focus into the captcha field before asking for a new image.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaInput.requestFocus();
        refreshCaptcha();
    }

    /**
     * The spinner's background must be an AnimationDrawable, or either branch throws
     * ClassCastException. The image and the spinner always swap visibility, so exactly one of them
     * shows.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoading.setVisibility(View.VISIBLE);
            AnimationDrawable loadingAnim = (AnimationDrawable) captchaLoading.getBackground();
            loadingAnim.start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoading.setVisibility(View.INVISIBLE);
            AnimationDrawable loadingAnim = (AnimationDrawable) captchaLoading.getBackground();
            loadingAnim.stop();
        }
    }

    private void refreshCaptcha() {
    }

    /**
     * Reports code 0 to the manager with the login text, which is resolved by resource name from
     * the manager's activity.
     */
    private void setResultAndFinish() {
        Context activity = viewController.getViewControllerManager().getActivity();
        viewController.getViewControllerManager().setFinishActivityCallbackResult(
                0,
                activity.getString(ResourceHelper.getString(activity, "bdp_passport_login")),
                null);
    }

    /**
     * Rebuilds through initViews when the root is null. That also replaces the listener and the
     * countdown timer.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    /**
     * Maps the handler's start, tick and stop callbacks onto this view's code button. The text
     * reads 60 at start and 60 minus the tick count afterwards. For example, tick 15 shows 45.
     */
    private class PhoneCountDown extends TimedWeakHandler {
        /**
         * Whatever is passed here is what the three overridden callbacks receive and cast back to
         * ViewController.
         */
        public PhoneCountDown(ViewController reference) {
            super(reference);
        }

        protected void onCountdownStart(ViewController vc) {
            getCodeButton.setText(vc.getContext().getString(
                    ResourceHelper.getString(vc.getContext(), "bdp_account_phonereg_verifycode_getting"),
                    60));
            getCodeButton.setEnabled(false);
        }

        protected void onCountdownTick(ViewController vc, int countdown) {
            // The countdown stops once the tick count reaches 60, or earlier if the activity is
            // finishing, so the button is not written on a closing screen. Tick 59 shows 1, and
            // tick 60 calls stop().
            if (countdown < 60 && !vc.getActivity().isFinishing()) {
                getCodeButton.setText(vc.getContext().getString(
                        ResourceHelper.getString(vc.getContext(), "bdp_account_phonereg_verifycode_getting"),
                        (60 - countdown)));
            } else {
                stop();
            }
        }


        /**
         * Re-enables the button with the re-get text, reversing the disable done in
         * onCountdownStart.
         */
        protected void onCountdownFinish(ViewController vc) {
            getCodeButton.setText(
                    ResourceHelper.getString(vc.getContext(), "bdp_account_phonereg_verifycode_reget"));
            getCodeButton.setEnabled(true);
        }

        /**
         * These casts hold only because the constructor received a ViewController.
         */
        @Override
        protected void onStart(Object object) {
            onCountdownStart((ViewController)object);
        }

        @Override
        protected void onTick(Object object, int countdown) {
            onCountdownTick((ViewController)object, countdown);
        }

        @Override
        protected void onStop(Object object) {
            onCountdownFinish((ViewController)object);
        }
    }

    /**
     * Inside this view, only onGetCode does anything. The instance built in initViews leaves
     * onBack and onRegister empty.
     */
    public interface LoginActionListener {
        void onGetCode(String phone, String captcha);

        void onBack();

        void onRegister(String phone, String verifyCode);
    }
}
