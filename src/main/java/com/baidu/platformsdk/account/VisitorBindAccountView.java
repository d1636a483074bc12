/*
 * Builds the screen where a visitor upgrades a guest session to a full passport account by signing
 * in with a username. The layout is inflated once, and each input gets watchers that show its
 * clear button, recolour its underline and keep the login button enabled. A login tap logs
 * analytics, shows a loading state and starts a passport task. If that task succeeds, a username
 * login runs through PassportManager and reports back through onCallback2. On success, the current
 * SapiAccount session is exchanged for a platform login, and the outcome is passed to the
 * AccountResultCallback.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.facade.AccountCallback;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.account.history.AccountHistoryAdapter;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.account.util.PassportManager;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import java.util.Hashtable;

/**
 * Acts as the touch listener for the three inputs and the login button. It also receives the login
 * result from PassportManager, because it passes itself as that manager's callback.
 */
public class VisitorBindAccountView implements View.OnTouchListener, com.baidu.platformsdk.account.AccountCallback {

    /**
     * The inflated layout. It stays null until initViews runs, and getView rebuilds it when it is
     * null.
     */
    private View rootView;

    private Context context;
    /**
     * A hidden focus holder. The history arrow moves focus here, and when focus leaves it the
     * history list collapses.
     */
    private EditText focusInput;
    private EditText accountInput;
    private ImageView accountDeleteButton;
    private ImageView accountArrow;
    private EditText passwordInput;

    private ImageView passwordDeleteButton;
    private TextView findPasswordText;
    private LinearLayout verifyCodeLayout;
    private EditText verifyCodeInput;

    private ImageView verifyCodeDeleteButton;
    private ImageView verifyCodeImage;
    private ImageView verifyCodeLoadingImage;
    private ImageView changeVerifyCodeButton;
    private LinearLayout loginButton;
    private LinearLayout historyLayout;

    private View accountLine;
    private View passwordLine;
    private View verifyCodeLine;
    private AccountHistoryAdapter loginHelper;

    private PassportInfo bdAccountHelper;
    private ViewController controller;
    private AccountResultCallback listener;

    private boolean bindOnly;
    private int mode;

    /**
     * Builds the view tree immediately, so the controller must already be able to supply a
     * Context.
     */
    public VisitorBindAccountView(ViewController controller, boolean bindOnly,
            AccountResultCallback listener) {
        this.controller = controller;
        this.bindOnly = bindOnly;
        this.listener = listener;
        this.mode = 1;

        initViews();
    }

