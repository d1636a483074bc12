/*
 * Builds the account login panel and runs password or saved-token login through PassportApi. The
 * constructor calls initViews, which looks up every view and then binds all listeners. It also
 * starts an asynchronous load of saved passports to fill the form and the history list. Two pieces
 * of shared state pick the login path: currentUser, and the password field's tag. When a saved
 * passport with a token sign is shown, the field holds a 12-character placeholder and the tag
 * holds the full encoded string. Any later edit clears the tag, which forces password login. A
 * failed login calls notifyController so a listening controller can refresh.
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
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagBuilder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.crypto.ByteCodec2;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;

import java.util.List;

/**
 * 类名称：AccountLoginController
 * </p>
 * 类作用：登录窗口辅助类，负责登录窗口的初始化，以及页面逻辑处理
 * </p>
 */
public class AccountLoginController {
    /**
     * Root of the inflated layout; getView rebuilds the whole panel through initViews only when
     * this is null.
     */
    private View rootView;
    private EditText accountEdit;
    private ImageView clearAccountButton;
    private EditText passwordEdit;
    private ImageView clearPasswordButton;
    private TextView findPassText;
    private Button loginButton;
    private ImageView logoImage;
    private ImageView arrowIcon;
    private LinearLayout historyLayout;
    private View accountLine;
    private View passwordLine;
    /**
     * Used only as a focus target: opening the history list moves focus here, and losing that
     * focus collapses the list again.
     */
    private EditText focusEdit;
    /**
     * Passport last put into the form, either by the saved-login load or by a history click. It
     * stays null until one arrives, and while null login always takes the password path.
     */
    private PassportInfo currentUser;
    /**
     * Built again on every successful saved-passport load from the full list returned by
     * PassportApi.
     */
    private AccountHistoryAdapter historyAdapter;
    private ViewController controller;

    /**
     * Supplied by the caller and read only once, when bindListeners sets the logo's visibility.
     */
    private boolean flag;

    /**
     * Views are built eagerly here, so getView normally returns the existing rootView without
     * inflating again.
     */
    public AccountLoginController(ViewController controller, boolean flag) {
        this.controller = controller;
        this.flag = flag;
        initViews();
    }

