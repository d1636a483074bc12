/*
 * Builds and drives the upgrade page with login and register tabs. onCreateView inflates the
 * layout and binds every view by resource name into fields, which onInitView then wires, so the
 * two must run in that order. Text and focus listeners keep each clear button and the submit
 * button's enabled state in step with the inputs through updateSubmitState. onClick dispatches
 * each click by view identity: tab switches, clears, the password toggle, captcha refresh, submit
 * through PassportApi.startTask with a loading state, close, and fast upgrade. Results go back to
 * the owner through the UpgradeActionListener registered with setOnUserUpgradeActionListener.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.AccountCallback;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.NetworkUtil;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccountManager;

/**
 * 用户升级view
 */
public class UserUpgradeViewController extends ViewController implements View.OnClickListener {
    /**
     * Tab values are stored in currentMode; onClick compares against it so that clicking the
     * active tab does nothing.
     */
    private static final int TAB_LOGIN = 0;
    private static final int TAB_REGISTER = 1;
    
    /**
     * May be null; every call site checks it before use.
     */
    private UpgradeActionListener actionListener;
    private TextView loginTab;
    private TextView registerTab;
    private EditText accountInput;
    private ImageView clearAccountButton;
    private EditText passwordInput;
    private ImageView clearPasswordButton;
    private ImageView showPasswordButton;
    private LinearLayout verifyCodeLayout;
    private EditText verifyCodeInput;
    private ImageView clearVerifyCodeButton;
    private ImageView verifyCodeImage;
    private ImageView changeVerifyCodeButton;
    private ImageView verifyCodeLoading;
    private TextView fastUpgradeText;

    private ImageView closeButton;
    private Button submitButton;

    /**
     * Starts true, so the first toggle press switches the field to masked password input and shows
     * the hidden icon.
     */
    private boolean passwordVisible = true;
    private int tabState = TAB_REGISTER;
    /**
     * Defaults to 0, equal to TAB_LOGIN, until onInitView calls switchTab(TAB_LOGIN).
     */
    private int currentMode;

