/*
 * Screen step that verifies the account's bound email before a phone is bound. Asking for a code
 * calls PassportApi.fetchSecurityInfo. On success, a CountdownHandler keeps the request button
 * locked, and the masked address is shown and stored for the login-mail link. Typing a code
 * enables Next, which submits it through PassportApi.checkSecurityCode under a loading indicator.
 * On success, binding type 1 and the code are put in the bundle and BindPhoneController is shown.
 * View fields are filled in onCreateView and must exist before onInitView wires the listeners.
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
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.InputTextUtil;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * 绑定手机-验证邮箱
 */
public class BindMailCheckController extends ViewController {

    private LinearLayout boundMailLayout; // 邮箱已绑定提示布局
    private TextView loginMailText; // 登录邮箱
    private TextView hintText; // 登录邮箱提示
    private TextView boundMailText; // 自动填充的邮箱
    private Button getCodeButton; // 发送验证码按钮
    private TextView sentTipText; // 验证码发送成功提示文字
    private EditText codeInput; // 验证码输入框
    private ImageView clearButton; // 验证码输入框的“清除”按钮
    private Button nextButton; // 下一步按钮

    private ImageView closeButton;

    /**
     * Null until a code request succeeds with data; read by the login-mail link.
     */
    private String mailAddress; // 邮箱地址
    /**
     * Kept from the Next click so onVerifyResult can pass the exact checked code on.
     */
    private String inputCode; // 输入的验证码

