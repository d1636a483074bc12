/*
 * Builds a phone registration and login form and reports the login outcome to an optional
 * AccountResultCallback. The get-code button takes one of two submit paths depending on
 * captchaRequired; both reject an empty phone number and record a tracking event. The register
 * button starts a PassportManager login with this view as its AccountCallback. On success,
 * onCallback2 reads the current SapiAccountManager session and logs in with its username and bduss
 * through PassportApi. That result goes to the callback, except code 0x5f, which opens the
 * account-forbidden dialog. A static RegisterCountDown holds this view and drives the get-code
 * button's countdown text.
 */
package com.baidu.platformsdk.account;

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

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.account.util.PassportManager;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

@SuppressWarnings("unchecked")
public class PhoneRegisterView implements View.OnClickListener, AccountCallback {
    /**
     * Written by RegisterCountDown through its view reference, as well as by the layout setup.
     */
    private Button getCodeButton;
    private ViewController viewController;
    private boolean bindMode;
    /**
     * Created in the constructor rather than in initViews, so a rebuild through getView keeps the
     * same timer.
     */
    private RegisterCountDown countDownTimer;
    private AccountResultCallback loginCallback;
    private Context context;
    private ImageView closeButton;
    private View rootView;
    private EditText phoneInput;
    private ImageView phoneClear;
    private EditText verifyCodeInput;
    private ImageView verifyCodeClear;

    private Button registerButton;
    private Button submitButton;


    private String lastPhone;
    /**
     * Starts false and selects which submit path the get-code click takes.
     */
    private boolean captchaRequired = false;
    private LinearLayout captchaLayout;
    private EditText captchaInput;
    private ImageView captchaClear;
    private ImageView captchaImage;
    private ImageView captchaLoading;
    private ImageView changeCaptchaButton;

    /**
     * initViews runs before the timer is made, so getCodeButton exists before any countdown
     * callback can write to it.
     */
    public PhoneRegisterView(ViewController viewController, boolean bindMode, AccountResultCallback loginCallback) {
        this.viewController = viewController;
        this.bindMode = bindMode;
        this.loginCallback = loginCallback;
        initViews();
        countDownTimer = new RegisterCountDown(this);
    }

