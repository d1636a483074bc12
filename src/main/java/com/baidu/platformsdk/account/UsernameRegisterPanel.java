/*
 * Builds a username registration form as a plain View that a ViewController hosts; it is not a
 * controller itself. Text watchers and focus listeners keep each clear icon in step with its field
 * and recheck the register button, and a toggle icon switches the password between masked and
 * plain text. A register tap checks username and password, then runs PassportApi.startTask; only
 * when that task succeeds does submitRegister send registerByUsername with the normalized
 * username, password and verify code. Result 0 finishes with a login result, 95 opens a
 * forbidden-account dialog, and other codes show the message. The agreement link fetches its URL
 * when none is cached and keeps it in agreementUrl.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.facade.AccountCallback;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.InputTextUtil;
import com.baidu.platformsdk.utils.ToastUtil;

public class UsernameRegisterPanel implements View.OnTouchListener {

    /**
     * Fallback used when getRegisterUrl reports a non-zero code or an empty URL.
     */
    private static final String AGREEMENT_URL = "http://passport.example/agreement";
    /** 返回按钮 */
    private TextView backText;
    /** 关闭按钮 */
    private ImageView closeIcon;
    /** 用户名编辑框 */
    private EditText accountEdit;
    /** 清除用户名图标 */
    private ImageView accountClearIcon;
    /** 密码编辑框 */
    private EditText passwordEdit;
    /** 清除密码图标 */
    private ImageView passwordClearIcon;
    /** 显示/隐藏密码图标 */
    private ImageView passwordToggleIcon;
    /** 验证码布局 */
    private LinearLayout verifyLayout;
    /** 验证码编辑框 */
    private EditText verifyCodeEdit;
    /** 清除验证码图标 */
    private ImageView verifyClearIcon;
    /** 验证码 */
    private ImageView verifyCodeImage;
    /** 验证码 遮盖层 */
    private ImageView verifyLoadingImage;
    /** 刷新验证码图标 */
    private ImageView verifyChangeIcon;
    /** 注册按钮 */
    private Button registerButton;
    /** 用户协议 */
    private TextView agreementText;

    /**
     * Built by initViews; getRootView rebuilds it if it is null.
     */
    private View rootView;
    /**
     * Empty until the first agreement tap; afterwards it always holds either the fetched URL or
     * the fallback, so later taps open it without another request.
     */
    private String agreementUrl;
    /** 密码是否明文显示 */
    private boolean passwordVisible = true;
    private boolean agreementChecked = true;

    /**
     * Supplies the context, activity, loading status, soft-input control and finish result for
     * every action here.
     */
    private ViewController controller;
    private boolean registerFlag;

    /**
     * Views are built and wired straight away, so getRootView returns a ready view right after
     * construction.
     */
    public UsernameRegisterPanel(ViewController controller, boolean registerFlag) {
        this.controller = controller;
        this.registerFlag = registerFlag;
        initViews();
    }

    private void initViews() {
        Context context = controller.getContext();
        // Layout and ids are resolved by name through ResourceHelper; the view is inflated without
        // a parent.
        rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "bdp_view_controller_account_register_bridetra_username_new"), null);
        backText = ((TextView) rootView.findViewById(ResourceHelper.getId(context, "txtBack")));
        closeIcon = ((ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgClose")));
        accountEdit = ((EditText) rootView.findViewById(ResourceHelper.getId(context, "edtAccount")));
        accountClearIcon = ((ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgAccountDel")));
        passwordEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPass"));
        passwordClearIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPassDel"));
        passwordToggleIcon =  (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPasswordShow"));
        verifyLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linVerifycode"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        verifyClearIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        verifyCodeImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycode"));
        verifyLoadingImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeLoading"));
        verifyChangeIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnRegister"));
        agreementText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtAgreement"));
        bindListeners();
    }

    /**
     * Must run after initViews has assigned every field, as each listener below dereferences them.
     */
    private void bindListeners(){
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the analytics tag before the activity is finished through the
                // controller.
                TagRecorder.onTag(controller.getActivity(), AnalyticsTags.getTag(82));
                controller.finishActivityFromController();
            }
        });
        // onTouch returns false, so the field's normal touch handling still runs.
        accountEdit.setOnTouchListener(this);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear icon shows only while the field has focus and text; GONE removes its
                // space.
                if (accountEdit.isFocused() && s.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.GONE);

                }
                // Rechecks the button on every edit; see updateRegisterButton for the rules.
                updateRegisterButton();
            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus && accountEdit.getText().length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.GONE);
                }
            }
        });
        accountClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
            }
        });
        passwordEdit.setOnTouchListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordEdit.isFocused() && s.length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.GONE);
                }
                updateRegisterButton();
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && passwordEdit.getText().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.GONE);
                }
            }
        });
        // Any editor action hides the keyboard, and returning true consumes the action so no
        // default handling follows.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                controller.getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        passwordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText("");

            }
        });
        passwordToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagRecorder.onTag(controller.getActivity(), AnalyticsTags.getTag(101)); // 点击显示密码
                // passwordVisible starts true, so the first tap switches to masked text and the
                // hidden icon; the next tap switches back.
                if (passwordVisible) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                    passwordToggleIcon.setImageResource(ResourceHelper.getDrawable(controller.getContext(), "bdp_account_icon_pwd_hidden"));
                } else {

                    // The visible variation is set together with TYPE_CLASS_TEXT.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                    passwordToggleIcon.setImageResource(ResourceHelper.getDrawable(controller.getContext(), "bdp_account_icon_pwd_shown"));
                }
                // Changing the input type can change the field's typeface, so it is reset here so
                // that both states use the same font.
                passwordEdit.setTypeface(Typeface.SANS_SERIF);
            }
        });

        verifyCodeEdit.setOnTouchListener(this);
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyClearIcon.setVisibility(View.GONE);

                }
                updateRegisterButton();
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyClearIcon.setVisibility(View.GONE);
                }
            }
        });
        verifyClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCodeEdit.setText("");
            }
        });

        verifyChangeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // onTouch returns false, so touches still reach the click listener below.
        registerButton.setOnTouchListener(this);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raw text is checked here; normalization is applied only in submitRegister.
                String userName = accountEdit.getEditableText().toString();
                String password = passwordEdit.getEditableText().toString();
                // Only emptiness is checked; the six-character password minimum lives in
                // updateRegisterButton.
                if (TextUtils.isEmpty(userName)) {
                    // 提示非空
                    ToastUtil.show(controller.getContext(), ResourceHelper.getString(controller.getContext(), "bdp_error_empty_username"));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    // 提示非空
                    ToastUtil.show(controller.getContext(), ResourceHelper.getString(controller.getContext(), "bdp_error_empty_password"));
                    return;
                }
                // The click is tracked only after both fields pass the empty checks.
                ActionTracker.getInstance(controller.getActivity()).track("register_bridetra_click");

                // On success, this loading status is hidden before submitRegister shows its own,
                // so the register request runs with a visible indicator.
                AccountCallback accountCallback = new AccountCallback(controller.getContext()) {
                    // On success this status is hidden before submitRegister shows its own, so the
                    // register request runs with a visible indicator.
                    @Override
                    protected void onSuccess(Context context) {
                        controller.loadStatusHide();
                        submitRegister();
                    }

                    @Override
                    protected void onFailure(Context context, int code, String msg) {
                        ToastUtil.show(context, msg);
                        controller.loadStatusHide();
                    }
                };
                // Shown before startTask; both onSuccess and onFailure hide it.
                controller.loadStatusShow(null);
                PassportApi.startTask(controller.getContext(), accountCallback);
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagRecorder.onTag(controller.getContext(), AnalyticsTags.getTag(68)); // 点击用户协议
                // A cached URL opens at once; otherwise the URL is fetched and the page opens from
                // the callback.
                if(!TextUtils.isEmpty(agreementUrl)){
                    WebActivity.show(controller.getContext(), null, agreementUrl);
                } else {
                    PassportApi.getRegisterUrl(controller.getContext(), new ICallback<String>() {
                        @Override
                        public void onCallback(int code, String msg, String url) {
                            // A URL is accepted only with code 0 and non-empty text; anything else
                            // falls back to AGREEMENT_URL.
                            if(code == 0 && !TextUtils.isEmpty(url)){
                                agreementUrl = url;
                            } else {
                                agreementUrl = AGREEMENT_URL;
                            }
                            WebActivity.show(controller.getContext(), null, agreementUrl);
                        }
                    });
                }

            }
        });
        updateRegisterButton();
    }

    /**
     * Reads all three fields at send time; the verify code is read and sent even when its row is
     * hidden.
     */
    private void submitRegister() {
        String userName = accountEdit.getEditableText().toString();
        // The username is normalized before sending, so the server may get text that differs from
        // what the field shows.
        userName = InputTextUtil.normalize(userName);

        String password = passwordEdit.getEditableText().toString();
        String verifyCode = verifyCodeEdit.getEditableText().toString();
        // Hidden as the first step of the callback, whatever the result.
        controller.loadStatusShow(ResourceHelper.getString(controller.getContext(), "bdp_dialog_loading_login"));
        PassportApi.registerByUsername(controller.getContext(), userName, password, verifyCode, new ICallback<Object>() {
            @Override
            public void onCallback(int i, String msg, Object o) {
                controller.loadStatusHide();
                // On 0, two tracking events are recorded and the controller receives result 0 with
                // the login string.
                if (i == 0) {
                    ActionTracker.getInstance(controller.getActivity()).track("register_bridetra_success");
                    ActionTracker.getInstance(controller.getActivity()).track("register_success");
                    controller.setFinishActivityCallbackResult(0, controller.getContext().getString(ResourceHelper.getString(controller.getContext(),
                            "bdp_passport_login")), null);

                } else if(i == 95){
                    // Code 95 shows the forbidden-account dialog with the server's message; its
                    // confirm listener does nothing.
                    AccountForbiddenProcessor.showForbiddenDialog(controller.getActivity(), msg, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    });
                } else {
                    ToastUtil.show(controller.getContext(), msg);
                }
            }
        });
    }


    /**
     * Only ever enables the button; a failed check returns early and leaves the current enabled
     * state as it is. Example: "abc" with password "12345" stops at the length check, while
     * "123456" with the verify row hidden enables it.
     */
    private void updateRegisterButton(){
        String userName = accountEdit.getEditableText().toString();
        String password = passwordEdit.getEditableText().toString();
        String verifyCode = verifyCodeEdit.getEditableText().toString();

        if(TextUtils.isEmpty(userName)){
            //用户名为空
            return;
        }

        if(TextUtils.isEmpty(password) || password.length() < 6){
            //密码为空
            return;
        }

        // The verify code is required only while its row is VISIBLE.
        if(verifyLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)){
            //验证码为空
            return;
        }

        registerButton.setEnabled(true);
    }

    /**
     * Toggling the row changes whether updateRegisterButton requires a verify code.
     */
    private void setVerifyVisible(boolean visible){
        if(visible){
            verifyLayout.setVisibility(View.VISIBLE);
        } else {
            verifyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the code image for the loading view; the loading view's background must be an
     * AnimationDrawable or the cast fails.
     */
    private void setVerifyLoading(boolean isLoading) {
        if (isLoading) {
            verifyCodeImage.setVisibility(View.INVISIBLE);
            verifyLoadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) verifyLoadingImage.getBackground()).start();
        } else {
            verifyCodeImage.setVisibility(View.VISIBLE);
            verifyLoadingImage.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) verifyLoadingImage.getBackground()).stop();
        }
    }

    /**
     * The constructor already builds the view, so this normally returns the existing rootView.
     */
    public View getRootView(){
        if(rootView == null){
            initViews();
        }
        return rootView;
    }

    /**
     * Returning false leaves every registered view's own touch and click handling in effect.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

}
