/*
 * Builds and runs the account login form. initView inflates a layout, finds each widget by
 * resource name and calls bindEvents. bindEvents wires focus, text and click listeners, then loads
 * previously used accounts in the background to prefill the form and fill a drop-down history
 * list. A login click takes one of two paths: token login when the shown account and password were
 * prefilled from a saved passport and left unedited, otherwise password login. The selectedUser
 * field and the password field's tag are the shared state that chooses the path. Results hand off
 * to visitor-bind or upgrade flows, or show a toast and notify the controller.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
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
import com.baidu.platformsdk.account.AccountStateListener;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.UpgradeFlowController;
import com.baidu.platformsdk.account.VisitorBindFlow;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.history.AccountHistoryAdapter;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.crypto.ByteCodec2;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;

import java.util.List;

/**
 * 这里创建登陆表单视图</br>
 */
public class LoginFormView {

    /**
     * Supplies the context and activity, shows and hides the loading indicator, and provides the
     * manager that follow-on flows run in; it is also told about failed logins when it implements
     * AccountStateListener.
     */
    private ViewController viewController;

    /**
     * 标识是否在这里禁用登录表单的logo视图
     */
    private boolean hideLogo;

    private View rootView;

    /**
     * 仅仅是为了吞掉焦点
     */
    private EditText focusHolder;

    private EditText accountInput;
    private ImageView accountClearButton;
    private ImageView accountArrow;
    private EditText passwordInput;
    private ImageView passwordClearButton;
    private TextView findPassLink;
    private Button loginButton;
    private ImageView logoImage;

    /**
     * 历史账户选择列表
     */
    private LinearLayout historyLayout;

    private AccountHistoryAdapter historyAdapter;

    private View accountLine;
    private View passwordLine;

    /**
     * The passport last prefilled or picked from history; it stays set after the account text is
     * edited, so the login click compares the typed name against it rather than trusting it.
     */
    private PassportInfo selectedUser;

    /**
     * The view is built here, so getView normally returns the existing root without rebuilding.
     */
    public LoginFormView(final ViewController viewController, final boolean hideLogo) {
        this.viewController = viewController;
        this.hideLogo = hideLogo;

        initView();
    }

    /**
     * 通过xml文件创建view
     */
    private void initView() {
        final Context context = viewController.getContext();
        // With a null parent, the layout's root params are not applied until the caller attaches
        // the returned view.
        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayout(context, "bdp_controller_account_login_dk"), null);

        // Takes focus when the history list is opened, so its focus-loss listener can collapse the
        // list once the user moves to another field.
        focusHolder = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtFocus"));

        accountInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtAccount"));
        accountClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgAccountDel"));
        accountArrow = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgArrow"));

        passwordInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPass"));
        passwordClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPassDel"));

        findPassLink = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtFindPass"));
        loginButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnLogin"));
        logoImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgLogo"));

        historyLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linHistory"));

        accountLine = rootView.findViewById(ResourceHelper.getId(context, "line_account"));
        passwordLine = rootView.findViewById(ResourceHelper.getId(context, "line_pass"));

