/*
 * Verifies the phone currently bound to the account before a replacement can be bound. The
 * get-code button asks PassportApi for a code; on success it starts a CheckPhoneCountdown and
 * shows the bound number from the returned SecurityInfo. The next button submits the typed code
 * for checking. When the check succeeds, the bound number and the accepted code go into the bundle
 * with TYPE_CHECK_PHONE, and BindPhoneController is opened, which sends them along with its own
 * code request and bind.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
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
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.Hashtable;

public class CheckPhoneController extends ViewController {

    private TextView descriptionText;
    private LinearLayout bindedPhoneLayout;
    private TextView bindedPhoneText;
    private Button getVerifyCodeButton;
    private EditText verifyCodeInput;
    private ImageView verifyCodeClearButton;

    private ImageView closeButton;
    private Button nextButton;

    /**
     * Set from the input when next is clicked and later forwarded as the old phone code; the value
     * at click time is what is passed on, even if the input changes while the check runs.
     */
    private String verifyCode;
    /**
     * Filled from SecurityInfo after a successful code request. It stays null if the callback's
     * result was null or no request succeeded, and in that case it is forwarded as null.
     */
    private String bindedPhone;

    public CheckPhoneController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayout(getContext(), "bdp_view_controller_account_bind_phone_check_phone"), null);

        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgClose"));

        descriptionText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtDes"));
        bindedPhoneLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(getContext(), "linBindedPhone"));
        bindedPhoneText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtBindedPhone"));

        getVerifyCodeButton = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnGetVerifycode"));
        verifyCodeInput = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtVerifycode"));
        verifyCodeClearButton = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgVerifycodeDel"));

        nextButton = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnNext"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // Same dual reporting as the bind screen: AnalyticsLogger under "sdkvdetail" and
        // ActionTracker, each with the action name.
        Hashtable<String, String> userBahavior = new Hashtable<String, String>();
        userBahavior.put("actionname", "bind_validation");
        AnalyticsLogger.log("sdkvdetail", userBahavior);
        ActionTracker.getInstance(getActivity()).track("bind_validation");

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Hashtable<String, String> userBahavior = new Hashtable<String, String>();
                userBahavior.put("actionname", "bind_validation_off");
                AnalyticsLogger.log("sdkvdetail", userBahavior);
                ActionTracker.getInstance(getActivity()).track("bind_validation_off");

                finishActivityFromController();
            }
        });

        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Hashtable<String, String> userBahavior = new Hashtable<String, String>();
                userBahavior.put("actionname", "bind_validation_send");
                AnalyticsLogger.log("sdkvdetail", userBahavior);
                ActionTracker.getInstance(getActivity()).track("bind_validation_send");

                // All request handling and button-state handling for the code lives in
                // requestVerifyCode.
                requestVerifyCode();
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
                // The clear icon shows only while the field has focus and is non-empty; the focus
                // listener below applies the same rule when focus moves.
                if (verifyCodeInput.isFocused()) {
                    if (s.length() > 0) {
                        verifyCodeClearButton.setVisibility(View.VISIBLE);
                    } else {
                        verifyCodeClearButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    verifyCodeClearButton.setVisibility(View.INVISIBLE);
                }

                updateNextButton();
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
                // Clearing goes through the watcher above, which hides the icon and disables next.
                verifyCodeInput.setText("");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Hashtable<String, String> userBahavior = new Hashtable<String, String>();
                userBahavior.put("actionname", "bind_validation_click");
                AnalyticsLogger.log("sdkvdetail", userBahavior);
                ActionTracker.getInstance(getActivity()).track("bind_validation_click");

                // Stored in the field before the emptiness check, so handleCheckResult forwards
                // exactly the code that was submitted.
                verifyCode = verifyCodeInput.getText().toString();

                // Repeats the rule updateNextButton uses to disable the button, and on an empty
                // code it also returns focus to the input.
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.show(getContext(), ResourceHelper.getString(getContext(),
                            "bdp_error_empty_verifycode"));
                    verifyCodeInput.requestFocus();
                    return;
                }

                // A true return means the check request was accepted, so the loading dialog is
                // shown and handleCheckResult hides it; a false return shows nothing.
                if (PassportApi.verifySecurityCode(getContext(), verifyCode,
                        new ICallback<Void>() {

                            @Override
                            public void onCallback(int resultCode, String resultDesc,
                                    Void result) {
                                handleCheckResult(resultCode, resultDesc);
                            }
                        })) {
                    loadStatusShow(ResourceHelper.getString(getContext(),
                            "bdp_dialog_loading_verify"));
                }
            }
        });

        updateNextButton();

        super.onInitView(activity, view);
    }

    /**
     * The button is disabled with the "getting" text as soon as the request is accepted, and the
     * callback then either starts the countdown or restores the button. A rejected request shows
     * the token-invalid message and leaves the button as it was.
     */
    private void requestVerifyCode() {
        if (PassportApi.fetchSecurityInfoAlt(getContext(),
                new ICallback<SecurityInfo>() {

                    @Override
                    public void onCallback(int resultCode, String resultDesc,
                            SecurityInfo result) {
                        if (resultCode == 0) {
                            ToastUtil
                                    .show(getContext(),
                                            ResourceHelper
                                                    .getString(getContext(),
                                                            "bdp_account_bind_phone_check_phone_sent_tip"));
                            // The countdown is not kept in a field, and only its own onTick stops
                            // it, so nothing in this class can end it early.
                            new CheckPhoneCountdown(CheckPhoneController.this).start();
                            // The bound number replaces the description text only when
                            // SecurityInfo came back; otherwise bindedPhone keeps its earlier
                            // value.
                            if (result != null) {
                                bindedPhone = result.getInfo();
                                bindedPhoneText.setText(bindedPhone);
                                bindedPhoneLayout.setVisibility(View.VISIBLE);
                                descriptionText.setVisibility(View.GONE);
                            }
                        } else {
                            getVerifyCodeButton.setEnabled(true);
                            getVerifyCodeButton
                                    .setText(ResourceHelper
                                            .getString(getContext(),
                                                  "bdp_account_bind_phone_check_phone_verifycode_get"));

                            ToastUtil.show(getContext(), resultDesc);
                        }
                    }
                })) {
            getVerifyCodeButton.setEnabled(false);
            getVerifyCodeButton
                    .setText(ResourceHelper
                            .getString(getContext(),
                                    "bdp_account_bind_phone_check_phone_verifycode_getting"));
        } else {
            ToastUtil.show(getContext(), ResourceHelper.getString(getContext(),
                    "bdp_error_token_invalid"));
        }
    }

    /**
     * Enables next only for a non-empty code; it runs on every edit and once at the end of
     * onInitView.
     */
    private void updateNextButton() {
        String code = verifyCodeInput.getText().toString();

        if (TextUtils.isEmpty(code)) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Always hides the loading dialog first. On success, BindPhoneController is opened with
     * TYPE_CHECK_PHONE, so it uses the replacement title and sends bindedPhone and verifyCode as
     * the old number and code. It is opened with showNextFromController rather than the
     * WithoutStack variant used after a bind.
     */
    private void handleCheckResult(int resultCode, String desc) {
        loadStatusHide();
        if (resultCode == 0) {
            Bundle bundle = getBundle();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(BindPhoneController.KEY_BINDING_TYPE, BindPhoneController.TYPE_CHECK_PHONE);
            bundle.putString(BindPhoneController.KEY_OLD_PHONE_NO, bindedPhone);
            bundle.putString(BindPhoneController.KEY_OLD_PHONE_CODE, verifyCode);

            showNextFromController(new BindPhoneController(getViewControllerManager()), bundle);
        } else {
            ToastUtil.show(getContext(), desc);
        }
    }

    // Updates the get-verify-code button while the resend countdown runs
    private static class CheckPhoneCountdown extends TimedWeakHandler<CheckPhoneController> {
        /**
         * The controller is held through TimedWeakHandler and passed back as host to each
         * callback.
         */
        public CheckPhoneCountdown(CheckPhoneController host) {
            super(host);
        }

        /**
         * For remain below 60, the button shows the check-phone reget text formatted with 60 -
         * remain, so remain 10 gives 50. At 60 or more, or once the activity is finishing, stop()
         * is called.
         */
        @Override
        protected void onTick(CheckPhoneController host, int remain) {
            if (remain < 60) {
                if (!host.getActivity().isFinishing()) {
                    host.getVerifyCodeButton.setText(host.getContext()
                            .getString(ResourceHelper.getString(host.getContext(),
                                    "bdp_account_bind_phone_check_phone_verifycode_reget"), 60 - remain));
                    return;
                }
            }

            stop();
        }

        /**
         * Restores the enabled get-code text; unlike the bind screen, there is no sent tip here to
         * hide.
         */
        @Override
        protected void onStop(CheckPhoneController host) {
            host.getVerifyCodeButton
                    .setText(ResourceHelper
                            .getString(host.getContext(),
                                    "bdp_account_bind_phone_check_phone_verifycode_get"));
            host.getVerifyCodeButton.setEnabled(true);
        }

        @Override
        protected void onStart(CheckPhoneController host) {
        }
    }
}
