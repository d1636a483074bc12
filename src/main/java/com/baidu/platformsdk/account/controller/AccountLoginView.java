/*
 * Builds the first-level account login screen: it inflates the layout, looks up the widgets,
 * attaches listeners, and asynchronously loads saved manual-login accounts to prefill the form and
 * fill a dropdown history list. The login button picks token login or password login by checking
 * whether the typed account and the password field still match the chosen history entry. That
 * match is tracked through currentAccount and a tag on passwordInput, and any password edit clears
 * the tag. Third-party icons fetch a config and then start ThirdPartyLoginActivity for a result,
 * handled by a one-shot listener registered on the hosting LoginActivity.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.content.Intent;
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
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.ThirdPartyLoginActivity;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.ThirdPartyNoBindController;
import com.baidu.platformsdk.account.UpgradeFlowController;
import com.baidu.platformsdk.account.VisitorBindFlow;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.history.AccountHistoryAdapter;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.crypto.ByteCodec2;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;

import java.util.List;

/**
 * 账号登录第一级View
 */
public class AccountLoginView {

    /**
     * 第三方登录请求Code
     */
    private static final int REQUEST_THIRD_PARTY_LOGIN = 999;

    /**
     * 上下文控制器
     */
    private ViewController viewController;

    /**
     * 是否显示第三方登录图标
     */
    private boolean showOtherLogin;

    /**
     * 根View
     */
    private View rootView;

    /**
     * 焦点View
     */
    private EditText focusView;

    /**
     * 账号输入框
     */
    private EditText accountInput;

    /**
     * 账号清除按钮
     */
    private ImageView accountClearButton;

    /**
     * 账号箭头
     */
    private ImageView accountArrow;

    /**
     * 密码输入框
     */
    private EditText passwordInput;

    /**
     * 密码清除按钮
     */
    private ImageView passwordClearButton;

    /**
     * 找回密码按钮
     */
    private TextView findPassText;

    /**
     * 登录按钮
     */
    private Button loginButton;

    /**
     * 第三方登录
     */
    private LinearLayout otherLoginLayout;

    /**
     * QQ登录按钮
     */
    private ImageView qqLoginIcon;

    /**
     * 人人网登录按钮
     */
    private ImageView renrenLoginIcon;

    /**
     * 新浪微博登录按钮
     */
    private ImageView sinaLoginIcon;

    /**
     * 腾讯微博登录按钮
     */
    private ImageView txWeiboLoginIcon;

    /**
     * Logo
     */
    private ImageView logoImage;

    /**
     * 历史登陆UI层
     */
    private LinearLayout historyLayout;

    /**
     * 账号下划线
     */
    private View accountLine;

    /**
     * 密码下划线
     */
    private View passwordLine;

    /**
     * 历史登陆适配器
     */
    private AccountHistoryAdapter accountPopup;

    /**
     * 当前选中的历史账号
     */
    private PassportInfo currentAccount;

    /**
     * 构造方法
     * 
     * @param vc
     *            VC
     * @param showOtherLogin
     *            是否显示第三方登录图标
     */
    public AccountLoginView(ViewController vc, boolean showOtherLogin) {
        // Both fields must be set before initViews runs, because bindListeners reads
        // showOtherLogin and every listener uses viewController.
        this.viewController = vc;
        this.showOtherLogin = showOtherLogin;
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        // Each widget is resolved by a resource name through ResourceHelper rather than a
        // generated R id, so every name here must exist in the inflated layout or findViewById
        // returns null and the later listener binding throws.
        Context context = viewController.getContext();
        LayoutInflater li = LayoutInflater.from(context);
        int layout = ResourceHelper.getLayout(context, "bdp_controller_account_login_91");
        // The layout is inflated with a null parent, so rootView is detached until the caller adds
        // what getView returns to its own container.
        rootView = li.inflate(layout, null);

        // focusView is an extra EditText used only as a focus target: the arrow handler moves
        // focus onto it, and losing that focus collapses the history list.
        focusView = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtFocus"));
        accountInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtAccount"));
        accountClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgAccountDel"));
        accountArrow = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgArrow"));
        passwordInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPass"));
        passwordClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPassDel"));
        findPassText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtFindPass"));
        loginButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnLogin"));
        otherLoginLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linOtherAccount"));
        qqLoginIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgQqLogin"));
        renrenLoginIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgRenrenLogin"));
        sinaLoginIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgSinaLogin"));
        txWeiboLoginIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgTxweiboLogin"));
        logoImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgLogo"));
        historyLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linHistory"));
        accountLine = rootView.findViewById(ResourceHelper.getId(context, "line_account"));
        passwordLine = rootView.findViewById(ResourceHelper.getId(context, "line_pass"));
        // Listeners are bound only after every widget lookup, since the handlers reference one
        // another's fields (for example, the account clear button also clears passwordInput).
        bindListeners();
    }