        // 绑定事件
        bindEvents();
    }

    /**
     * 给上边这些对应的视图绑定事件
     */
    private void bindEvents() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty; the focus
                // listener below applies the same rule, so typing and focus changes agree.
                if ((accountInput.isFocused() && (s.length() > 0))) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }

                refreshLoginButton();
            }
        });
        // Focus swaps the underline colour and re-checks clear-icon visibility, because the text
        // watcher only runs when the text changes.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_dfdfdf"));
                }

                if (hasFocus && (accountInput.getText().length() > 0)) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is cleared too, since a prefilled password belongs to the account
                // being removed; that setText also fires the password watcher, which drops the
                // saved-token tag.
                accountInput.setText("");
                passwordInput.setText("");
            }
        });
        // 失去焦点时收起历史账户列表
        focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus loss matters here: the list is collapsed and the arrow reset to its
                // unfold icon.
                if (!hasFocus) {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });
        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list; the arrow icon is switched in step so it always reflects
                // whether the list is open.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    // Moving focus to the hidden holder takes it from the inputs, so a later tap
                    // on an input collapses the list through the holder's focus-loss listener.
                    focusHolder.requestFocus();
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                if ((passwordInput.isFocused() && (s.length() > 0))) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }

                refreshLoginButton();
                // 清除标志位
                passwordInput.setTag(null);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_296cfe"));
                } else {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(viewController.getContext(),
                            "bdp_color_dfdfdf"));
                }

                if (hasFocus && (passwordInput.getText().length() > 0)) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        findPassLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null message shows the loading indicator without text; it is hidden first
                // thing in the callback, whatever the outcome.
                viewController.loadStatusShow(null);
                // 找回密码
                PassportApi.getUserPasswordUrl(viewController.getContext(), 1, new ICallback<String>() {
                    @Override
                    public void onCallback(int code, String message, String url) {
                        viewController.loadStatusHide();
                        // A non-empty URL opens in WebActivity under the localized find-password
                        // title; otherwise the server message is shown, or a generic failure
                        // string when that message is empty.
                        if (!TextUtils.isEmpty(url)) {
                            String title = viewController
                                    .getActivity()
                                    .getString(
                                            ResourceHelper.getString(viewController.getActivity(),
                                                    "bdp_account_login_find_pass"));
                            WebActivity.show(viewController.getActivity(), title,
                                    UrlUtil.buildUrl(viewController.getContext(), url));
                        } else {
                            if (TextUtils.isEmpty(message)) {
                                ToastUtil.show(viewController.getContext(),
                                        ResourceHelper.getString(viewController.getContext(),
                                                "bdp_error_fail_get_address"));
                            } else {
                                ToastUtil.show(viewController.getContext(), message);
                            }
                        }
                    }
                });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked for empty before anything else, so tracking, the loading
                // dialog and network calls happen only for complete input.
                String username = accountInput.getEditableText().toString();
                String password = passwordInput.getEditableText().toString();

                if (TextUtils.isEmpty(username)) {
                    ToastUtil.show(viewController.getActivity(),
                            ResourceHelper.getString(viewController.getActivity(),
                                    "bdp_error_empty_username"));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(viewController.getActivity(),
                            ResourceHelper.getString(viewController.getActivity(),
                                    "bdp_error_empty_password"));
                    return;
                }

                // 登录行为埋点
                ActionTracker.getInstance(viewController.getActivity()).track("login_bridetra_click");

                viewController
                        .loadStatusShow(ResourceHelper.getString(viewController.getContext(), "bdp_dialog_loading_login"));

                // Recomputes the marker that prefill stored in the password tag from the currently
                // typed username; a tag that is null or was set for another name will not match.
                String passStr = ByteCodec2.encode(username.getBytes());
                // Token login needs three things together: a selected passport, the typed name
                // equal to its display name, and an unedited prefilled password. For example, pick
                // account "abc" from history, then type one more password character: the watcher
                // sets the tag to null, equals fails, and the password path runs with the typed
                // text.
                if (selectedUser != null && username.equals(selectedUser.getDisplayName())
                        && passStr.equals(passwordInput.getTag())) {
                    // 使用已保存的登录凭证登录
                    PassportApi.loginWithAutoLoginToken(viewController.getContext(), username, selectedUser.getToken(),
                            new ICallback<Object>() {
                                @Override
                                public void onCallback(int code, String message, Object obj) {
                                    viewController.loadStatusHide();

                                    // A zero code passes the logged-in user to the visitor-bind
                                    // flow; code 36100 with a LoginContext opens the upgrade
                                    // account-confirm screen instead.
                                    if (code == 0) {
                                        LoginUser loginUser = (LoginUser) obj;
                                        new VisitorBindFlow(viewController.getViewControllerManager(), loginUser)
                                                .startFlow();
                                    } else if (code == 36100 && obj instanceof LoginContext) {
                                        LoginContext context = (LoginContext) obj;
                                        new UpgradeFlowController(viewController.getViewControllerManager(), context)
                                                .showAccountConfirm();
                                    } else {
                                        // For this code the prefilled password is cleared (which
                                        // also drops the tag) and the selected passport's sign is
                                        // blanked, so reselecting it no longer prefills a password
                                        // or offers token login.
                                        if (code == 36005) {
                                            passwordInput.setText("");
                                            // clear the saved token
                                            PassportInfo selectUser = selectedUser;
                                            selectUser.getToken().setSign("");
                                        }

                                        ToastUtil.show(viewController.getContext(), message);
                                        // The controller is asked to refresh its adapter only on
                                        // the toast branch, not after a handed-off flow.
                                        notifyLoginFailed();
                                    }
                                }
                            });
                } else {
                    // account login
                    PassportApi.loginWithPassword(viewController.getContext(), username, password, new ICallback<Object>() {

                        @Override
                        public void onCallback(int code, String msg, Object obj) {
                            viewController.loadStatusHide();

                            // On success both tracking events fire before handing the user to the
                            // visitor-bind flow, as on the token path.
                            if (code == 0) {
                                ActionTracker.getInstance(viewController.getActivity())
                                        .track("login_bridetra_success");
                                // 登录成功埋点
                                ActionTracker.getInstance(viewController.getActivity())
                                        .track("login_success");

                                LoginUser loginUser = (LoginUser) obj;
                                new VisitorBindFlow(viewController.getViewControllerManager(), loginUser)
                                        .startFlow();
                            } else if (code == 34100 && obj instanceof LoginContext) {
                                LoginContext context = (LoginContext) obj;
                                new UpgradeFlowController(viewController.getViewControllerManager(), context)
                                        .showAccountConfirm();
                            } else if (code == 34101 && obj instanceof LoginContext) {
                                LoginContext context = (LoginContext) obj;
                                UpgradeFlowController flowController = new UpgradeFlowController(
                                        viewController.getViewControllerManager(), context);
                                flowController.showUpgradeRegister();
                            } else if (code == 95) {
                                // The confirm listener does nothing, and this branch shows no
                                // toast and does not notify the controller of failure.
                                AccountForbiddenProcessor.showForbiddenDialog(viewController.getActivity(), msg,
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {

                                            }
                                        });
                            } else {
                                ToastUtil.show(viewController.getContext(), msg);
                                notifyLoginFailed();
                            }
                        }
                    });
                }
            }
        });

        // 是否隐藏logo
        if (hideLogo) {
            logoImage.setVisibility(View.GONE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        // 获取历史登录账户，并绑定
        PassportApi.loadManualLoginPassports(viewController.getContext(), 1, new ICallback<List<PassportInfo>>() {
            @Override
            public void onCallback(int code, String msg, List<PassportInfo> users) {
                // A failed call, null list or empty list leaves the form untouched and the history
                // arrow in its layout state.
                if (code != 0 || users == null || users.size() <= 0) {
                    return;
                }

                // Prefill happens only when both fields are still empty, so anything the user
                // typed while the load was pending is not overwritten.
                if (TextUtils.isEmpty(accountInput.getText()) && TextUtils.isEmpty(passwordInput.getText())) {
                    // The first passport in the returned list is the one prefilled.
                    selectedUser = users.get(0);
                    accountInput.setText(selectedUser.getDisplayName());

                    if (selectedUser.getToken() != null && !TextUtils.isEmpty(selectedUser.getToken().getSign())) {
                        String passStr = ByteCodec2.encode(selectedUser.getDisplayName().getBytes());
                        // The field shows the first 12 characters of the marker string while the
                        // tag keeps the full string; setTag comes after setText because setText
                        // fires the watcher that clears the tag.
                        passwordInput.setText(passStr.substring(0, 12));
                        passwordInput.setTag(passStr);
                    } else {
                        // Without a saved sign, the password field is emptied and no tag is set,
                        // so only password login is possible for this account.
                        passwordInput.setText("");
                    }
                }

                // The adapter renders every returned passport into historyLayout and reports
                // clicks, deletions and the list becoming empty through the listeners set below.
                historyAdapter = new AccountHistoryAdapter(viewController.getContext(), users);
                historyAdapter.show(historyLayout, new AccountHistoryAdapter.OnEmptyListener() {
                    @Override
                    public void onEmpty() {
                        // When the last entry is removed, the list and arrow are hidden for good
                        // and both fields cleared so no stale account remains shown.
                        historyLayout.setVisibility(View.GONE);
                        accountArrow.setVisibility(View.GONE);

                        accountInput.setText("");
                        passwordInput.setText("");
                    }
                });
                historyAdapter.setOnItemClickListener(new AccountHistoryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PassportInfo user) {
                        // Picking an entry repeats the prefill rules used at load time for that
                        // passport, then closes the list and resets the arrow icon.
                        selectedUser = user;
                        accountInput.setText(user.getDisplayName());

                        if (selectedUser.getToken() != null && !TextUtils.isEmpty(selectedUser.getToken().getSign())) {
                            String passStr = ByteCodec2.encode(user.getDisplayName().getBytes());
                            passwordInput.setText(passStr.substring(0, 12));
                            passwordInput.setTag(passStr);
                        } else {
                            passwordInput.setText("");
                        }
                        historyLayout.setVisibility(View.GONE);
                        accountArrow.setImageResource(ResourceHelper.getDrawable(viewController.getContext(),
                                "bdp_account_icon_unfold_selector"));
                    }
                });
                historyAdapter.setOnItemDeleteListener(new AccountHistoryAdapter.OnItemDeleteListener() {

                    @Override
                    public void onItemDelete(PassportInfo user) {
                        String text = accountInput.getText().toString();
                        // Fields are cleared only if the deleted passport is the one currently
                        // shown; deleting any other entry leaves the form as it is.
                        if (user.getDisplayName().equals(text)) {
                            accountInput.setText("");
                            passwordInput.setText("");
                        }
                    }
                });

                // The arrow appears only once a non-empty history has loaded, since there is
                // nothing to open before that.
                accountArrow.setVisibility(View.VISIBLE);
            }
        });

        // 刷新登录按钮状态
        refreshLoginButton();
    }

    /**
     * 登录按钮变换是否可以使用
     */
    private void refreshLoginButton() {
        // 登录按钮始终可用
        loginButton.setEnabled(true);
    }

    /**
     * Does nothing unless the controller also implements AccountStateListener.
     */
    private void notifyLoginFailed() {
        if (viewController instanceof AccountStateListener) {
            ((AccountStateListener) viewController).refreshAdapter();
        }
    }

    /**
     * The constructor already builds the root, so the rebuild branch runs only if rootView is
     * null; a rebuild would bind listeners again and reload history.
     */
    public View getView() {
        if (rootView == null) {
            initView();
        }

        return rootView;
    }
}