    public BindMailCheckController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Every view is looked up by resource name through ResourceHelper; all listeners use these
        // fields, so this must run before onInitView.
        View groupChild = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(getContext(), "bdp_view_controller_account_bind_phone_check_mail"), null);
        closeButton = (ImageView) groupChild.findViewById(ResourceHelper.getId(getContext(), "imgClose"));
        hintText = (TextView) groupChild.findViewById(ResourceHelper.getId(getContext(), "txtDes"));
        boundMailLayout = (LinearLayout) groupChild.findViewById(ResourceHelper.getId(getContext(), "linBindedMail"));
        boundMailText = (TextView) groupChild.findViewById(ResourceHelper.getId(getContext(), "txtBindedMail"));
        loginMailText = (TextView) groupChild.findViewById(ResourceHelper.getId(getContext(), "txtLoginMail"));
        getCodeButton = (Button) groupChild.findViewById(ResourceHelper.getId(getContext(), "btnGetVerifycode"));
        sentTipText = (TextView) groupChild.findViewById(ResourceHelper.getId(getContext(), "txtSentTip"));
        codeInput = (EditText) groupChild.findViewById(ResourceHelper.getId(getContext(), "edtVerifycode"));
        clearButton = (ImageView) groupChild.findViewById(ResourceHelper.getId(getContext(), "imgVerifycodeDel"));
        nextButton = (Button) groupChild.findViewById(ResourceHelper.getId(getContext(), "btnNext"));
        return groupChild;
    }

    @Override
    protected void onInitView(Activity activity, View initializedView) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
        loginMailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a successful code request mailAddress is still null; when the helper
                // returns empty, a fixed home page is opened instead.
                String url = InputTextUtil.getMailLoginUrl(mailAddress);
                if (TextUtils.isEmpty(url)) {
                    url = "http://www.baidu.com/";
                }
                WebActivity.show(BindMailCheckController.this.getContext(),
                        getContext().getString(ResourceHelper.getString(BindMailCheckController.this.getContext(), "bdp_account_bind_phone_check_mail_login")), url);
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty; the focus
                // listener below applies the same rule when focus moves.
                if (BindMailCheckController.this.codeInput.isFocused() && s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                updateNextButton();
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && BindMailCheckController.this.codeInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher, which hides this icon and disables Next.
                BindMailCheckController.this.codeInput.setText("");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindMailCheckController.this.inputCode = BindMailCheckController.this.codeInput.getText().toString();
                // Guards the empty case even though Next is disabled then, and moves focus back to
                // the field.
                if (TextUtils.isEmpty(BindMailCheckController.this.inputCode)) {
                    ToastUtil.show(BindMailCheckController.this.getContext(), ResourceHelper.getString(BindMailCheckController.this.getContext(), "bdp_error_empty_verifycode"));
                    BindMailCheckController.this.codeInput.requestFocus();
                } else if (PassportApi.checkSecurityCode(BindMailCheckController.this.getContext(), BindMailCheckController.this.inputCode, new ICallback<Void>() {
                    @Override
                    public void onCallback(int status, String errorMessage, Void data) {
                        BindMailCheckController.this.onVerifyResult(status, errorMessage);
                    }
                })) {
                    // The loader appears only when checkSecurityCode accepted the request; on a
                    // false return nothing is shown.
                    BindMailCheckController.this.loadStatusShow(ResourceHelper.getString(BindMailCheckController.this.getContext(), "bdp_dialog_loading_verify"));
                }
            }
        });
        // Sets the initial state: with an empty field, Next starts disabled.
        updateNextButton();
        super.onInitView(activity, initializedView);
    }

    private void requestVerifyCode() {
        if (PassportApi.fetchSecurityInfo(getContext(), new ICallback<SecurityInfo>() {
            @Override
            public void onCallback(int status, String errorMessage, SecurityInfo data) {
                if (status == 0) {
                    // The button stays disabled from the request until the countdown stops and
                    // re-enables it.
                    new CountdownHandler(BindMailCheckController.this).start();
                    BindMailCheckController.this.sentTipText.setVisibility(View.VISIBLE);
                    // Without data, the tip and countdown still run but the address view stays
                    // hidden.
                    if (data != null) {
                        BindMailCheckController.this.mailAddress = data.getInfo();
                        BindMailCheckController.this.boundMailText.setText(BindMailCheckController.this.maskEmail(BindMailCheckController.this.mailAddress));
                        BindMailCheckController.this.boundMailLayout.setVisibility(View.VISIBLE);
                        BindMailCheckController.this.hintText.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                // On failure the button is reset here, because no countdown was started.
                BindMailCheckController.this.getCodeButton.setEnabled(true);
                BindMailCheckController.this.getCodeButton.setText(ResourceHelper.getString(BindMailCheckController.this.getContext(), "bdp_account_bind_phone_check_mail_verifycode_get"));
                ToastUtil.show(BindMailCheckController.this.getContext(), errorMessage);
            }
        })) {
            // Disabling at once keeps repeated taps from starting parallel requests while the
            // answer is pending.
            getCodeButton.setEnabled(false);
            getCodeButton.setText(ResourceHelper.getString(getContext(), "bdp_account_bind_phone_check_mail_verifycode_getting"));
            return;
        }
        // A false return means no request was sent, so the button was never disabled.
        ToastUtil.show(getContext(),  ResourceHelper.getString(getContext(),"bdp_error_token_invalid"));
    }

    private String maskEmail(String email) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(email)) {
            String[] emails = email.split("@", 2);
            if (emails == null || emails.length != 2 || emails[0].length() <= 6) {
                sb.append(email);
            } else {
                sb.append(email.subSequence(0, 6));
                sb.append("...");
                sb.append("@");
                sb.append(emails[1]);
            }
        }
        return sb.toString();
    }

    private void updateNextButton() {
        // Next is enabled exactly when the field has text; called from the watcher and once during
        // setup.
        if (TextUtils.isEmpty(this.codeInput.getText().toString())) {
            this.nextButton.setEnabled(false);
        } else {
            this.nextButton.setEnabled(true);
        }
    }

    private void onVerifyResult(int status, String errorMessage) {
        // Hides the loader started on the Next click before either outcome is handled.
        loadStatusHide();
        if (status == 0) {
            // Reuses the incoming bundle when present, so its entries travel on to the phone step
            // along with the two added keys.
            Bundle bundle = getBundle();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("bundle_key_binding_type", 1);
            bundle.putString("bundle_key_email_code", this.inputCode);
            showNextFromController(new BindPhoneController(getViewControllerManager()), bundle);
            return;
        }
        ToastUtil.show(getContext(), errorMessage);
    }

    /**
     * Static, so it holds no implicit reference to the controller; the controller is handed to the
     * base class and comes back as the Object argument of each callback.
     */
    private static class CountdownHandler extends TimedWeakHandler {
        public CountdownHandler(BindMailCheckController context) {
            super(context);
        }

        @Override
        protected void onTick(Object context, int seconds) {
            updateCountdown((BindMailCheckController) context, seconds);
        }

        protected void updateCountdown(BindMailCheckController controller, int seconds) {
            // Stops at 60 seconds or when the activity is finishing; otherwise the button shows
            // the time left, e.g. seconds 15 shows 45.
            if (seconds >= 60 || controller.getActivity().isFinishing()) {
                stop();
                return;
            }
            controller.getCodeButton.setText(controller.getContext().getString(ResourceHelper.getString(controller.getContext(), "bdp_account_bind_phone_check_mail_verifycode_reget"), Integer.valueOf(60 - seconds)));
        }

        @Override
        protected void onStop(Object context) {
            // Stopping, whether at 60 seconds or by the finishing check, restores the request
            // button and hides the sent tip.
            resetGetCodeButton((BindMailCheckController) context);
        }

        protected void resetGetCodeButton(BindMailCheckController controller) {
            controller.getCodeButton.setText(ResourceHelper.getString(controller.getContext(), "bdp_account_bind_phone_check_mail_verifycode_get"));
            controller.getCodeButton.setEnabled(true);
            controller.sentTipText.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onStart(Object context) {
            // Start forwards to an empty hook, so nothing on screen changes when the countdown
            // begins.
            onCountdownDone((BindMailCheckController) context);
        }

        protected void onCountdownDone(BindMailCheckController controller) {
        }
    }
}
