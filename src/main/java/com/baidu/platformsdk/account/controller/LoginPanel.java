/*
 * Builds an Android account login screen and keeps its widgets in step with focus, typing and
 * saved accounts. The constructor runs initViews, which inflates the layout and looks up each
 * view, and then bindListeners, which attaches every handler. Saved passports come back
 * asynchronously from PassportApi and can prefill the account and password fields and fill a
 * history dropdown. Clicks on the alternate-login icons and buttons go to an OtherLoginListener
 * that the caller sets, and onCallback2 turns a login result into tracking events or an error
 * toast. The shared fields are the widget references plus the registerMode, otherLoginExpanded and
 * selectedAccount flags and values.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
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
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.AccountCallback;
import com.baidu.platformsdk.account.history.AccountHistoryAdapter;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.facade.PassportCallback;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.protocol.crypto.ByteCodec2;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.DeviceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.NetworkUtil;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.List;

/**
 * 登录面板
 */
public class LoginPanel implements android.view.View.OnTouchListener, AccountCallback {

    /**
     * Supplies the Context and Activity, the loading overlay, soft-input hiding and the
     * finish-callback result used throughout the panel.
     */
    private ViewController viewController;

    // 是否显示百度渠道的按钮 显示/隐藏
    private boolean baiduChannelVisible;

    // 登录方式
    private int loginMode;

    /**
     * Root of the inflated layout; getView calls initViews again only when this is still null.
     */
    private View rootView;

    /**
     * 获取焦点的
     */
    private EditText focusEdit;

    /**
     * 帐号输入框
     */
    private EditText accountEdit;

    /**
     * 清除帐号按钮
     */
    private ImageView accountClearIcon;

    /**
     * 帐号下拉按钮
     */
    private ImageView accountArrow;

    /**
     * 密码输入框
     */
    private EditText passEdit;

    /**
     * 清除密码按钮
     */
    private ImageView passClearIcon;

    /**
     * 找回密码链接
     */
    private TextView findPassText;

    /**
     * 验证码布局
     */
    private LinearLayout verifycodeLayout;

    /**
     * 验证码输入框
     */
    private EditText verifycodeEdit;

    /**
     * 清除验证码按钮
     */
    private ImageView verifycodeClearIcon;

    /**
     * 验证码
     */
    private ImageView verifycodeIcon;

    /**
     * 验证码数据加载
     */
    private ImageView verifycodeLoading;

    /**
     * 刷新验证码按钮
     */
    private ImageView changeVerifycodeIcon;

    /**
     * 登录按钮
     */
    private LinearLayout loginButton;

    /**
     * 去注册按钮
     */
    private LinearLayout oneKeyRegisterButton;

    /**
     * Given the register text by setupRegisterLink; a click on it records analytics tag 8 and runs
     * parseStoredUserId.
     */
    private TextView createAccountText;
    /**
     * Shown while the alternate-login row is collapsed; a click on it expands the row, and
     * setOtherLoginExpanded hides it again.
     */
    private TextView changeLoginTypeText;

    /**
     * Shows the left-arrow drawable while the alternate-login row is expanded and the right-arrow
     * drawable while it is collapsed.
     */
    private ImageView otherLoginArrow;

    /**
     * Clicks here flip otherLoginExpanded, so this is the only control that can collapse the row
     * again.
     */
    private LinearLayout otherLoginArrowLayout;

    /**
     * 百度渠道登录的按钮
     */
    private LinearLayout baiduChannelLayout;

    /**
     * 其他渠道的登录按钮
     */
    private LinearLayout otherLoginLayout;

    /**
     * 91渠道登录的按钮
     */
    private LinearLayout loginButton91;
    /**
     * 多酷渠道登录的按钮
     */
    private LinearLayout loginButtonDk;

    /**
     * 历史帐号列表布局
     */
    private LinearLayout historyLayout;

    /**
     * 帐号编辑框底部线
     */
    private View accountLine;
    /**
     * Underlines get the focused color resource while their field has focus and the unfocused one
     * otherwise.
     */
    private View passLine;
    private View verifycodeLine;

    /**
     * Set to true by setupRegisterLink during construction; it decides which no-network toast the
     * one-key register button shows.
     */
    private boolean registerMode = false;
    /**
     * 记住帐号
     */
    private boolean rememberAccount = true;

