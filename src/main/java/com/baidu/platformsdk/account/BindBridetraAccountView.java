/*
 * Inflates the account-and-password form used for the upgrade and runs its single login path.
 * Every control gets its own anonymous listener: text watchers and focus listeners toggle clear
 * icons and recolor the underline views, the arrow opens or closes the history list with the help
 * of focusEditText, and the find-password link fetches an address through PassportApi and opens it
 * in WebActivity. The login button reads both fields into login, which checks them, shows a
 * loading state, calls loginByAccessTokenPassword and passes the result to the
 * AccountResultCallback except when the account is forbidden. initViews performs every lookup
 * before bindListeners attaches handlers to those fields.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;

/**
 * Builds the view for upgrading a guest account by logging in with a Bridetra account name and
 * password.
 */
public class BindBridetraAccountView implements View.OnClickListener, View.OnTouchListener {
    public interface AccountBindListener {
        public void onConfirm(String account, String password);

        public void onVerify(String account, String password);

        public void onCancel();
    }

    private Context context;
    private ViewController viewController;
    private View rootView;

    /**
     * Takes focus whenever the history list opens; its focus listener collapses the list once
     * focus moves elsewhere.
     */
    private EditText focusEditText;
    private EditText accountEditText;
    private ImageView accountClearButton;
    private ImageView arrowButton;
    private EditText passwordEditText;
    private ImageView passwordClearButton;
    private TextView findPassTextView;
    private Button loginButton;
    private ImageView logoImage;
    /**
     * Toggled by the arrow button and hidden again when focusEditText loses focus.
     */
    private LinearLayout historyLayout;
    /**
     * accountLine and passwordLine are underline views recolored by the focus listeners of their
     * fields.
     */
    private View accountLine;
    private View passwordLine;

    private boolean hasBack;

    /**
     * May be null; login checks it before reporting any result.
     */
    private AccountResultCallback resultCallback;

    /**
     * Builds and wires the view immediately, so getView normally returns the finished tree.
     */
    public BindBridetraAccountView(ViewController viewController, boolean hasBack,
                                AccountResultCallback resultCallback) {
        this.viewController = viewController;
        this.hasBack = hasBack;
        this.resultCallback = resultCallback;
        initViews();
    }

    protected void initViews() {
        context = viewController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the tree stays detached until the caller of getView
        // attaches it.
        rootView = inflater.inflate(
                ResourceHelper.getLayout(context, "bdp_view_controller_account_visitor_bind_dk_account"), null);
        focusEditText = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtFocus"));
        accountEditText = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtAccount"));
        accountClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgAccountDel"));
        arrowButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgArrow"));
        passwordEditText = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPass"));
        passwordClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPassDel"));
        findPassTextView = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtFindPass"));
        loginButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnLogin"));
        logoImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgLogo"));
        historyLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linHistory"));
        accountLine = rootView.findViewById(ResourceHelper.getId(context, "line_account"));
        passwordLine = rootView.findViewById(ResourceHelper.getId(context, "line_pass"));
        // Must follow the lookups, since each listener captures these fields.
        bindListeners();
    }