    /**
     * Views are found by resource name through ResourceHelper, and the layout is inflated with no
     * parent.
     */
    private void initViews() {
        Context context = controller.getContext();
        rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "bdp_controller_account_login_dk"), null);

        // 焦点控制
        focusEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtFocus"));

        // 账号输入框
        accountEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtAccount"));
        // 一键清除按钮
        clearAccountButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgAccountDel"));
        // 下拉图标
        arrowIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgArrow"));
        // 密码输入框
        passwordEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPass"));
        // 清除密码按钮
        clearPasswordButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPassDel"));
        // 找回密码按钮
        findPassText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtFindPass"));
        // 登录按钮
        loginButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnLogin"));
        // 登录窗口logo
        logoImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgLogo"));
        // 历史账号列表窗口
        historyLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linHistory"));
        accountLine = rootView.findViewById(ResourceHelper.getId(context, "line_account"));
        passwordLine = rootView.findViewById(ResourceHelper.getId(context, "line_pass"));

        // Must run after every lookup above, because the listeners and the saved-passport callback
        // dereference these fields directly.
        bindListeners();
    }

    /**
     * Wires all UI listeners, starts the asynchronous saved-passport load and finally evaluates
     * the login button once.
     */
    private void bindListeners() {
        // 给帐号输入框绑定输入框自适应监听
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // The clear button shows only while this field has focus and text, so setText calls
            // made while unfocused (history fill, clearing) leave it hidden. Every change also
            // re-checks the login button.
            @Override
            public void afterTextChanged(Editable s) {
                // 如果帐号输入框有内容，则显示删除按钮
                if (accountEdit.isFocused() && s.length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                }

                updateLoginButton();
            }
        });

        // The text watcher only runs on edits, so focus changes must recompute the clear button's
        // visibility here. The underline switches between the two colour resources at the same
        // time.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(controller.getContext(), "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(controller.getContext(), "bdp_color_dfdfdf"));
                }

                if (hasFocus && accountEdit.getText().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 给帐号输入框绑定删除按钮事件
        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account clears the password too. Through the password watcher this
                // also drops the token tag, so a placeholder can never be paired with another
                // account.
                accountEdit.setText("");
                passwordEdit.setText("");
            }
        });

        // Collapses the history list and resets the arrow icon once the hidden focus field loses
        // focus, for example when the user taps an input.
        focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    arrowIcon.setImageResource(ResourceHelper.getDrawable(controller.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        // Toggles the history list. Opening it moves focus to focusEdit, so the next focus change
        // elsewhere closes the list through the listener above.
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    arrowIcon.setImageResource(ResourceHelper.getDrawable(controller.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    arrowIcon.setImageResource(ResourceHelper.getDrawable(controller.getContext(), "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusEdit.requestFocus();
                }
            }
        });

        // 给密码输入框绑定输入框自适应监听
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Clears the clear button when unfocused or empty, re-checks the login button, and
            // then drops the tag on every change. Because setText also fires this watcher, callers
            // that fill a token placeholder must set the tag after setText, as the history code
            // does.
            @Override
            public void afterTextChanged(Editable s) {
                // 如果密码输入框有内容，则显示删除按钮
                if (passwordEdit.isFocused() && s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }

                updateLoginButton();

                // 修改了密码
                passwordEdit.setTag(null);
            }
        });

        // Same underline and clear-button handling as the account field's focus listener, applied
        // to the password row.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(controller.getContext(), "bdp_color_296cfe"));
                } else {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(controller.getContext(), "bdp_color_dfdfdf"));
                }

                if (hasFocus && passwordEdit.getText().length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 给密码输入框绑定删除按钮事件
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Through the password watcher this also clears the tag, so the next login uses
                // whatever password is typed.
                passwordEdit.setText("");
            }
        });

        // 找回密码
        findPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loader with no message, then requests the find-password URL with
                // argument 1. The callback hides the loader before it branches.
                controller.loadStatusShow(null);
                PassportApi.getUserPasswordUrl(controller.getContext(), 1, new ICallback<String>() {
                    @Override
                    public void onCallback(int what, String errorMsg, final String data) {
                        controller.loadStatusHide();

                        // A non-empty URL is passed through UrlUtil.buildUrl and opened in
                        // WebActivity under the find-password title. Otherwise the server message
                        // is toasted, or a fallback string when that message is empty.
                        if (!TextUtils.isEmpty(data)) {
                            String title = controller.getActivity().getString(ResourceHelper.getString(controller.getActivity(), "bdp_account_login_find_pass"));
                            WebActivity.show(controller.getActivity(), title, UrlUtil.buildUrl(controller.getContext(), data));
                        } else {
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtil.show(controller.getContext(), ResourceHelper.getString(controller.getContext(), "bdp_error_fail_get_address"));
                            } else {
                                ToastUtil.show(controller.getContext(), errorMsg);
                            }
                        }
                    }
                });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read as typed. Empty input only toasts and returns, before any
                // analytics or loading indicator.
                final String account = accountEdit.getEditableText().toString();
                String password = passwordEdit.getEditableText().toString();

                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(controller.getActivity(), ResourceHelper.getString(controller.getActivity(), "bdp_error_empty_username"));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(controller.getActivity(), ResourceHelper.getString(controller.getActivity(), "bdp_error_empty_password"));
                    return;
                }

                // Analytics tag 10 is recorded only after both fields pass the empty checks.
                TagRecorder.onTag(controller.getActivity(), AnalyticsTags.getTag(10));

                controller.loadStatusShow(
                        ResourceHelper.getString(controller.getContext(), "bdp_dialog_loading_login"));

                // Token login needs three things: a current passport, an account text equal to its
                // display name, and a tag equal to the encoding of the typed account. The tag
                // holds that value only if the form was filled from a passport with a sign and the
                // password was not edited since. Example: pick saved user "abc" with a sign, so
                // the tag is encode("abc"). Pressing login unchanged takes the token path. Typing
                // one character clears the tag, so the typed password is sent instead.
                String txtPass = ByteCodec2.encode(account.getBytes());
                if (
                        currentUser != null &&
                                account.equals(currentUser.getDisplayName()) &&
                                txtPass.equals(passwordEdit.getTag())
                        ) {
                    //使用token登录
                    PassportApi.loginWithAutoLoginToken(controller.getContext(), account, currentUser.getToken(), new ICallback<Object>() {
                        @Override
                        public void onCallback(int what, String errorMsg, Object data) {
                            // Both login callbacks record tag 204 with success meaning what == 0,
                            // then hide the loader before handling the result.
                            TagBuilder builder = TagBuilder.create(204);
                            TagRecorder.onTag(controller.getContext(), builder.setSuccess(what == 0));

                            // 登录处理完成，关闭登录加载框
                            controller.loadStatusHide();

                            // 处理登录结果
                            if (what == 0) {
                                // On success the returned data is treated as a LoginUser and
                                // handed to VisitorBindFlow, which takes over navigation.
                                VisitorBindFlow flow = new VisitorBindFlow(controller.getViewControllerManager(), (LoginUser) data);
                                flow.startFlow();
                            } else if (what == 36100 && data instanceof LoginContext) {
                                // Code 36100 with a LoginContext payload starts the upgrade flow
                                // at its account-confirmation step.
                                UpgradeFlowController upgradeFlow = new UpgradeFlowController(
                                        controller.getViewControllerManager(), (LoginContext) data);
                                upgradeFlow.showAccountConfirm();
                            } else {
                                // On 36005 the password field is cleared, which drops the tag, and
                                // the stored token sign is blanked. Loading or picking this
                                // passport later then fills an empty password instead of the
                                // placeholder.
                                if (what == 36005) {
                                    //token过期
                                    passwordEdit.setText("");
                                    currentUser.getToken().setSign("");
                                }

                                ToastUtil.show(controller.getContext(), errorMsg);

                                // Every remaining failure toasts the server message and lets the
                                // controller refresh its adapter.
                                notifyController();
                            }
                        }
                    });
                } else {
                    // Code 34100 with a LoginContext leads to account confirmation and 34101 to
                    // upgrade registration. Any other non-zero code toasts and notifies the
                    // controller.
                    PassportApi.loginWithPassword(controller.getContext(), account, password, new ICallback<Object>() {
                        @Override
                        public void onCallback(int what, String errorMsg, Object data) {
                            TagBuilder builder = TagBuilder.create(204);
                            TagRecorder.onTag(controller.getContext(), builder.setSuccess(what == 0));

                            // 登录处理完成，关闭登录加载框
                            controller.loadStatusHide();

                            // 处理登录结果
                            if (what == 0) {
                                VisitorBindFlow flow = new VisitorBindFlow(controller.getViewControllerManager(), (LoginUser) data);
                                flow.startFlow();
                            } else if (what == 34100 && data instanceof LoginContext) {
                                UpgradeFlowController upgradeFlow = new UpgradeFlowController(
                                        controller.getViewControllerManager(), (LoginContext) data);
                                upgradeFlow.showAccountConfirm();
                            } else if (what == 34101 && data instanceof LoginContext) {
                                UpgradeFlowController upgradeFlow = new UpgradeFlowController(
                                        controller.getViewControllerManager(), (LoginContext) data);
                                upgradeFlow.showUpgradeRegister();
                            } else {
                                ToastUtil.show(controller.getContext(), errorMsg);

                                notifyController();
                            }
                        }
                    });
                }
            }
        });

        // The logo is set to GONE for either value of flag.
        if (flag) {
            logoImage.setVisibility(View.GONE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        // 加载上次登录账户
        PassportApi.loadManualLoginPassports(controller.getContext(), 1,
                new ICallback<List<PassportInfo>>() {
                    @Override
                    public void onCallback(int what, String errorMsg, List<PassportInfo> data) {
                        if (what == 0 && data != null && data.size() > 0) {
                            if (TextUtils.isEmpty(accountEdit.getText()) && TextUtils.isEmpty(passwordEdit.getText())) {
                                currentUser = data.get(0);
                                accountEdit.setText(currentUser.getDisplayName());

                                //有token使用token登录
                                if (currentUser.getToken() != null && !TextUtils.isEmpty(currentUser.getToken().getSign())) {
                                    String txtPass = ByteCodec2.encode(currentUser.getDisplayName().getBytes());
                                    // The password field shows only the first 12 characters, so
                                    // the encoded string must be at least 12 characters long. The
                                    // full string goes into the tag on the next line, after the
                                    // watcher has already cleared it.
                                    passwordEdit.setText(txtPass.substring(0, 12));
                                    passwordEdit.setTag(txtPass);
                                } else {
                                    passwordEdit.setText("");
                                }
                            }

                            // When the adapter reports that its list has become empty, the list
                            // and arrow are hidden and both fields are cleared.
                            historyAdapter = new AccountHistoryAdapter(controller.getContext(), data);
                            historyAdapter.show(historyLayout, new AccountHistoryAdapter.OnEmptyListener() {
                                @Override
                                public void onEmpty() {
                                    historyLayout.setVisibility(View.GONE);
                                    arrowIcon.setVisibility(View.GONE);
                                    accountEdit.setText("");
                                    passwordEdit.setText("");
                                }
                            });
                            historyAdapter.setOnItemClickListener(new AccountHistoryAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(PassportInfo user) {
                                    // Picking an entry replaces currentUser and refills both
                                    // fields with the same placeholder-and-tag rule used on load.
                                    // It then closes the list.
                                    currentUser = user;

                                    accountEdit.setText(user.getDisplayName());

                                    //有token使用token登录
                                    if (currentUser.getToken() != null && !TextUtils.isEmpty(currentUser.getToken().getSign())) {
                                        String txtPass = ByteCodec2.encode(user.getDisplayName().getBytes());
                                        passwordEdit.setText(txtPass.substring(0, 12));
                                        passwordEdit.setTag(txtPass);
                                    } else {
                                        passwordEdit.setText("");
                                    }

                                    historyLayout.setVisibility(View.GONE);
                                    arrowIcon.setImageResource(ResourceHelper.getDrawable(controller.getContext(), "bdp_account_icon_unfold_selector"));
                                }
                            });
                            historyAdapter.setOnItemDeleteListener(new AccountHistoryAdapter.OnItemDeleteListener() {
                                @Override
                                public void onItemDelete(PassportInfo user) {
                                    // Deleting the entry that is currently shown clears both
                                    // fields. currentUser is left as it was, but the cleared tag
                                    // keeps login off the token path.
                                    String account = accountEdit.getText().toString();

                                    if (user.getDisplayName().equals(account)) {
                                        accountEdit.setText("");
                                        passwordEdit.setText("");
                                    }
                                }
                            });

                            // The arrow shows only after at least one saved passport was loaded.
                            arrowIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });

        updateLoginButton();
    }

    /**
     * Only ever enables the button. It returns without any change when either field is empty, so
     * nothing here disables it again.
     */
    private void updateLoginButton() {
        String account = accountEdit.getEditableText().toString();
        String password = passwordEdit.getEditableText().toString();
        if (TextUtils.isEmpty(account)) {
            return;
        }

        if (TextUtils.isEmpty(password)) {
            return;
        }

        loginButton.setEnabled(true);
    }

    /**
     * Only controllers that implement AccountStateListener are told to refresh; any other
     * controller is left alone.
     */
    private void notifyController() {
        if (controller instanceof AccountStateListener) {
            ((AccountStateListener) controller).refreshAdapter();
        }
    }

    /**
     * Rebuilds the views and listeners only when rootView is null, and otherwise returns the panel
     * already built.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }

        return rootView;
    }
}