    /**
     * The parent is null, so the root's layout_* attributes are not applied until the view is
     * attached by the caller.
     */
    protected void initViews() {
        context = controller.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(ResourceHelper.getLayout(context,
                "bdp_view_controller_account_visitor_bind_bd_account"), null);

        // 焦点（失去焦点时收起账户历史）。
        focusInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtFocus"));

        // 用户名输入框。
        accountInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtAccount"));
        accountDeleteButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context,
                "imgAccountDel"));
        accountArrow = (ImageView) rootView
                .findViewById(ResourceHelper.getId(context, "imgArrow"));

        // 密码输入框。
        passwordInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPass"));
        passwordDeleteButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context,
                "imgPassDel"));
        findPasswordText = (TextView) rootView.findViewById(ResourceHelper.getId(context,
                "txtFindPass"));

        // 验证码输入框。
        verifyCodeLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context,
                "linVerifycode"));
        verifyCodeInput = (EditText) rootView.findViewById(ResourceHelper.getId(context,
                "edtVerifycode"));
        verifyCodeDeleteButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context,
                "imgVerifycodeDel"));
        verifyCodeImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context,
                "imgVerifycode"));
        verifyCodeLoadingImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context,
                "imgVerifycodeLoading"));
        changeVerifyCodeButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context,
                "imgChangeVerifycode"));

        // 登录按钮。
        loginButton = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "btnLogin"));
        // 账户历史。
        historyLayout = (LinearLayout) rootView
                .findViewById(ResourceHelper.getId(context, "linHistory"));

        // 分割线。
        accountLine = rootView.findViewById(ResourceHelper.getId(context, "line_account"));
        passwordLine = rootView.findViewById(ResourceHelper.getId(context, "line_pass"));
        verifyCodeLine = rootView.findViewById(ResourceHelper.getId(context, "line_Verifycode"));

        // 监听器。
        bindListeners();
    }

    /**
     * Must run after every field has been looked up, since each listener dereferences those
     * fields. It ends by setting the login button's initial state.
     */
    private void bindListeners() {
        // 用户名编辑框。
        accountInput.setOnTouchListener(this);

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button needs both focus and text, so typing into an unfocused field
                // (for example via setText) leaves it hidden.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteButton.setVisibility(View.INVISIBLE);
                }

                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // The text watcher only fires on edits, so focus changes re-evaluate the clear button
        // here. Focus also switches the underline between the active and idle colours.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(context,
                            "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(context,
                            "bdp_color_c1c1c1"));
                }

                if (hasFocus && accountInput.getText().length() > 0) {
                    accountDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account also empties the password, so the next account name starts
                // with a blank password.
                accountInput.setText("");
                passwordInput.setText("");
            }
        });

        focusInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires when focus moves to any other field. For example, after the arrow opens
                // the list and the user taps the password box, the list hides and the arrow resets
                // to the unfold icon.
                if (!hasFocus) {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(context,
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the history list. Opening it also moves focus to focusInput, so the next
                // focus change anywhere closes the list again.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(context,
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(context,
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    // Without this request, focusInput would never lose focus afterwards, and the
                    // list would stay open.
                    focusInput.requestFocus();
                }
            }
        });

        // 密码编辑框。
        passwordInput.setOnTouchListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteButton.setVisibility(View.INVISIBLE);
                }

                updateLoginButton();
                // Any edit to the password clears whatever tag was attached to the field.
                passwordInput.setTag(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(context, "bdp_color_296cfe"));
                } else {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(context,
                            "bdp_color_c1c1c1"));
                }

                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Any editor action, including Done or Enter, only hides the soft keyboard. Returning true
        // consumes the action, so the default IME behaviour does not run.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                controller.getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        findPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only action here is recording analytics tag 9 against the activity.
                TagRecorder.onTag(controller.getActivity(), AnalyticsTags.getTag(9));
            }
        });

        // 验证码编辑框。
        verifyCodeInput.setOnTouchListener(this);

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    verifyCodeDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDeleteButton.setVisibility(View.INVISIBLE);
                }

                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyCodeLine.setBackgroundResource(ResourceHelper.getColor(context,
                            "bdp_color_296cfe"));
                } else {
                    verifyCodeLine.setBackgroundResource(ResourceHelper.getColor(context,
                            "bdp_color_c1c1c1"));
                }

                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeInput.setText("");
            }
        });

        changeVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records analytics tag 92 before refreshing the code image.
                TagRecorder.onTag(controller.getActivity(), AnalyticsTags.getTag(92));
                refreshVerifyCode();
            }
        });

        // 登录按钮。
        loginButton.setOnTouchListener(this);
        // The first step of the upgrade flow. It logs the click to both analytics sinks, then runs
        // a passport task behind a loading indicator.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Hashtable<String, String> map = new Hashtable<String, String>();
                map.put("actionname", "guest_up_baidu_click");
                AnalyticsLogger.log("sdkvdetail", map);

                ActionTracker.getInstance(controller.getActivity()).track(
                        "guest_up_baidu_click");

                // On failure, the error text is shown and the flow stops. On success, the username
                // login starts before the loading indicator is hidden.
                AccountCallback callback = new AccountCallback(context) {
                    @Override
                    protected void onFailure(Context context, int errorCode, String errorMsg) {
                        ToastUtil.show(context, errorMsg);
                        controller.loadStatusHide();
                    }

                    @Override
                    protected void onSuccess(Context context) {
                        startBdAccountLogin();
                        controller.loadStatusHide();
                    }
                };

                // Shown with a null message and hidden by both branches of the callback above.
                controller.loadStatusShow(null);
                PassportApi.startTask(context, callback);
            }
        });

        updateLoginButton();
    }

    /**
     * 平台登录。
     */
    private void startBdAccountLogin() {

        // The same click event was already tracked by the button handler, so a successful task
        // records it a second time here.
        ActionTracker.getInstance(controller.getActivity()).track("guest_up_baidu_click");

        // Passes this view as the callback, so the login result arrives in onCallback2.
        new PassportManager(controller.getActivity(), this)
                .loginWithType("extra_login_with_username");
    }

    /**
     * Runs only after a successful passport login. It shows a login message while the session's
     * bduss and username are sent to PassportApi.
     */
    private void upgradeSessionAccount() {
        controller.loadStatusShow(ResourceHelper.getString(controller.getContext(),
                "bdp_dialog_loading_login"));

        // The session is dereferenced without a check, so a SapiAccount session must exist when
        // this runs.
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        String bduss = account.bduss;
        String uid = account.username;
        // 升级 session 帐号到正式帐号。
        PassportApi.loginByAccessTokenBduss(controller.getContext(), uid, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int errorCode, String message, Object result) {
                // The indicator is hidden first, whatever the result.
                controller.loadStatusHide();

                // Code 0 logs the success event to both analytics sinks and then forwards the
                // result to the listener, if one was supplied.
                if (errorCode == 0) {
                    Hashtable<String, String> map = new Hashtable<String, String>();
                    map.put("actionname", "guest_up_baidu_success");
                    AnalyticsLogger.log("sdkvdetail", map);

                    ActionTracker.getInstance(controller.getActivity()).track(
                            "guest_up_baidu_success");

                    if (listener != null) {
                        listener.onResult(errorCode, message, result);
                    }

                } else if (errorCode == 95) {
                    // Code 95 shows the forbidden-account dialog with the server message. In this
                    // branch the listener is not told.
                    AccountForbiddenProcessor.showForbiddenDialog(controller.getActivity(),
                            message, new OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }
                            });

                } else {
                    // Every other code is forwarded to the listener unchanged.
                    if (listener != null) {
                        listener.onResult(errorCode, message, result);
                    }
                }
            }
        });
    }

    /**
     * Enables the button unconditionally, whatever the field contents, so every watcher that calls
     * this leaves it clickable.
     */
    private void updateLoginButton() {
        loginButton.setEnabled(true);
    }

    /**
     * Hidden uses GONE rather than INVISIBLE, so the verify-code row takes no space when not
     * needed.
     */
    private void setVerifyCodeVisible(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }

        updateLoginButton();
    }

    /**
     * The loading image's background must be an AnimationDrawable, because it is cast here. While
     * loading, the code image is hidden and the animation runs; otherwise the reverse.
     */
    private void setVerifyCodeLoading(boolean loading) {
        if (loading) {
            verifyCodeImage.setVisibility(View.INVISIBLE);
            verifyCodeLoadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) verifyCodeLoadingImage.getBackground()).start();
        } else {
            verifyCodeImage.setVisibility(View.VISIBLE);
            verifyCodeLoadingImage.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) verifyCodeLoadingImage.getBackground()).stop();
        }
    }

    /**
     * Uses the manager's activity, not this view's context, to resolve the message string. It sets
     * result code 0 with the login text and null data for when the activity finishes.
     */
    private void finishWithLogin() {
        Context context = controller.getViewControllerManager().getActivity();

        controller.getViewControllerManager().setFinishActivityCallbackResult(0,
                context.getString(ResourceHelper.getString(context, "bdp_passport_login")), null);
    }

    /**
     * A null rootView triggers initViews again, which re-inflates the layout and binds every
     * listener afresh.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }

        return rootView;
    }

    private void refreshVerifyCode() {
    }

    /**
     * Returning false leaves the event unconsumed, so focus, text entry and clicks on the
     * registered views proceed as normal.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Declares cancel, message and error notifications as string pairs for a bind flow.
     */
    public interface BindCallback {
        void onCancel();

        void onMessage(String message, String status);

        void onError(String error, String errorMsg);
    }

    /**
     * Receives PassportManager's result. Code 0 continues to the session upgrade; any other code
     * logs the failure and shows a toast.
     */
    @Override
    public void onCallback2(int code, String msg, Object result) {
        if (code == 0) {
            // 用户使用百度帐号成功登录游戏。

            // 升级 session 帐号到正式帐号。
            upgradeSessionAccount();

        } else {
            Logger.info("BaiduPlatformSDK", "pass login fail");

            String error = msg;

            // A null message is replaced by the localized generic login-failure string, so the
            // toast always has text.
            if (msg == null) {
                error = controller.getActivity().getString(
                        ResourceHelper.getString(controller.getActivity(), "bdp_error_fail_login"));
            }

            ToastUtil.show(controller.getContext(), error);

        }
    }
}