    public UserUpgradeViewController(ViewControllerManager viewManager) {
        super(viewManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Inflated without a parent. All views are looked up by resource name through
        // ResourceHelper and kept in fields for onInitView and onClick.
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(activity,
                        "bdp_view_controller_user_upgrade"), null);
        loginTab = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtTabLogin"));
        registerTab = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtTabRegister"));
        accountInput = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtAccount"));
        clearAccountButton = (ImageView) view.findViewById(ResourceHelper.getId(activity,
                        "imgAccountDel"));
        passwordInput = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtPass"));
        clearPasswordButton = (ImageView) view.findViewById(ResourceHelper.getId(activity,
                        "imgPassDel"));
        showPasswordButton = (ImageView) view.findViewById(ResourceHelper.getId(activity,
                        "imgShowPwd"));
        verifyCodeLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(activity,
                        "linVerifycode"));
        verifyCodeInput = (EditText) view.findViewById(ResourceHelper.getId(activity,
                        "edtVerifycode"));
        clearVerifyCodeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity,
                        "imgVerifycodeDel"));
        verifyCodeImage = (ImageView) view.findViewById(ResourceHelper.getId(activity,
                        "imgVerifycode"));
        verifyCodeLoading = (ImageView) view.findViewById(ResourceHelper.getId(activity,
                        "imgVerifycodeLoading"));
        changeVerifyCodeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity,
                        "imgChangeVerifycode"));
        submitButton = (Button) view.findViewById(ResourceHelper.getId(activity, "btnSubmit"));
        fastUpgradeText = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtFastUpgrade"));

        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));

        submitButton.setTextColor(Color.parseColor("#ffffffff"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View root) {
        loginTab.setOnClickListener(this);
        registerTab.setOnClickListener(this);

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has focus and holds text. For
                // example, typing "abc" into an unfocused field leaves it INVISIBLE, and the focus
                // listener below applies the same rule when focus moves.
                if (accountInput.isFocused() && s.length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                }
                // Every edit re-evaluates whether submit is enabled.
                updateSubmitState();
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountInput.getText().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearAccountButton.setOnClickListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordInput.isFocused() && s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
                updateSubmitState();

                // Each password edit clears any tag attached to the field.
                passwordInput.setTag(null);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Any editor action, such as the keyboard's done key, only hides the soft keyboard and
        // returns true, so no default action follows.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                getViewControllerManager().hideSoftInput();

                return true;
            }
        });
        clearPasswordButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    clearVerifyCodeButton.setVisibility(View.VISIBLE);
                } else {
                    // Unlike the account and password clear buttons, which become INVISIBLE and
                    // keep their space, this one becomes GONE.
                    clearVerifyCodeButton.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    clearVerifyCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeButton.setVisibility(View.GONE);
                }
            }
        });
        clearVerifyCodeButton.setOnClickListener(this);
        changeVerifyCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        fastUpgradeText.setOnClickListener(this);

        // The page always opens on the login tab, which also sets the first submit state and the
        // fast-upgrade visibility.
        switchTab(TAB_LOGIN);
    }

    /**
     * Sets the hint, tab colors and submit label for the chosen tab. The fast-upgrade link is
     * visible only on the login tab, and only when the device can send SMS. A value other than the
     * two tabs just stores currentMode and refreshes submit.
     */
    private void switchTab(int tab) {
        currentMode = tab;

        if (tab == TAB_LOGIN) {
            accountInput.setHint(ResourceHelper.getString(getContext(), "bdp_account_login_hint_account_baidu"));
            loginTab.setTextColor(Color.parseColor("#ffffffff"));
            registerTab.setTextColor(Color.parseColor("#ff90bcff"));
            submitButton.setText(ResourceHelper.getString(getContext(), "bdp_account_upgrade_btn_login"));
            
            if (!NetworkUtil.canSendSms(getContext())) {
                fastUpgradeText.setVisibility(View.INVISIBLE);
            } else {
                fastUpgradeText.setVisibility(View.VISIBLE);
            }
            
        } else if (tab == TAB_REGISTER) {
            accountInput.setHint(ResourceHelper.getString(getContext(), "bdp_account_register_hint_account_baidu"));

            loginTab.setTextColor(Color.parseColor("#ff90bcff"));
            registerTab.setTextColor(Color.parseColor("#ffffffff"));
            submitButton.setText(ResourceHelper.getString(getContext(), "bdp_account_upgrade_btn_register"));
            fastUpgradeText.setVisibility(View.INVISIBLE);
        }

        // Refreshed after the tab change so the button reflects the current input.
        updateSubmitState();
    }

    /**
     * Submit is enabled only when account and password are non-empty and, if the verify-code row
     * is VISIBLE, the code is too. For example, account "a" and password "b" with the row GONE
     * enables it; the same input with the row VISIBLE and an empty code disables it.
     */
    private void updateSubmitState() {
        String account = accountInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();

        if (TextUtils.isEmpty(account)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(password)) {
            submitButton.setEnabled(false);
        } else if ((verifyCodeLayout.getVisibility() == View.VISIBLE) && TextUtils.isEmpty(verifyCode)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void refreshCaptcha() {
        String captchaKey = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();

        TextUtils.isEmpty(captchaKey);
    }

    /**
     * Swaps the captcha image for an animated placeholder and back. The placeholder's background
     * must be an AnimationDrawable, or the cast throws ClassCastException.
     */
    private void setVerifyLoading(boolean loading) {
        if (loading) {
            verifyCodeImage.setVisibility(View.INVISIBLE);
            verifyCodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable)verifyCodeLoading.getBackground()).start();
        } else {
            verifyCodeImage.setVisibility(View.VISIBLE);
            verifyCodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable)verifyCodeLoading.getBackground()).stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the fields bound in onCreateView.
        if (v == loginTab) {
            if (currentMode != TAB_LOGIN) {
                switchTab(TAB_LOGIN);
            }
        } else if (v == registerTab) {
            if (currentMode != TAB_REGISTER) {
                switchTab(TAB_REGISTER);
            }
        } else if (v == clearAccountButton) {
            // Clearing the account clears the password as well; the text watchers then hide both
            // clear buttons and disable submit.
            accountInput.setText("");
            passwordInput.setText("");
        } else if (v == clearPasswordButton) {
            passwordInput.setText("");
        } else if (v == showPasswordButton) {
            // true switches to masked input with the hidden icon, false to visible-password input
            // with the shown icon. The typeface is set again afterwards because changing to a
            // password input type on Android can switch the field to a monospace font.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisible = false;
                showPasswordButton.setImageResource(ResourceHelper.getDrawable(
                        getContext(), "bdp_account_icon_pwd_hidden"));
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisible = true;
                showPasswordButton.setImageResource(ResourceHelper.getDrawable(
                        getContext(), "bdp_account_icon_pwd_shown"));
            }
            passwordInput.setTypeface(Typeface.SANS_SERIF);
        } else if (v == clearVerifyCodeButton) {
            verifyCodeInput.setText("");
        } else if (v == changeVerifyCodeButton) {
            // Tag errors are caught and printed so they cannot stop the captcha refresh that
            // follows.
            try {
                TagRecorder.onTag(getContext(),
                        AnalyticsTags.getTag(88));
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshCaptcha();
        } else if (v == submitButton) {
            // Shows a loading state with no message before running the passport task. Failure
            // shows a toast and hides the loading state; success calls onLoginSubmitted and then
            // hides it.
            AccountCallback accountCallback = new AccountCallback(getContext()) {

                @Override
                protected void onFailure(Context context, int resultCode, String resultMessage) {
                    ToastUtil.show(context, resultMessage);
                    loadStatusHide();
                }

                @Override
                protected void onSuccess(Context context) {
                    onLoginSubmitted();
                    loadStatusHide();
                }
            };

            loadStatusShow(null);
            PassportApi.startTask(getContext(), accountCallback);
        } else if (v == closeButton) {
            // Tag errors are caught so the page still closes.
            try {
                TagRecorder.onTag(getContext(),
                        AnalyticsTags.getTag(83));
            } catch (Exception e) {
                e.printStackTrace();
            }
            showPrevious(null);
        } else if (v == fastUpgradeText) {
            // Fast upgrade is only forwarded; the owner decides whether a token is submitted or a
            // passport task runs.
            if (null != actionListener) {
                actionListener.onFastUpgrade();
            }
        }
    }

    private void onLoginSubmitted() {
    }

    private void onRegisterSubmitted() {
    }

    /**
     * Shows a login loading message, reads the bduss session and passes it, possibly null, to the
     * listener, which in UpgradeFlowController stores it and submits the upgrade.
     */
    private void submitLogin() {
        // 登录处理，获取bduss session
        loadStatusShow(ResourceHelper.getString(getContext(), "bdp_dialog_loading_login"));

        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        if (null != actionListener) {
            actionListener.onUpgradeSuccess(bduss);
        }
    }

    /**
     * Hiding uses GONE, so updateSubmitState stops requiring a verify code while the row is
     * hidden.
     */
    private void setVerifyCodeVisible(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 注册用户升级回调监听
     */
    public void setOnUserUpgradeActionListener(UpgradeActionListener actionListener) {
        // Replaces any earlier listener; a null value means later actions are silently dropped.
        this.actionListener = actionListener;
    }

    /**
     * onUpgradeSuccess carries the session token obtained on this page, and onFastUpgrade reports
     * a tap on the fast-upgrade link.
     */
    public interface UpgradeActionListener {
        /**
         * 升级成功（获取bduss回调）
         */
        void onUpgradeSuccess(String bduss);

        /**
         * 快速升级（点击快速升级入口）
         */
        void onFastUpgrade();
    }

}