    /**
     * 绑定页面事件监听
     */
    private void bindListeners() {
        // accountInput text change listener
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only when the field is focused and non-empty. Text set
                // from code while another view has focus, such as a history prefill, leaves it
                // INVISIBLE.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
                // Called after every account change; updateLoginButton currently enables the
                // button whatever the field contents are.
                updateLoginButton();
            }
        });
        // accountInput focus listener
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    // The underline colour follows focus: a blue-named colour while focused and a
                    // grey-named one otherwise, looked up by resource name on each change.
                    accountLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_c1c1c1"));
                }
                // Repeats the watcher's rule so the clear icon also updates when only focus
                // changes and the text does not.
                if (focus && accountInput.getText().length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // accountClearButton click listener
        accountClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password, which through the password
                // watcher drops the tag, so a later login with retyped text cannot take the token
                // path.
                accountInput.setText("");
                passwordInput.setText("");
            }
        });
        // focusView focus listener
        focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only loss of focus matters here: when the user taps any other field after
                // opening the history, the list hides and the arrow returns to the unfold icon.
                if (!hasFocus) {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }

            }
        });
        // accountArrow click listener
        accountArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the history list. The open branch also moves focus to focusView so that
                // the next focus change anywhere closes the list through focusView's listener.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusView.requestFocus();
                }
            }
        });
        // passwordInput text change listener
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as the account watcher, applied to the password clear icon.
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
                // The tag cleared after this holds the encoded string that marks a history-filled
                // placeholder. Any edit, including setText from code, removes it, which is why the
                // prefill code sets the tag after setting the text.
                updateLoginButton();
                // 密码改变时，将记录在Tag里的摘要去除
                passwordInput.setTag(null);
            }
        });
        // passwordInput focus listener
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_296cfe"));
                } else {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_c1c1c1"));
                }
                // Mirrors the account focus handler for the password underline and its clear icon.
                if (focus && passwordInput.getText().length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // passwordClearButton click listener
        passwordClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which also nulls the tag and so forces
                // password login next time.
                passwordInput.setText("");
            }
        });

        findPassText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows a loading state with no message and requests the find-password address
                // with the argument 2. The callback hides the loading state first, whatever the
                // outcome.
                viewController.loadStatusShow(null);
                PassportApi.getUserPasswordUrl(viewController.getContext(), 2, new ICallback<String>() {

                    @Override
                    public void onCallback(int resultCode, String resultMessage, String content) {
                        viewController.loadStatusHide();
                        // A non-empty content is treated as the address: UrlUtil.buildUrl turns it
                        // into the full URL, which opens in WebActivity under a localized title.
                        if (!TextUtils.isEmpty(content)) {
                            String name = viewController.getActivity().getString(
                                    ResourceHelper.getString(viewController.getActivity(), "bdp_account_login_find_pass"));
                            String url = UrlUtil.buildUrl(viewController.getContext(), content);
                            WebActivity.show(viewController.getActivity(), name, url);
                        } else if (TextUtils.isEmpty(resultMessage)) {
                            ToastUtil.show(viewController.getContext(),
                                    ResourceHelper.getString(viewController.getContext(), "bdp_error_fail_get_address"));
                        } else {
                            ToastUtil.show(viewController.getContext(), resultMessage);
                        }
                    }
                });

            }
        });
        // loginButton click listener
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are read raw, with no trimming, so a value of only spaces passes the
                // emptiness checks below.
                String account = accountInput.getEditableText().toString();
                String password = passwordInput.getEditableText().toString();
                // The account is validated before the password and each check returns early with a
                // toast, so a form with both fields empty reports only the username error.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(viewController.getActivity(),
                            ResourceHelper.getString(viewController.getActivity(), "bdp_error_empty_username"));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(viewController.getActivity(),
                            ResourceHelper.getString(viewController.getActivity(), "bdp_error_empty_password"));
                    return;
                }

                // The click is tracked and the loading dialog shown only after validation passes,
                // so rejected clicks are not counted.
                ActionTracker.getInstance(viewController.getActivity()).track("login_91_click");
                viewController.loadStatusShow(ResourceHelper.getString(viewController.getContext(), "bdp_dialog_loading_login"));
                // The value compared with the tag is derived from the account text, not from the
                // password, using the same ByteCodec2.encode call the history prefill uses.
                String md5Pass = ByteCodec2.encode(account.getBytes());
                // Token login needs all three: a selected history entry, the typed account equal
                // to its display name, and an unchanged password field whose tag still equals the
                // encoding of the account. Editing the account or the password breaks the match,
                // and the password path is used instead.
                if (currentAccount != null && account.equals(currentAccount.getDisplayName())
                        && md5Pass.equals(passwordInput.getTag())) {
                    // 保存Token和账号均不为空并且当前输入框内的账号与Token保存的账号相同时，调用Token登录
                    PassportApi.loginWithAutoLoginToken(viewController.getContext(), account, currentAccount.getToken(),
                            new ICallback<Object>() {

                                @Override
                                public void onCallback(int resultCode, String resultMessage, Object result) {
                                    // The loading state is hidden before branching so each
                                    // outcome, including the upgrade flows, starts without the
                                    // dialog.
                                    viewController.loadStatusHide();
                                    // Code 0 casts result to LoginUser and hands it to
                                    // VisitorBindFlow. Code 36100 opens the account confirmation
                                    // only when result is a LoginContext. Anything else falls
                                    // through to the toast.
                                    if (resultCode == 0) {
                                        new VisitorBindFlow(viewController.getViewControllerManager(),
                                                (LoginUser) result).startFlow();
                                    } else if (resultCode == 36100
                                            && result instanceof LoginContext) {
                                        // The upgrade flow is built on the shared view controller
                                        // manager, so it pushes its screens onto the same stack as
                                        // this view.
                                        new UpgradeFlowController(viewController.getViewControllerManager(),
                                                (LoginContext) result).showAccountConfirm();
                                    } else {
                                        // On 36005 the placeholder password is cleared and the
                                        // stored token's sign is set to empty. Because prefill and
                                        // item click only fill the placeholder when the sign is
                                        // non-empty, that entry then requires a typed password.
                                        if (resultCode == 36005) {
                                            passwordInput.setText("");
                                            // This changes the PassportInfo held by
                                            // currentAccount, the object taken from the history
                                            // list.
                                            currentAccount.getToken().setSign("");
                                        }
                                        ToastUtil.show(viewController.getContext(), resultMessage);
                                        resetState();
                                    }
                                }
                            });
                } else {
                    // 保存Token或账号为空或登录账号与保存的账号不相同时，调用账号登录
                    PassportApi.loginWithPassword(viewController.getContext(), account, password, new ICallback<Object>() {

                        @Override
                        public void onCallback(int resultCode, String resultMessage, Object result) {
                            viewController.loadStatusHide();
                            // Only this success branch records the two login tracking events; the
                            // token path records none.
                            if (resultCode == 0) {
                                ActionTracker.getInstance(viewController.getActivity()).track("login_91_success");
                                ActionTracker.getInstance(viewController.getActivity()).track("login_success");
                                new VisitorBindFlow(viewController.getViewControllerManager(), (LoginUser) result)
                                        .startFlow();
                            } else if (resultCode == 32100
                                    && result instanceof LoginContext) {
                                // Codes 32100 and 32101 both need a LoginContext result. The first
                                // opens the account confirmation and the second opens the upgrade
                                // login screen.
                                new UpgradeFlowController(viewController.getViewControllerManager(),
                                        (LoginContext) result).showAccountConfirm();
                            } else if (resultCode == 32101
                                    && result instanceof LoginContext) {
                                new UpgradeFlowController(viewController.getViewControllerManager(),
                                        (LoginContext) result).showUpgradeLogin();
                            } else {
                                // This branch also catches 32100 or 32101 when result is not a
                                // LoginContext.
                                ToastUtil.show(viewController.getContext(), resultMessage);
                                resetState();
                            }
                        }
                    });
                }
            }
        });

        // 是否显示第三方登录图标
        if (showOtherLogin) {
            // The logo is hidden in both branches; showOtherLogin only controls the third-party
            // row and whether its icon listeners are bound.
            otherLoginLayout.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.GONE);
            // qqLoginIcon click listener
            qqLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each icon passes a fixed provider code string to requestThirdPartyConfig:
                    // "5" here, "4", "1" and "3" for the other three icons.
                    requestThirdPartyConfig("5");
                }
            });
            // renrenLoginIcon click listener
            renrenLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    requestThirdPartyConfig("4");
                }
            });
            // sinaLoginIcon click listener
            sinaLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    requestThirdPartyConfig("1");
                }
            });
            // txWeiboLoginIcon click listener
            txWeiboLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    requestThirdPartyConfig("3");
                }
            });
        } else {
            // With the row hidden, the icon views never get click listeners.
            otherLoginLayout.setVisibility(View.GONE);
            logoImage.setVisibility(View.GONE);
        }
        // 获取历史登陆
        PassportApi.loadManualLoginPassports(viewController.getContext(), 2, new ICallback<List<PassportInfo>>() {

            @Override
            public void onCallback(int resultCode, String resultMessage, List<PassportInfo> list) {
                // Failures and empty lists are ignored without a message, so the arrow keeps its
                // layout visibility and no adapter is created.
                if (resultCode == 0) {
                    if (list != null && list.size() > 0) {
                        // The callback is asynchronous, so it prefills only if the user has typed
                        // nothing in either field by the time it arrives. Entry 0 is used as the
                        // most recent account.
                        if (TextUtils.isEmpty(accountInput.getText()) && TextUtils.isEmpty(passwordInput.getText())) {
                            // 输入框为空时填入最近的账号
                            currentAccount = list.get(0);
                            // Setting the account text fires the account watcher. The clear icon
                            // stays hidden unless the account field has focus.
                            accountInput.setText(currentAccount.getDisplayName());
                            if (currentAccount.getToken() != null
                                    && !TextUtils.isEmpty(currentAccount.getToken().getSign())) {
                                // The placeholder shows the first 12 characters of the encoded
                                // display name, so encode must return at least 12 characters or
                                // substring throws StringIndexOutOfBoundsException.
                                String md5Password = ByteCodec2.encode(currentAccount.getDisplayName().getBytes());
                                passwordInput.setText(md5Password.substring(0, 12));
                                // The tag must be set after setText, because setText runs the
                                // password watcher, which nulls the tag. In the reverse order the
                                // token path could never match.
                                passwordInput.setTag(md5Password);
                            } else {
                                // Without a token sign, the password is emptied and, through the
                                // watcher, the tag is nulled, so only password login is possible
                                // for this entry.
                                passwordInput.setText("");
                            }
                        }

                        // The adapter is built from the full list, including the entry just used
                        // for prefill, and draws its rows into historyLayout.
                        accountPopup = new AccountHistoryAdapter(viewController.getContext(), list);
                        // Called by the adapter when its list becomes empty. It hides both the
                        // list and the arrow and clears the form, so the token path cannot match
                        // afterwards.
                        accountPopup.show(historyLayout, new AccountHistoryAdapter.OnEmptyListener() {

                            @Override
                            public void onEmpty() {
                                historyLayout.setVisibility(View.GONE);
                                accountArrow.setVisibility(View.GONE);
                                accountInput.setText("");
                                passwordInput.setText("");
                            }
                        });
                        // Picking an entry replaces currentAccount and refills the form by the
                        // same rules as the initial prefill, then collapses the list and resets
                        // the arrow icon.
                        accountPopup.setOnItemClickListener(new AccountHistoryAdapter.OnItemClickListener() {

                            @Override
                            public void onItemClick(PassportInfo passportInfo) {
                                // currentAccount表示当前要登录的用户
                                currentAccount = passportInfo;
                                accountInput.setText(passportInfo.getDisplayName());
                                if (currentAccount.getToken() != null
                                        && !TextUtils.isEmpty(currentAccount.getToken().getSign())) {
                                    // Same 12-character placeholder and tag ordering as the
                                    // prefill above. Both places must use the same encoding, or
                                    // the login check will not match.
                                    String md5Password = ByteCodec2.encode(passportInfo.getDisplayName().getBytes());
                                    passwordInput.setText(md5Password.substring(0, 12));
                                    passwordInput.setTag(md5Password);
                                } else {
                                    passwordInput.setText("");
                                }
                                historyLayout.setVisibility(View.GONE);
                                accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                                        "bdp_account_icon_unfold_selector"));
                            }
                        });

                        // Deleting an entry clears the form only when that entry's display name
                        // equals the account text now shown. currentAccount is left unchanged, but
                        // the cleared fields already block the token path.
                        accountPopup.setOnItemDeleteListener(new AccountHistoryAdapter.OnItemDeleteListener() {

                            @Override
                            public void onItemDelete(PassportInfo passportInfo) {
                                String displayName = accountInput.getText().toString();
                                if (passportInfo.getDisplayName().equals(displayName)) {
                                    accountInput.setText("");
                                    passwordInput.setText("");
                                }
                            }
                        });

                        // The arrow is shown only after a successful, non-empty load, since the
                        // toggle needs history to display.
                        accountArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Runs once at the end of binding so the button state is set before any text event fires.
        updateLoginButton();
    }

    private void resetState() {
    }

    /**
     * 刷新登录按钮状态
     */
    private void updateLoginButton() {
        // Every caller reaches this method, so any rule added here for enabling login applies
        // after each edit in either field.
        loginButton.setEnabled(true);
    }

    /**
     * 请求第三方配置
     * 
     * @param providerCode
     *            第三方代码
     */
    private void requestThirdPartyConfig(final String providerCode) {
        // The loading state covers only the config request; it is hidden in the callback before
        // the login activity starts.
        viewController.loadStatusShow(null);
        PassportApi.fetchThirdPartyConfig(viewController.getContext(), providerCode, new ICallback<ThirdPartyConfig>() {

            @Override
            public void onCallback(int resultCode, String resultMessage, ThirdPartyConfig config) {
                viewController.loadStatusHide();
                // Only code 0 continues to the third-party login. Any other code shows the server
                // message and stops.
                if (resultCode == 0) {
                    launchThirdPartyLogin(config);
                } else {
                    ToastUtil.show(viewController.getContext(), resultMessage);
                }
            }
        });
    }

    /**
     * 启动第三方登录
     * 
     * @param config
     *            第三方配置
     */
    private void launchThirdPartyLogin(ThirdPartyConfig config) {
        ((LoginActivity) viewController.getActivity()).setOnActivityResultListener(new LoginActivity.OnActivityResultListener() {

            // The listener is registered on the hosting activity before showForResult is called,
            // which requires that activity to be a LoginActivity or the cast throws. It removes
            // itself on the first result it receives, even one with a different request code.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // 注销监听器
                ((LoginActivity) viewController.getActivity()).setOnActivityResultListener(null);
                // 请求码为本页面请求码，并且Intent中包含结果信息
                if (REQUEST_THIRD_PARTY_LOGIN == requestCode && data != null
                        && data.hasExtra("set_result_intent_key_result_code")) {
                    // The result code travels as an int extra, with -1 as the default. The extra's
                    // presence is checked first, so -1 appears only if the sender stored it.
                    int code = data.getIntExtra("set_result_intent_key_result_code", -1);
                    if (code == 0) {
                        // Code 0 carries a parcelable LoginUser that goes straight into
                        // VisitorBindFlow, the same as a password login.
                        LoginUser user = (LoginUser) data.getParcelableExtra("set_result_intent_key_result_data");
                        new VisitorBindFlow(viewController.getViewControllerManager(), user).startFlow();
                    } else if (code == 37103) {
                        // Code 37103 opens ThirdPartyNoBindController as the next screen with no
                        // extra data.
                        viewController.showNextFromController(new ThirdPartyNoBindController(viewController
                                .getViewControllerManager()), null);
                    } else if (code == 37100) {
                        // Codes 37100 and 37101 both read a LoginContext from the same extra and
                        // map to account confirmation and upgrade login, like the password-login
                        // codes. Other codes are dropped with no message.
                        LoginContext loginContext = (LoginContext) data.getParcelableExtra("set_result_intent_key_result_data");
                        new UpgradeFlowController(viewController.getViewControllerManager(), loginContext)
                                .showAccountConfirm();
                    } else if (code == 37101) {
                        LoginContext loginContext = (LoginContext) data.getParcelableExtra("set_result_intent_key_result_data");
                        new UpgradeFlowController(viewController.getViewControllerManager(), loginContext)
                                .showUpgradeLogin();
                    }
                }
            }
        });
        // Starts the third-party login with request code 999. The listener above compares against
        // the same constant to match the result.
        ThirdPartyLoginActivity.showForResult(viewController.getActivity(), REQUEST_THIRD_PARTY_LOGIN, config);
    }

    /**
     * 获取根View
     * 
     * @return 根View
     */
    public View getView() {
        // The constructor already builds the views, so this normally returns the same instance. If
        // initViews ran again, it would rebind the listeners and start another history load.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }
}