    private void bindListeners() {
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has focus and holds text;
                // otherwise it is hidden with INVISIBLE, so its space stays reserved.
                if (accountEditText.isFocused() && s.length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });
        accountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline takes the focus color while the field is focused and goes back to
                // the neutral color when focus leaves; both are color resource ids set as the
                // background.
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(context, "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceHelper.getColor(context, "bdp_color_dfdfdf"));
                }
                if (hasFocus && accountEditText.getText().length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Clearing the account name also empties the password, so a new account is never tried
        // with the previous account's password.
        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEditText.setText("");
                passwordEditText.setText("");
            }
        });

        focusEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus matters here: the arrow resets to its unfold icon and the list
                // closes, so moving to any other field also folds the history.
                if (!hasFocus) {
                    arrowButton.setImageResource(ResourceHelper.getDrawable(context,
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the list is open it closes with the unfold icon; if closed it opens with the
                // fold icon and moves focus to focusEditText, which is what lets a later focus
                // change close it again.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    arrowButton.setImageResource(ResourceHelper.getDrawable(context,
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    arrowButton.setImageResource(ResourceHelper.getDrawable(context,
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusEditText.requestFocus();
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordEditText.isFocused() && s.length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
                // Any tag attached to the password field is cleared on each edit, after the icon
                // and button have been updated.
                passwordEditText.setTag(null);
            }
        });
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(context, "bdp_color_296cfe"));
                } else {
                    passwordLine.setBackgroundResource(ResourceHelper.getColor(context, "bdp_color_dfdfdf"));
                }
                if (hasFocus && passwordEditText.getText().length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
            }
        });

        findPassTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading state with no message while the address is requested; the
                // callback hides it before looking at the result.
                viewController.loadStatusShow(null);
                PassportApi.getUserPasswordUrl(context, 1, new ICallback<String>() {
                    @Override
                    public void onCallback(int resultCode, String message, String obj) {
                        viewController.loadStatusHide();

                        // A non-empty address is passed through UrlUtil.buildUrl and opened in
                        // WebActivity under the find-password title; otherwise the server message
                        // is toasted, or the generic address-failure text when the message is null
                        // or empty.
                        if (!TextUtils.isEmpty(obj)) {
                            String title = viewController.getActivity().getString(
                                    ResourceHelper.getString(context, "bdp_account_login_find_pass"));
                            WebActivity.show(viewController.getActivity(), title, UrlUtil.buildUrl(context, obj));
                        } else {
                            if (TextUtils.isEmpty(message)) {
                                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_fail_get_address"));
                            } else {
                                ToastUtil.show(context, message);
                            }
                        }
                    }
                });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read as typed and untrimmed; login does the validation.
                String account = accountEditText.getEditableText().toString();
                String password = passwordEditText.getEditableText().toString();
                login(account, password);
            }
        });

        // Sets the login button's initial state and hides the logo for this screen.
        updateLoginButton();
        logoImage.setVisibility(View.GONE);
    }

    private void updateLoginButton() {
        loginButton.setEnabled(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    public void login(String username, String pwd) {
        // Tracked before validation, so taps made with an empty field are counted too.
        ActionTracker.getInstance(viewController.getActivity()).track("guest_up_bridetra_click");

        // Username is checked before password: with both empty, only the empty-username toast
        // appears and no request is sent. TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_username"));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_password"));
            return;
        }

        // Reached only when both fields are non-empty; the loading state is hidden first thing in
        // the callback, whatever the result.
        viewController.loadStatusShow(ResourceHelper.getString(viewController.getContext(), "bdp_dialog_loading_login"));

        PassportApi.loginByAccessTokenPassword(viewController.getContext(), username, pwd, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String message, Object obj) {
                viewController.loadStatusHide();

                // Code 0 is tracked as a success and forwarded; 95 shows the forbidden-account
                // dialog with the message and is not forwarded; any other code is passed to
                // resultCallback unchanged.
                if (resultCode == 0) {
                    ActionTracker.getInstance(viewController.getActivity()).track("guest_up_bridetra_success");
                    if (resultCallback != null) {
                        resultCallback.onResult(resultCode, message, obj);
                    }
                } else if (resultCode == 95) {
                    AccountForbiddenProcessor.showForbiddenDialog(viewController.getActivity(), message,
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                }
                            });
                } else {
                    if (resultCallback != null) {
                        resultCallback.onResult(resultCode, message, obj);
                    }
                }
            }
        });
    }

    private void finishWithLoginResult() {
        Context activity = viewController.getViewControllerManager().getActivity();
        viewController.getViewControllerManager().setFinishActivityCallbackResult(0,
                activity.getString(ResourceHelper.getString(activity, "bdp_passport_login")), null);
    }

    public View getView() {
        // The constructor already inflated the tree, so this returns the same instance on each
        // call unless rootView is null.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }
}