    private void initViews() {
        context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayout(context, "bdp_view_controller_account_visitor_bind_bd_regphone"),
                null
        );
        // This layout has a close button that the login form lacks. Clicking it only records an
        // analytics tag.
        closeButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgClose"));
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
        submitButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnSubmit"));
        bindListeners();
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
                if (phoneInput.isFocused() && editable.length() > 0) {
                    if (phoneClear.getVisibility() == View.INVISIBLE) {
                        // Tag 77 is recorded only on the INVISIBLE-to-VISIBLE change, so it fires
                        // once per run of non-empty, focused typing.
                        TagRecorder.onTag(context, AnalyticsTags.getTag(77));
                    }
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
                refreshSubmitState();
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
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
        // The captcha field gets the same clear-icon rule as the code field, collapsing with GONE
        // when unfocused or empty.
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (captchaInput.isFocused() && editable.length() > 0) {
                    captchaClear.setVisibility(View.VISIBLE);
                } else {
                    captchaClear.setVisibility(View.GONE);
                }
                refreshSubmitState();
            }
        });
        captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus && captchaInput.getText().length() > 0) {
                    captchaClear.setVisibility(View.VISIBLE);
                } else {
                    captchaClear.setVisibility(View.GONE);
                }
            }
        });

        // All clicks go to onClick, which compares the view by reference.
        phoneClear.setOnClickListener(this);
        verifyCodeClear.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        captchaClear.setOnClickListener(this);
        changeCaptchaButton.setOnClickListener(this);
    }

    /**
     * Enables the register button on every edit, whatever the field contents.
     */
    private void refreshSubmitState() {
        registerButton.setEnabled(true);
    }

    /**
     * Clearing the text keeps an old captcha from being submitted when the row is shown again.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaInput.setText("");
    }

    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaInput.requestFocus();
        refreshCaptcha();

    }

    /**
     * Reads the session at call time, so it must run after the PassportManager login has reported
     * success through onCallback2.
     */
    private void loginWithSession(final String loginType) {
        viewController.loadStatusShow(ResourceHelper.getString(context, "bdp_dialog_loading_account_created_login"));

        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        String bduss = sapiAccount.bduss;
        String username = sapiAccount.username;
        PassportApi.loginWithBduss(context, username, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object callbackData) {
                // The overlay is hidden before branching, so it closes on every result code.
                viewController.loadStatusHide();
                // On success the tracking event is recorded before the callback is invoked.
                if (0 == resultCode) {
                    ActionTracker.getInstance(viewController.getActivity()).track("guest_reg_baiduphone_success");
                    if (null != loginCallback) {
                        loginCallback.onResult(resultCode, resultDesc, callbackData);
                    }
                } else if (0x5f == resultCode) {

                    AccountForbiddenProcessor.showForbiddenDialog(viewController.getActivity(), resultDesc, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            /* EMPTY */
                        }
                    });
                } else {
                    // Every other code reaches the callback unchanged.
                    if (null != loginCallback) {
                        loginCallback.onResult(resultCode, resultDesc, callbackData);
                    }
                }
            }
        });

    }

    private void refreshCaptcha() {
        TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey());
    }

    /**
     * The spinner's background must be an AnimationDrawable, or the cast throws. The image and the
     * spinner swap visibility, so only one of them shows.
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

    /**
     * Rebuilds through initViews when the root is null. The countdown timer is not recreated.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view == phoneClear) {
            phoneInput.setText("");
        } else if (view == verifyCodeClear) {
            verifyCodeInput.setText("");
        } else if (view == getCodeButton) {
            // Both paths receive the raw field text and do their own empty-phone check.
            if (captchaRequired) {
                submitBaiduPhone(phoneInput.getEditableText().toString(), captchaInput.getEditableText().toString());
            } else {
                submitRegisterPhone(phoneInput.getEditableText().toString());
            }

        } else if (view == registerButton) {
            ActionTracker.getInstance(viewController.getActivity()).track("guest_reg_baiduphone_click");
            // A new PassportManager is made for each click, with this view as its AccountCallback.
            // onCallback2 below is that interface's method.
            new PassportManager(viewController.getActivity(), this).loginWithType("extra_login_with_username");
        } else if (view == closeButton) {
            TagRecorder.onTag(context, AnalyticsTags.getTag(102));
        } else if (view == captchaClear) {
            captchaInput.setText("");
        } else if (view == changeCaptchaButton) {
            refreshCaptcha();
        }
    }

    /**
     * An empty phone number shows a toast and returns before the send event is tracked.
     */
    private void submitRegisterPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(viewController.getActivity(),
                    ResourceHelper.getString(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }
        ActionTracker.getInstance(viewController.getActivity()).track("guest_reg_baiduphone_send");
    }

    /**
     * Has the same empty-phone guard as submitRegisterPhone but records a different tracking event
     * name.
     */
    private void submitBaiduPhone(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(viewController.getActivity(),
                    ResourceHelper.getString(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }
        ActionTracker.getInstance(viewController.getActivity()).track("guest_up_baiduphone_send");
    }

    /**
     * Code 0 continues to the session login. Any other code logs a line and shows resultDesc. The
     * localized failure text is used only when resultDesc is null, so an empty string is still
     * shown as-is.
     */
    @Override
    public void onCallback2(int resultCode, String resultDesc, Object callbackData) {
        if (0 == resultCode) {
            loginWithSession("");
        } else {
            Logger.info("BaiduPlatformSDK", "pass login fail");
            String errorMsg = resultDesc;
            if (errorMsg == null) {
                errorMsg = viewController.getActivity().getString(ResourceHelper.getString(
                        viewController.getActivity(),
                        "bdp_error_fail_login"
                ));
            }
            ToastUtil.show(viewController.getContext(), errorMsg);

        }
    }

    /**
     * A running countdown is stopped before start, so start is only called on a stopped handler.
     */
    public void startCountdown() {
        if (countDownTimer.isRunning()) {
            countDownTimer.stop();
        }
        countDownTimer.start();
    }

    /**
     * Does nothing when the countdown is not running.
     */
    public void stopCountdown() {
        if (countDownTimer.isRunning()) {
            countDownTimer.stop();
        }
    }

    /**
     * Reports code 0 and the login text, resolved from this view's context, to the view controller
     * manager.
     */
    private void setResultAndFinish() {
        ViewControllerManager viewControllerManager = viewController.getViewControllerManager();
        viewControllerManager.setFinishActivityCallbackResult(
                0,
                context.getString(ResourceHelper.getString(context, "bdp_passport_login")),
                null);
    }

    /**
     * Being static, it has no implicit outer instance. It reaches the view's private fields
     * through the PhoneRegisterView passed to the constructor and handed back as the callback
     * argument.
     */
    private static class RegisterCountDown extends TimedWeakHandler {
        public RegisterCountDown(PhoneRegisterView object) {
            super(object);
        }

        protected void onCountdownStart(PhoneRegisterView object) {
            object.getCodeButton.setText(object.context.getString(
                    ResourceHelper.getString(object.context, "bdp_account_phonereg_verifycode_getting"),
                    60));
            object.getCodeButton.setEnabled(false);
        }

        /**
         * The button shows 60 minus the tick count while the count is under 60 and the activity is
         * not finishing. Tick 20 shows 40, and tick 60 calls stop().
         */
        protected void onCountdownTick(PhoneRegisterView vc, int countdown) {
            if (countdown < 60 && !vc.viewController.getActivity().isFinishing()) {
                vc.getCodeButton.setText(vc.context.getString(
                        ResourceHelper.getString(vc.context, "bdp_account_phonereg_verifycode_getting"),
                        (60 - countdown)));
            } else {
                stop();
            }
        }


        /**
         * Restores the re-get text and re-enables the button that onCountdownStart disabled.
         */
        protected void onCountdownFinish(PhoneRegisterView vc) {
            vc.getCodeButton.setText(
                    ResourceHelper.getString(vc.context, "bdp_account_phonereg_verifycode_reget"));
            vc.getCodeButton.setEnabled(true);
        }

        /**
         * These casts depend on the constructor having received a PhoneRegisterView.
         */
        @Override
        protected void onStart(Object object) {
            onCountdownStart((PhoneRegisterView)object);
        }

        @Override
        protected void onTick(Object object, int countdown) {
            onCountdownTick((PhoneRegisterView)object, countdown);
        }

        @Override
        protected void onStop(Object object) {
            onCountdownFinish((PhoneRegisterView)object);
        }
    }

}
