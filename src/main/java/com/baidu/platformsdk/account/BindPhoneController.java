/*
 * Lets the user bind a phone number to the account in one of three modes chosen by the arguments
 * bundle: a new phone, a phone confirmed with an email code, or a replacement phone after the old
 * one was checked. onResume reads the mode and any codes carried from earlier screens, and
 * onInitView wires the inputs. Both the get-code handler and the submit handler switch on
 * bindingType to pick the matching PassportApi call. A successful send starts a BindPhoneCountdown
 * that drives the get-code button text. A successful bind hands a summary bundle to
 * AccountSuccessController and reports result 0 to the activity.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.Hashtable;

public class BindPhoneController extends ViewController {

    /**
     * Bundle keys read by onResume on the first resume; CheckPhoneController fills the binding
     * type and both old-phone keys before it opens this screen.
     */
    public static final String KEY_BINDING_TYPE = "bundle_key_binding_type";
    public static final String KEY_EMAIL_CODE = "bundle_key_email_code";
    public static final String KEY_OLD_PHONE_NO = "bundle_key_old_phone_no";
    public static final String KEY_OLD_PHONE_CODE = "bundle_key_old_phone_code";

    /**
     * Values for KEY_BINDING_TYPE; TYPE_NEW_PHONE is 0, which is also the int field's default when
     * no arguments arrive.
     */
    public static final int TYPE_NEW_PHONE = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_CHECK_PHONE = 2;

    private TextView titleText;
    private TextView backText;

    private ImageView closeButton;
    private TextView tipText;
    private EditText phoneNoInput;
    private ImageView phoneNoClearButton;
    private Button getVerifyCodeButton;
    private TextView sentTipText;
    private EditText verifyCodeInput;
    private ImageView verifyCodeClearButton;
    private Button submitButton;
    private TextView newTipText;

    /**
     * Null until the first successful code request; it is kept in a field so that editing the
     * phone number can stop a running countdown.
     */
    private BindPhoneCountdown countdown;

    /**
     * One of the TYPE_ constants, set in onResume; any other value makes both the send handler and
     * the submit handler skip the API call.
     */
    private int bindingType;
    /**
     * Extra credential sent with the code request and with the submit, used only in TYPE_EMAIL
     * mode.
     */
    private String emailCode;
    /**
     * Number and code from the old-phone check, used only in TYPE_CHECK_PHONE mode; the code
     * request sends only oldPhoneCode, while the submit sends both.
     */
    private String oldPhoneNo;
    private String oldPhoneCode;

    public BindPhoneController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // The layout and every view id are resolved by name through ResourceHelper, so these names
        // must match the layout resource.
        View view = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayout(getContext(), "bdp_view_controller_account_bind_phone"), null);

        titleText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtTitle"));
        backText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtBack"));
        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgClose"));
        tipText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtTip"));
        phoneNoInput = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtPhoneNo"));
        phoneNoClearButton = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgPhoneNoDel"));
        getVerifyCodeButton = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnGetVerifycode"));
        sentTipText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtSentTip"));
        verifyCodeInput = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtVerifycode"));
        verifyCodeClearButton = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgVerifycodeDel"));
        submitButton = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnSubmit"));
        newTipText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtNewTip"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // Each user action on this screen is reported twice: to AnalyticsLogger under "sdkvdetail"
        // with an actionname entry, and to ActionTracker under the same action name.
        Hashtable<String, String> userBahavior = new Hashtable<String, String>();
        userBahavior.put("actionname", "bind_phone");
        AnalyticsLogger.log("sdkvdetail", userBahavior);
        ActionTracker.getInstance(getActivity()).track("bind_phone");

        // The back link is shown only when canGoBack is true; INVISIBLE rather than GONE keeps its
        // space in the layout.
        if (canGoBack()) {
            backText.setVisibility(View.VISIBLE);
            backText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPrevious(null);
                }
            });
        } else {
            backText.setVisibility(View.INVISIBLE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Hashtable<String, String> userBahavior = new Hashtable<String, String>();
                userBahavior.put("actionname", "bind_phone_off");
                AnalyticsLogger.log("sdkvdetail", userBahavior);
                ActionTracker.getInstance(getActivity()).track("bind_phone_off");


                finishActivityFromController();
            }
        });

        phoneNoInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and is non-empty; the focus
                // listener below applies the same rule when focus moves.
                if (phoneNoInput.isFocused()) {
                    if (s.length() > 0) {
                        phoneNoClearButton.setVisibility(View.VISIBLE);
                    } else {
                        phoneNoClearButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    phoneNoClearButton.setVisibility(View.INVISIBLE);
                }

                updateSubmitButton();

                // A running countdown is stopped whenever the number is edited, so the resend wait
                // does not carry over to a different number.
                if (countdown != null && countdown.isRunning()) {
                    countdown.stop();
                }
            }
        });

        phoneNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneNoInput.getText().length() > 0) {
                    phoneNoClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneNoClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Returning true consumes the keyboard action after hiding the soft keyboard, so no other
        // editor-action handling runs.
        phoneNoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // 隐藏下方键盘
                getViewControllerManager().hideSoftInput();

                return true;
            }
        });

        phoneNoClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher above, which hides the icon, disables
                // submit and stops any running countdown.
                phoneNoInput.setText("");
            }
        });

        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Hashtable<String, String> userBahavior = new Hashtable<String, String>();
                userBahavior.put("actionname", "bind_phone_send");
                AnalyticsLogger.log("sdkvdetail", userBahavior);
                ActionTracker.getInstance(getActivity()).track("bind_phone_send");


                // The number is sent as typed; only emptiness is checked before the request.
                String phoneNo = phoneNoInput.getText().toString();

                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtil.show(getContext(), ResourceHelper.getString(getContext(),
                            "bdp_error_empty_phone_no"));
                    phoneNoInput.requestFocus();
                    return;
                }

                ICallback<Void> callback = new ICallback<Void>() {

                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void result) {
                        // resultCode 0 is treated as success in every PassportApi callback used
                        // here.
                        if (resultCode == 0) {
                            // 验证码发送成功之后显示"验证码已经发送"，并开始倒计时
                            sentTipText.setVisibility(View.VISIBLE);

                            countdown = new BindPhoneCountdown(BindPhoneController.this);
                            countdown.start();
                        } else {
                            // On failure the button is restored from the "getting" state set
                            // below, so the user can try again.
                            getVerifyCodeButton.setEnabled(true);
                            getVerifyCodeButton
                                    .setText(ResourceHelper
                                            .getString(getContext(),
                                                    "bdp_account_bind_phone_verifycode_get"));

                            ToastUtil.show(getContext(), resultDesc);
                        }
                    }
                };
                boolean result;
                // Each mode sends different proof with the request: TYPE_CHECK_PHONE adds
                // oldPhoneCode, TYPE_EMAIL adds emailCode, and TYPE_NEW_PHONE sends only the
                // number; an unknown type yields false.
                switch (bindingType) {
                    case TYPE_CHECK_PHONE:
                        result = PassportApi
                                .sendSecurityType1(getContext(), phoneNo, oldPhoneCode,
                                        callback);
                        break;
                    case TYPE_EMAIL:
                        result = PassportApi
                                .sendSecurityType2(getContext(), phoneNo, emailCode,
                                        callback);
                        break;
                    case TYPE_NEW_PHONE:
                        result = PassportApi
                                .sendPhoneSecurity(getContext(), phoneNo, callback);
                        break;
                    default:
                        result = false;
                        break;
                }

                // A true return means PassportApi accepted the request, so the button is disabled
                // to block repeat sends. A false return shows the token-invalid message, and this
                // also covers an unknown bindingType.
                if (result) {
                    getVerifyCodeButton.setEnabled(false);
                    getVerifyCodeButton
                            .setText(ResourceHelper
                                    .getString(getContext(),
                                            "bdp_account_bind_phone_verifycode_getting"));
                } else {
                    ToastUtil.show(getContext(), ResourceHelper.getString(getContext(),
                            "bdp_error_token_invalid"));
                }
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeInput.isFocused()) {
                    if (s.length() > 0) {
                        verifyCodeClearButton.setVisibility(View.VISIBLE);
                    } else {
                        verifyCodeClearButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    verifyCodeClearButton.setVisibility(View.INVISIBLE);
                }

                updateSubmitButton();
            }
        });

        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing goes through the watcher above, which hides the icon and disables
                // submit.
                verifyCodeInput.setText("");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Hashtable<String, String> userBahavior = new Hashtable<String, String>();
                userBahavior.put("actionname", "bind_login_phone_click");
                AnalyticsLogger.log("sdkvdetail", userBahavior);
                ActionTracker.getInstance(getActivity()).track("bind_login_phone_click");


                // phoneNo is final because the callback reads it later to build the success
                // screen. No emptiness check is made here, because updateSubmitButton keeps this
                // button disabled while either field is empty.
                final String phoneNo = phoneNoInput.getText().toString();
                String code = verifyCodeInput.getText().toString();

                ICallback<Void> callback = new ICallback<Void>() {

                    @Override
                    public void onCallback(int resultCode, String resultDesc,
                            Void result) {
                        handleBindResult(resultCode, resultDesc, phoneNo);
                    }
                };
                boolean doResult;
                // Mirrors the send switch: TYPE_CHECK_PHONE also submits the old number and its
                // code, TYPE_EMAIL submits the email code, and TYPE_NEW_PHONE submits just the
                // number and code.
                switch (bindingType) {
                    case TYPE_CHECK_PHONE:
                        doResult = PassportApi
                                .submitPhoneVerifyFull(getContext(), phoneNo, code,
                                        oldPhoneNo, oldPhoneCode, callback);
                        break;
                    case TYPE_EMAIL:
                        doResult = PassportApi
                                .submitPhoneVerify(getContext(), phoneNo, code,
                                        emailCode, callback);
                        break;
                    case TYPE_NEW_PHONE:
                        doResult = PassportApi
                                .submitPhoneCode(getContext(), phoneNo, code, callback);
                        break;
                    default:
                        doResult = false;
                        break;
                }

                // The loading dialog is shown only when the request was accepted, and
                // handleBindResult hides it; when doResult is false the user sees nothing.
                if (doResult) {
                    loadStatusShow(ResourceHelper.getString(getContext(),
                            "bdp_dialog_loading_bind"));
                }
            }
        });

        // Sets the initial enabled state, since the text watchers fire only on later edits.
        updateSubmitButton();

        super.onInitView(activity, view);
    }

    @Override
    protected void onResume(boolean firstResume, Bundle arguments) {
        // Arguments are applied only on the first resume, so returning to this controller keeps
        // the mode it started with. With null arguments the fields keep their defaults and the
        // title stays as the layout has it.
        if (firstResume && arguments != null) {
            bindingType = arguments.getInt(KEY_BINDING_TYPE, BindPhoneController.TYPE_NEW_PHONE);
            emailCode = arguments
                    .getString(BindPhoneController.KEY_EMAIL_CODE);
            oldPhoneNo = arguments.getString(KEY_OLD_PHONE_NO);
            oldPhoneCode = arguments.getString(KEY_OLD_PHONE_CODE);
            switch (bindingType) {
                // The replacement-phone mode uses its own title and swaps the general tip for
                // newTipText; the email mode and the new-phone mode look the same.
                case BindPhoneController.TYPE_CHECK_PHONE:
                    titleText.setText(ResourceHelper.getString(getContext(),
                            "bdp_account_bind_phone_new_title"));
                    tipText.setVisibility(View.GONE);
                    newTipText.setVisibility(View.VISIBLE);
                    break;
                case BindPhoneController.TYPE_EMAIL:
                    titleText.setText(ResourceHelper.getString(getContext(),
                            "bdp_account_bind_phone_title"));
                    tipText.setVisibility(View.VISIBLE);
                    newTipText.setVisibility(View.GONE);
                    break;
                case BindPhoneController.TYPE_NEW_PHONE:
                    titleText.setText(ResourceHelper.getString(getContext(),
                            "bdp_account_bind_phone_title"));
                    tipText.setVisibility(View.VISIBLE);
                    newTipText.setVisibility(View.GONE);
                    break;
            }
        }
        super.onResume(firstResume, arguments);
    }

    /**
     * Runs from the submit callback. It always hides the loading dialog first, even on failure,
     * then either moves to the success screen or toasts the description from the result.
     */
    private void handleBindResult(int resultCode, String desc, String phone) {
        loadStatusHide();
        if (resultCode == 0) {
            Hashtable<String, String> userBahavior = new Hashtable<String, String>();
            userBahavior.put("actionname", "bind_success");
            AnalyticsLogger.log("sdkvdetail", userBahavior);
            ActionTracker.getInstance(getActivity()).track("bind_success");

            String titleKey;
            String tipKey;
            String remarkKey;
            // The default case shares the new-phone keys, so an unexpected type still produces a
            // success screen.
            switch (bindingType) {
                case TYPE_NEW_PHONE:
                case TYPE_EMAIL:
                default:
                    titleKey = "bdp_account_bind_phone_title";
                    tipKey = "bdp_account_bind_phone_success_tip";
                    remarkKey = "bdp_account_bind_phone_success_remark";
                    break;
                case TYPE_CHECK_PHONE:
                    titleKey = "bdp_account_bind_phone_new_title";
                    tipKey = "bdp_account_bind_phone_check_phone_success_tip";
                    remarkKey = "bdp_account_bind_phone_check_phone_success_remark";
                    break;
            }

            // Reuses the controller's bundle when one exists, so any values already in it are
            // passed on along with the four keys below.
            Bundle bundle = getBundle();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("bundle_key_title",
                    getContext().getString(ResourceHelper.getString(getContext(), titleKey)));
            // A number that AccountNameUtils sees as a phone is masked before display; any other
            // value passes through unchanged.
            bundle.putString("bundle_key_account", AccountNameUtils.isPhone(phone) ? AccountNameUtils.mask(phone) : phone);
            bundle.putString("bundle_key_tip", getContext()
                    .getString(ResourceHelper.getString(getContext(), tipKey)));
            bundle.putString("bundle_key_remark", getContext()
                    .getString(ResourceHelper.getString(getContext(), remarkKey)));

            // The success screen is shown through the WithoutStack variant, and after that the
            // activity result is set to code 0 with the success text.
            showNextWithoutStackFromController(new AccountSuccessController(getViewControllerManager()), bundle);

            setActivityCallbackResult(0, ResUtil.getString(getContext(), "bdp_success"), null);
        } else {
            ToastUtil.show(getContext(), desc);
        }
    }

    /**
     * Enabled only when both fields are non-empty; for example, a filled phone number with an
     * empty code leaves submit disabled.
     */
    private void updateSubmitButton() {
        String phoneNo = phoneNoInput.getText().toString();
        String code = verifyCodeInput.getText().toString();

        if (TextUtils.isEmpty(phoneNo)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(code)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    // Updates the get-verify-code button while the resend countdown runs
    private static class BindPhoneCountdown extends TimedWeakHandler<BindPhoneController>
    {
        /**
         * The controller is held through TimedWeakHandler and passed back as host to each
         * callback.
         */
        public BindPhoneCountdown(BindPhoneController host) {
            super(host);
        }

        /**
         * For remain below 60, the button shows the reget text formatted with 60 - remain, so
         * remain 0 gives 60 and remain 59 gives 1. At 60 or more, or once the activity is
         * finishing, stop() is called instead.
         */
        @Override
        protected void onTick(BindPhoneController host, int remain) {
            if (remain < 60) {
                if (!host.getActivity().isFinishing()) {
                    host.getVerifyCodeButton
                            .setText(host
                                    .getContext()
                                    .getString(
                                            ResourceHelper
                                                    .getString(host.getContext(),
                                                            "bdp_account_bind_phone_verifycode_reget"),
                                            60 - remain));
                    return;
                }
            }
            stop();
        }

        /**
         * Puts the button back into the enabled get-code state and hides the sent tip that the
         * send callback revealed.
         */
        @Override
        protected void onStop(BindPhoneController host) {
            host.getVerifyCodeButton.setText(ResourceHelper.getString(host.getContext(),
                            "bdp_account_bind_phone_verifycode_get"));
            host.getVerifyCodeButton.setEnabled(true);
            host.sentTipText.setVisibility(View.GONE);
        }

        @Override
        protected void onStart(BindPhoneController host) {
        }
    }
}