    /**
     * 最新被选中的帐号数据
     */
    private PassportInfo selectedAccount;

    /**
     * 帐号下拉
     */
    private AccountHistoryAdapter accountListAdapter;

    /**
     * May be null; every alternate-login click handler checks it before forwarding, so a click
     * before the setter runs does nothing.
     */
    private OtherLoginListener otherLoginListener;

    /**
     * The four login icons below are shown or hidden only by setOtherLoginExpanded.
     */
    private ImageView baiduLoginIcon;

    private ImageView dkLoginIcon;

    private ImageView loginIcon91;

    private ImageView phoneLoginIcon;

    /**
     * Current expanded state of the alternate-login row; the arrow layout's click flips it.
     */
    private boolean otherLoginExpanded = false;

    /**
     * @param baiduChannelVisible true if baidu channel visible
     */
    public LoginPanel(ViewController viewController, boolean baiduChannelVisible) {
        this.viewController = viewController;
        this.baiduChannelVisible = baiduChannelVisible;
        this.loginMode = 1;

        // Must run after the fields above are assigned, because bindListeners reads viewController
        // and baiduChannelVisible.
        initViews();

    }

    /**
     * Inflates the layout and resolves each child view by resource name, then attaches listeners.
     */
    private void initViews() {
        Context context = viewController.getContext();

        // 加载布局
        rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "bdp_controller_account_login_baidu"),
                null);

        // 初始化控件
        focusEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtFocus"));
        // IDs are looked up by name at runtime; if a name is missing from the layout, findViewById
        // returns null and the matching listener setup in bindListeners throws
        // NullPointerException.
        accountEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtAccount"));
        accountClearIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgAccountDel"));
        accountArrow = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgArrow"));
        passEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPass"));
        passClearIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPassDel"));
        findPassText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtFindPass"));
        verifycodeLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linVerifycode"));
        verifycodeEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        verifycodeClearIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        verifycodeIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycode"));
        verifycodeLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeLoading"));
        changeVerifycodeIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeVerifycode"));
        loginButton = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "btnLogin"));
        oneKeyRegisterButton = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "btnOneKeyRegister"));
        createAccountText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtCreateAccount"));
        changeLoginTypeText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "tv_change_login_type"));
        otherLoginArrow = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "img_arrow"));
        otherLoginArrowLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "ll_img_arrow"));
        baiduChannelLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linBaiduChannel"));
        otherLoginLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linOtherLogin"));
        loginButton91 = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "btnOtherLogin91"));
        loginButtonDk = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "btnOtherLoginDk"));
        historyLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linHistory"));
        accountLine = (View) rootView.findViewById(ResourceHelper.getId(context, "line_account"));
        passLine = (View) rootView.findViewById(ResourceHelper.getId(context, "line_pass"));
        verifycodeLine = (View) rootView.findViewById(ResourceHelper.getId(context, "line_Verifycode"));
        baiduLoginIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "img_bd_Login"));
        dkLoginIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "img_dk_Login"));
        loginIcon91 = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "img_91_Login"));
        phoneLoginIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "img_phone_Login"));

        // Runs last because every handler it attaches refers to views found above.
        bindListeners();

    }

    private void bindListeners() {

        // 帐号框焦点
        accountEdit.setOnTouchListener(this);
        // afterTextChanged shows the clear icon only when the field is focused and non-empty, then
        // re-checks whether the login button may be enabled.
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (accountEdit.isFocused() && editable.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
                updateLoginButtonState();
            }
        });

        // Applies the same clear-icon rule on focus change, so the icon disappears as soon as the
        // field loses focus, and the underline takes the focused or unfocused color.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // 帐号输入框底部线的颜色
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_c1c1c1"));
                }
                // 是否显示清除帐号按钮
                if (hasFocus && accountEdit.getText().length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Clearing the account also clears the password, so no password stays paired with an
        // emptied account field.
        accountClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                accountEdit.setText("");
                passEdit.setText("");
            }
        });

        // 帐号框下拉按钮显示隐藏逻辑
        focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        // Toggles the history list based on its current visibility and swaps the arrow drawable to
        // match.
        accountArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    // Moving focus here is what lets the focusEdit listener above fold the list
                    // once the user focuses another view.
                    focusEdit.requestFocus();
                }
            }
        });

        // 密码框焦点
        passEdit.setOnTouchListener(this);
        // Any change, including a programmatic setText, clears the password tag, so the
        // saved-password marker survives only when setTag runs after setText.
        passEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (passEdit.isFocused() && editable.length() > 0) {
                    passClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passClearIcon.setVisibility(View.INVISIBLE);
                }
                updateLoginButtonState();
                // 密码被修改后，不再是保存的密码
                passEdit.setTag(null);
            }
        });

        passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // 密码框底部线
                if (hasFocus) {
                    passLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(), "bdp_color_296cfe"));
                } else {
                    passLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(), "bdp_color_c1c1c1"));
                }
                if (hasFocus && passEdit.getText().length() > 0) {
                    passClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Returning true consumes every editor action, whatever its action id, after hiding the
        // keyboard.
        passEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 输入密码完成，隐藏键盘
                viewController.getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        passClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                passEdit.setText("");
            }
        });

        findPassText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 找回密码

            }
        });

        // 验证码框焦点
        verifycodeEdit.setOnTouchListener(this);
        // Verify-code field follows the same clear-icon and login-button rules as the account and
        // password fields.
        verifycodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (verifycodeEdit.isFocused() && editable.length() > 0) {
                    verifycodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifycodeClearIcon.setVisibility(View.INVISIBLE);
                }

                updateLoginButtonState();

            }
        });

        // Underline color and clear icon track focus exactly as they do for the other two fields.
        verifycodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 验证码框底部线
                if (hasFocus) {
                    verifycodeLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_296cfe"));
                } else {
                    verifycodeLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_c1c1c1"));
                }

                if (hasFocus && verifycodeEdit.getText().length() > 0) {
                    verifycodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifycodeClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifycodeClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifycodeEdit.setText("");
            }
        });

        // Records analytics tag 92 before asking for a new verify-code image.
        changeVerifycodeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TagRecorder.onTag(viewController.getActivity(), AnalyticsTags.getTag(92));

                refreshVerifycode();
            }
        });

        // onTouch returns false, so touches pass through and normal click handling still runs.
        loginButton.setOnTouchListener(this);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        // register button
        if (!NetworkUtil.isNetworkAvailable(viewController.getContext())) {
            oneKeyRegisterButton.setVisibility(View.GONE);
        } else {
            oneKeyRegisterButton.setVisibility(View.GONE);
        }

        // Records tag 6. With no network it shows a toast chosen by registerMode and stops;
        // otherwise it shows the loading overlay and starts account creation.
        oneKeyRegisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TagRecorder.onTag(viewController.getActivity(), AnalyticsTags.getTag(6));
                if (!NetworkUtil.isNetworkAvailable(viewController.getContext())) {
                    if (registerMode) {
                        ToastUtil.show(viewController.getContext(),
                                ResourceHelper.getString(viewController.getContext(), "bdp_error_fail_send_sms_register"));
                    } else {
                        ToastUtil.show(viewController.getContext(),
                                ResourceHelper.getString(viewController.getContext(), "bdp_error_fail_send_sms_fast_play"));
                    }
                    return;
                }

                // On failure the error description is shown and the overlay hidden. On success
                // control goes to onRegisterSucceeded, which must hide the overlay itself if
                // needed.
                PassportCallback callback = new PassportCallback(viewController.getContext()) {

                    @Override
                    protected void onSuccess(Context context) {
                        onRegisterSucceeded();
                    }

                    @Override
                    protected void onFailure(Context context, int errorCode, String errorDesc) {
                        ToastUtil.show(context, errorDesc);
                        viewController.loadStatusHide();
                    }
                };

                viewController.loadStatusShow(ResourceHelper.getString(viewController.getContext(),
                        "bdp_dialog_loading_account_create"));
                PassportApi.createAccount(viewController.getContext(), callback);
            }
        });

        // When the flag is set, the 91 and Dk buttons are wired with tags 4 and 5, but
        // hideOtherLoginButtons then leaves baiduChannelLayout GONE; when the flag is clear, the
        // layout is hidden directly.
        if (baiduChannelVisible) {
            baiduChannelLayout.setVisibility(View.VISIBLE);
            loginButton91.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (otherLoginListener != null) {
                        TagRecorder.onTag(viewController.getActivity(),
                                AnalyticsTags.getTag(4));
                        otherLoginListener.onLogin91();
                    }
                }
            });

            loginButtonDk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (otherLoginListener != null) {
                        TagRecorder.onTag(viewController.getActivity(), AnalyticsTags.getTag(5));
                        otherLoginListener.onLoginDk();
                    }
                }
            });
            hideOtherLoginButtons();
        } else {
            baiduChannelLayout.setVisibility(View.GONE);
        }

        // Sets registerMode to true before any click can read it.
        setupRegisterLink();

        // Result arrives through a callback; the handler does nothing unless errorCode is 0 and
        // the list holds at least one passport.
        PassportApi.loadManualLoginPassports(viewController.getContext(), 0, new ICallback<List<PassportInfo>>() {

            @Override
            public void onCallback(int errorCode, String errorDesc, List<PassportInfo> content) {
                // Prefill happens only when both fields are still empty, so text the user has
                // already typed is never overwritten; the first list entry becomes the default.
                if (errorCode == 0 && content != null && content.size() > 0) {
                    // only if account and password are empty
                    if (TextUtils.isEmpty(accountEdit.getText()) && TextUtils.isEmpty(passEdit.getText())) {
                        // show default account
                        selectedAccount = content.get(0);

                        accountEdit.setText(selectedAccount.getDisplayName());
                        // A stored password is shown only when the token, its value and the
                        // passport session are all present; otherwise the password field is
                        // cleared.
                        if (selectedAccount.getToken() == null || TextUtils.isEmpty(selectedAccount.getToken().getValue()) || TextUtils.isEmpty(selectedAccount.getPassportSession())) {
                            passEdit.setText("");
                        } else {
                            // The encoded display name goes in the tag, and its first 12
                            // characters are the visible text; substring needs the encoded string
                            // to be at least 12 characters long or it throws
                            // StringIndexOutOfBoundsException.
                            String password = ByteCodec2.encode(selectedAccount.getDisplayName().getBytes());
                            passEdit.setText(password.substring(0, 12));
                            // Must follow setText, because the password watcher clears the tag on
                            // every text change.
                            passEdit.setTag(password);
                        }
                    }

                    // The adapter renders its rows into historyLayout. onEmpty hides the list and
                    // arrow and clears both fields when the adapter reports that no entries
                    // remain.
                    accountListAdapter = new AccountHistoryAdapter(viewController.getContext(), content);
                    accountListAdapter.show(historyLayout, new AccountHistoryAdapter.OnEmptyListener() {
                        @Override
                        public void onEmpty() {
                            historyLayout.setVisibility(View.GONE);
                            accountArrow.setVisibility(View.GONE);
                            accountEdit.setText("");
                            passEdit.setText("");
                        }
                    });
                    // Picking an entry records tag 93, fills the fields using the same
                    // token-and-session rule as the default prefill, folds the list and hides the
                    // verify-code row.
                    accountListAdapter.setOnItemClickListener(new AccountHistoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(PassportInfo account) {
                            TagRecorder.onTag(viewController.getActivity(),
                                    AnalyticsTags.getTag(93));
                            selectedAccount = account;
                            accountEdit.setText(account.getDisplayName());
                            if(selectedAccount.getToken() == null || TextUtils.isEmpty(selectedAccount.getToken().getValue()) || TextUtils.isEmpty(selectedAccount.getPassportSession())){
                                passEdit.setText("");
                            }else {
                                String password = ByteCodec2.encode(account.getDisplayName().getBytes());
                                passEdit.setText(password.substring(0, 12));
                                passEdit.setTag(password);
                            }
                            historyLayout.setVisibility(View.GONE);
                            accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                                    "bdp_account_icon_unfold_selector"));
                            setVerifycodeVisible(false);
                        }
                    });
                    // Records tag 94 and clears both fields only when the deleted account's
                    // display name equals the current account text exactly.
                    accountListAdapter.setOnItemDeleteListener(new AccountHistoryAdapter.OnItemDeleteListener() {
                        @Override
                        public void onItemDelete(PassportInfo account) {
                            TagRecorder.onTag(viewController.getActivity(),
                                    AnalyticsTags.getTag(94));
                            String text = accountEdit.getText().toString();
                            if (account.getDisplayName().equals(text)) {
                                accountEdit.setText("");
                                passEdit.setText("");
                            }
                        }
                    });
                    // The dropdown arrow becomes visible only once at least one saved passport
                    // exists.
                    accountArrow.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs before the asynchronous passport result may arrive; when that result fills the
        // fields, the text watchers run this check again.
        updateLoginButtonState();
        // The other-login icons forward to the listener; the Dk and 91 icons also record tags 5
        // and 4, while the login and phone icons record none.
        baiduLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLoginListener != null) {
                    otherLoginListener.onBaiduLogin();
                }
            }
        });
        dkLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLoginListener != null) {
                    TagRecorder.onTag(viewController.getActivity(), AnalyticsTags.getTag(5));
                    otherLoginListener.onLoginDk();
                }
            }
        });
        loginIcon91.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLoginListener != null) {
                    TagRecorder.onTag(viewController.getActivity(), AnalyticsTags.getTag(4));
                    otherLoginListener.onLogin91();
                }
            }
        });
        phoneLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLoginListener != null) {
                    otherLoginListener.onPhoneLogin();
                }
            }
        });

        // The row starts collapsed, with all four icons GONE and the change-type text visible.
        setOtherLoginExpanded(false);

        changeLoginTypeText.setText(ResourceHelper.getString(viewController.getContext(), "bdp_account_other_login"));
        changeLoginTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOtherLoginExpanded(true);
            }
        });
        otherLoginArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setOtherLoginExpanded(!otherLoginExpanded);
            }
        });
    }

    /**
     * 隐藏其他联合登录的按钮
     */
    private void hideOtherLoginButtons() {
        // Clears both channel buttons to INVISIBLE, which keeps their space, and sets
        // otherLoginLayout to GONE; the following check therefore reads GONE and hides
        // baiduChannelLayout.
        DeviceUtil.has91Client(viewController.getContext());
        DeviceUtil.hasDkClient(viewController.getContext());

        loginButtonDk.setVisibility(View.INVISIBLE);
        loginButton91.setVisibility(View.INVISIBLE);
        otherLoginLayout.setVisibility(View.GONE);
        if (otherLoginLayout.getVisibility() == View.VISIBLE) {
            baiduChannelLayout.setVisibility(View.VISIBLE);
        } else {
            baiduChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks in order: account, then password, then the verify code only while its row is VISIBLE.
     * Example: account "abc", password "x" and a hidden verify-code row enable the button.
     */
    private void updateLoginButtonState() {
        String account = accountEdit.getEditableText().toString();
        String password = passEdit.getEditableText().toString();
        String verifycode = verifycodeEdit.getEditableText().toString();
        boolean enable = true;

        if (TextUtils.isEmpty(account)) {
            enable = false;
        } else if (TextUtils.isEmpty(password)) {
            enable = false;
        } else if (verifycodeLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(verifycode)) {
                enable = false;
            }
        }

        // Only ever enables the button; when a check fails, the button keeps whatever enabled
        // state it already had.
        if (enable) {
            loginButton.setEnabled(true);
        }
    }

    /**
     * Marks register mode, sets the link text and attaches its click handler.
     */
    private void setupRegisterLink() {
        registerMode = true;
        createAccountText.setText(ResourceHelper.getString(viewController.getContext(), "bdp_account_username_register"));
        createAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagRecorder.onTag(viewController.getActivity(),
                        AnalyticsTags.getTag(8));
                parseStoredUserId();
            }
        });
    }

    /**
     * 控制验证码控件的显示
     * @param visible 是否显示验证码控件
     */
    private void setVerifycodeVisible(boolean visible) {
        // GONE collapses the row's space, and the login-button check runs again because the
        // verify-code requirement depends on this visibility.
        if (visible) {
            verifycodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifycodeLayout.setVisibility(View.GONE);
        }
        updateLoginButtonState();
    }

    /**
     * 设置验证码是否属于加载中
     * @param loading 是否加载中
     */
    private void setLoadingVisible(boolean loading) {
        // Swaps between the code image and the loading animation; the loading view's background
        // must be an AnimationDrawable, or the cast throws ClassCastException.
        if (loading) {
            verifycodeIcon.setVisibility(View.INVISIBLE);
            verifycodeLoading.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) verifycodeLoading.getBackground();
            drawable.start();
        } else {
            verifycodeIcon.setVisibility(View.VISIBLE);
            verifycodeLoading.setVisibility(View.INVISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) verifycodeLoading.getBackground();
            drawable.stop();
        }
    }

    private void onLoginSucceeded() {
    }

    private void onRegisterSucceeded() {
    }

    /**
     * Always hides the loading overlay; only on success does it record result code 0 with the
     * login string as the finish-callback result.
     */
    private void finishLogin(boolean success) {
        viewController.loadStatusHide();
        if (success) {
            Context context = viewController.getContext();
            // 记录回调
            viewController.setFinishActivityCallbackResult(0, context.getString(ResourceHelper.getString(context, "bdp_passport_login")), null);
        }
    }

    /**
     * Returns the root view, inflating and binding again only if rootView is null.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Not consuming the event lets focus changes and click listeners on the same views run as
        // usual.
        return false;
    }

    /**
     * 联合登录回调接口
     *
     */
    public interface OtherLoginListener {
        /**
         * 91联合登录
         */
        void onLogin91();

        /**
         * 多酷联合登录
         */
        void onLoginDk();

        /**
         * 手机登录
         */
        void onPhoneLogin();

        /**
         * 百度登录
         */
        void onBaiduLogin();
    }

    /**
     * 设置联合登录回调接口
     *
     * @param l 联合登录回调接口
     */
    public void setOnOtherLoginClickedListener(OtherLoginListener l) {
        // Can be called after construction, since every handler reads otherLoginListener at click
        // time rather than when it is attached.
        this.otherLoginListener = l;
    }

    /**
     * @param visible 切换展开/折叠的状态
     */
    private void setOtherLoginExpanded(boolean visible) {
        this.otherLoginExpanded = visible;
        if (visible) {
            changeLoginTypeText.setVisibility(View.GONE);
            otherLoginArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                    "bdp_icon_login_arrow_left"));
            String[] otherLoginButtons = new String[]{"1", "2", "3"};
            // 百度登录图标不显示
            if (baiduLoginIcon != null) {
                baiduLoginIcon.setVisibility(View.GONE);
            }
            if (dkLoginIcon != null) {
                dkLoginIcon.setVisibility(View.VISIBLE);
            }
            if (loginIcon91 != null) {
                loginIcon91.setVisibility(View.VISIBLE);
            }
            if (phoneLoginIcon != null) {
                phoneLoginIcon.setVisibility(View.VISIBLE);
            }
        } else {
            changeLoginTypeText.setVisibility(View.VISIBLE);
            otherLoginArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                    "bdp_icon_login_arrow_right"));
            if (baiduLoginIcon != null) {
                baiduLoginIcon.setVisibility(View.GONE);
            }
            if (dkLoginIcon != null) {
                dkLoginIcon.setVisibility(View.GONE);
            }
            if (loginIcon91 != null) {
                loginIcon91.setVisibility(View.GONE);
            }
            if (phoneLoginIcon != null) {
                phoneLoginIcon.setVisibility(View.GONE);
            }
        }
    }

    private void doLogin() {
    }

    @Override
    public void onCallback2(int errorCode, String errorDesc, Object content) {
        // errorCode 0 means success: two tracking events are recorded and then onLoginSucceeded
        // runs.
        if (errorCode == 0) {
            ActionTracker.getInstance(viewController.getActivity()).track("login_baidu_success");
            ActionTracker.getInstance(viewController.getActivity()).track("login_success");
            onLoginSucceeded();
        } else {
            // On failure a null description falls back to the login-failed string resource before
            // it is shown as a toast, and the alternate-login buttons are hidden again.
            Logger.debug("BaiduPlatformSDK", "pass login fail");
            if (errorDesc == null) {
                errorDesc = viewController.getActivity().getString(ResourceHelper.getString(viewController.getActivity(), "bdp_error_fail_login"));
            }

            // 错误提示
            ToastUtil.show(viewController.getContext(), errorDesc);

            // 隐藏其他联合登录的按钮
            hideOtherLoginButtons();

        }
    }

    public void parseStoredUserId() {
        // Reads the user id from the ProtocolConfig2 singleton; an empty or null id is skipped.
        String uid = ProtocolConfig2.getInstance().getUserId();
        if (!TextUtils.isEmpty(uid)) {
            // Throws NumberFormatException for a non-empty id that is not a valid int, such as
            // "12a" or "2147483648".
            Integer.parseInt(uid);
        }
    }

    private void doRegister() {
    }

    private void refreshVerifycode() {
    }
}
