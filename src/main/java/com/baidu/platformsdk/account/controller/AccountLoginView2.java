/*
 * Builds the account-and-password login screen and sends its actions to the hosting
 * ViewController. The constructor inflates the layout and wires listeners, and also starts an
 * asynchronous load of saved accounts that can prefill both fields. Login takes one of two paths.
 * A saved account whose placeholder password is untouched logs in with its stored token; anything
 * else logs in with the typed password. Both results fan out by code to the bind flow, the upgrade
 * flow, a forbidden dialog or a toast. The password field's tag carries the shared state that
 * decides which path is taken.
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
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.AccountStateListener;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.UpgradeFlowController;
import com.baidu.platformsdk.account.VisitorBindFlow;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.history.AccountHistoryAdapter;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.protocol.crypto.ByteCodec2;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;

import java.util.Hashtable;
import java.util.List;

/**
 * Holds no state outside its views and the selected history entry, so one instance serves one
 * inflated layout.
 */
public class AccountLoginView2 {
    
    /**
     * Inflated root of the screen; getView rebuilds everything when this is still null.
     */
    private View mRoot;
    private ViewController mViewController;

    /**
     * Focus holder for the history list: the arrow gives it focus when opening the list, and
     * losing that focus collapses the list again.
     */
    private EditText mFocusEditText;
    private EditText mAccountEdit;
    private ImageView mAccountClear;
    private ImageView mAccountMore;
    private EditText mPasswdEdit;
    private ImageView mPasswdClear;
    private TextView mForgetPasswd;
    private Button mLoginBtn;
    private Button mRegisterBtn;

    private ImageView mLogoImageView;
    private LinearLayout mAccountPopupWindow;
    /**
     * Set only after the saved-account load returns a non-empty list; it stays null otherwise.
     */
    private AccountHistoryAdapter mAccountPopup;
    /**
     * History entry last chosen or prefilled. The token login path is used only while the typed
     * account equals its display name.
     */
    private PassportInfo mSelectedAccount;

    private View mAccountLinne;
    private View mPassLine;
    private TextView mPhoneLogin;
    private TextView mOtherLogin;


    /**
     * Stored, but the logo ends up hidden whichever value it holds, because both branches in
     * bindListeners set GONE.
     */
    private boolean mIsShowLogo = false;

    /**
     * Builds the views at once, so the controller must already supply a Context here.
     */
    public AccountLoginView2(ViewController vc, boolean isShowLogo) {
        mViewController = vc;
        mIsShowLogo = isShowLogo;
        initViews();
    }

    /**
     * Every view is looked up by resource name through ResourceHelper, so renaming an id in the
     * layout breaks the matching cast or lookup. bindListeners runs last, after all fields are
     * assigned.
     */
    private void initViews() {
        Context context = mViewController.getContext();
        LayoutInflater factory = LayoutInflater.from(context);
        mRoot = factory.inflate(ResourceHelper.getLayout(context, "bdp_controller_account_login_dk_new"), null);


        mFocusEditText = (EditText) mRoot.findViewById(ResourceHelper.getId(context, "edtFocus"));
        mAccountEdit = (EditText) mRoot.findViewById(ResourceHelper.getId(context, "edtAccount"));
        mAccountClear = (ImageView) mRoot.findViewById(ResourceHelper.getId(context, "imgAccountDel"));
        mAccountMore = (ImageView) mRoot.findViewById(ResourceHelper.getId(context, "imgArrow"));
        mPasswdEdit = (EditText) mRoot.findViewById(ResourceHelper.getId(context, "edtPass"));
        mPasswdClear = (ImageView) mRoot.findViewById(ResourceHelper.getId(context, "imgPassDel"));
        mForgetPasswd = (TextView) mRoot.findViewById(ResourceHelper.getId(context, "txtFindPass"));
        mLoginBtn = (Button) mRoot.findViewById(ResourceHelper.getId(context, "btnLogin"));
        mRegisterBtn = (Button) mRoot.findViewById(ResourceHelper.getId(context, "btnRegister"));
        // The register button shows only when the protocol config flag is exactly the string "1";
        // any other value, including null, hides it.
        if (TextUtils.equals(ProtocolConfig2.getInstance().getIsOpenRegister(), "1")) {
            mRegisterBtn.setVisibility(View.VISIBLE);
        } else {
            mRegisterBtn.setVisibility(View.GONE);
        }

        mLogoImageView = (ImageView) mRoot.findViewById(ResourceHelper.getId(context, "imgLogo"));
        mAccountPopupWindow = (LinearLayout) mRoot.findViewById(ResourceHelper.getId(context, "linHistory"));
        mAccountLinne = mRoot.findViewById(ResourceHelper.getId(context, "line_account"));
        mPassLine = mRoot.findViewById(ResourceHelper.getId(context, "line_pass"));
        mPhoneLogin = (TextView) mRoot.findViewById(ResourceHelper.getId(context, "tv_phone_login"));
        mOtherLogin = (TextView) mRoot.findViewById(ResourceHelper.getId(context, "tv_other_login"));


        bindListeners();

    }

    private final String loginMode = "1";


    /**
     * Besides wiring clicks and focus, this sets the logo visibility, starts the saved-account
     * load and finally enables the login button. The callbacks read the fields when they fire, not
     * when they are bound.
     */
    private void bindListeners() {
        mAccountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and text. INVISIBLE keeps
                // its layout space, so the field does not shift.
                if (mAccountEdit.isFocused() && s.length() > 0) {
                    mAccountClear.setVisibility(View.VISIBLE);
                } else {
                    mAccountClear.setVisibility(View.INVISIBLE);
                }

                enableLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline turns to the highlight color while the field is focused and back
                // to the neutral color otherwise.
                if (hasFocus) {
                    mAccountLinne.setBackgroundResource(ResourceHelper.getColor(mViewController.getContext(), "bdp_color_296cfe"));
                } else {
                    mAccountLinne.setBackgroundResource(ResourceHelper.getColor(mViewController.getContext(), "bdp_color_dfdfdf"));
                }


                // This repeats the text watcher's rule so the icon also updates when focus moves
                // without any text changing.
                if (hasFocus && mAccountEdit.getText().length() > 0) {
                    mAccountClear.setVisibility(View.VISIBLE);
                } else {
                    mAccountClear.setVisibility(View.INVISIBLE);
                }
            }
        });


        mAccountClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the password as well fires its watcher, which drops the saved-token
                // tag, so the next login with a retyped account uses the password path.
                mAccountEdit.setText("");
                mPasswdEdit.setText("");

            }
        });

        mFocusEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus loss matters here: the arrow resets to "unfold" and the list hides.
                // This is how tapping elsewhere closes the list.
                if (!hasFocus) {
                    mAccountMore.setImageResource(ResourceHelper.getDrawable(mViewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    mAccountPopupWindow.setVisibility(View.GONE);
                }
            }
        });

        mAccountMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the history list, keeping the arrow icon in step with its visibility.
                if (mAccountPopupWindow.getVisibility() == View.VISIBLE) {
                    mAccountMore.setImageResource(ResourceHelper.getDrawable(mViewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    mAccountPopupWindow.setVisibility(View.GONE);
                } else {

                    mAccountMore.setImageResource(ResourceHelper.getDrawable(mViewController.getContext(),
                            "bdp_account_icon_fold_selector"));
                    mAccountPopupWindow.setVisibility(View.VISIBLE);
                    // Moving focus to the holder makes the next focus change elsewhere fire its
                    // listener, which collapses the list.
                    mFocusEditText.requestFocus();
                }
            }
        });

        mPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "switch_duokuphone_click");
                AnalyticsLogger.log("sdkvdetail", hashtable);
                ActionTracker.getInstance(mViewController.getActivity()).track("switch_duokuphone_click");

                // For any other controller type the click only logs and tracks the event; nothing
                // is shown.
                if (mViewController instanceof LoginBaiduViewNewControllerFt) {
                    ((LoginBaiduViewNewControllerFt) mViewController).showPhoneLogin();
                }


            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //注册
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "login_register_click");
                AnalyticsLogger.log("sdkvdetail", hashtable);
                ActionTracker.getInstance(mViewController.getActivity()).track("login_register_click");
                // Same pattern as the phone-login switch: log and track the click, then open
                // registration only on the new-style controller.
                if (mViewController instanceof LoginBaiduViewNewControllerFt) {
                    ((LoginBaiduViewNewControllerFt) mViewController).showRegister();
                }
            }
        });


        mPasswdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as the account field, applied to the password clear icon.
                if (mPasswdEdit.isFocused() && s.length() > 0) {
                    mPasswdClear.setVisibility(View.VISIBLE);
                } else {
                    mPasswdClear.setVisibility(View.INVISIBLE);
                }

                enableLoginButton();

                // Any change to the password text clears the tag, so a saved-token login survives
                // only while the prefilled placeholder is untouched. Callers that prefill must set
                // the tag after setText, or this line wipes it.
                mPasswdEdit.setTag(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Hashtable<String, String> hashtable2 = new Hashtable<String, String>();
                hashtable2.put("actionname", "switch_variety_click");
                AnalyticsLogger.log("sdkvdetail", hashtable2);
                ActionTracker.getInstance(mViewController.getActivity()).track("switch_variety_click");

                // Switches back to the default login screen, again only on the new-style
                // controller.
                if (mViewController != null && mViewController instanceof LoginBaiduViewNewControllerFt) {
                    ((LoginBaiduViewNewControllerFt) mViewController).showDefaultLogin();
                }

            }
        });

        mPasswdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPassLine.setBackgroundResource(ResourceHelper.getColor(mViewController.getContext(), "bdp_color_296cfe"));
                } else {
                    mPassLine.setBackgroundResource(ResourceHelper.getColor(mViewController.getContext(), "bdp_color_dfdfdf"));
                }
                if (hasFocus && mPasswdEdit.getText().length() > 0) {
                    mPasswdClear.setVisibility(View.VISIBLE);
                } else {
                    mPasswdClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        mPasswdClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The watcher then clears the tag, so the token path is no longer possible for
                // this entry until it is selected again.
                mPasswdEdit.setText("");
            }
        });

        mForgetPasswd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "login_password_click");
                AnalyticsLogger.log("sdkvdetail", hashtable);
                if (mViewController != null && mViewController.getActivity() != null) {
                    ActionTracker.getInstance(mViewController.getActivity()).track("login_password_click");
                }

                // The loader stays up until the URL request calls back; every outcome below hides
                // it first.
                mViewController.loadStatusShow(null);

                PassportApi.getUserPasswordUrl(mViewController.getContext(), 1, new ICallback<String>() {

                    @Override
                    public void onCallback(int code, String errMsg, String result) {
                        mViewController.loadStatusHide();

                        // A non-empty URL opens in WebActivity after UrlUtil builds it. With no
                        // URL, the server message is toasted, or a generic failure string when
                        // that message is empty.
                        if (!TextUtils.isEmpty(result)) {
                            String title = mViewController.getActivity().getString(
                                    ResourceHelper.getString(mViewController.getActivity(), "bdp_account_login_find_pass"));
                            WebActivity.show(mViewController.getActivity(), title, UrlUtil.buildUrl(mViewController.getContext(), result));
                        } else if (TextUtils.isEmpty(errMsg)) {
                            ToastUtil.show(mViewController.getContext(), ResourceHelper.getString(mViewController.getContext(),
                                    "bdp_error_fail_get_address"));
                        } else {
                            ToastUtil.show(mViewController.getContext(), errMsg);
                        }
                    }
                });
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are read at click time. In the token path the password is the
                // 12-character placeholder and goes unused.
                final String account = mAccountEdit.getEditableText().toString();
                final String password = mPasswdEdit.getEditableText().toString();
                // The account is checked before the password, so with both empty only the username
                // error is shown.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(mViewController.getActivity(),
                            ResourceHelper.getString(mViewController.getActivity(), "bdp_error_empty_username"));
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(mViewController.getActivity(),
                            ResourceHelper.getString(mViewController.getActivity(), "bdp_error_empty_password"));
                    return;
                }

                //登录
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "login_bridetra_click");
                AnalyticsLogger.log("sdkvdetail", hashtable);
                ActionTracker.getInstance(mViewController.getActivity()).track("login_bridetra_click");


                mViewController
                        .loadStatusShow(ResourceHelper.getString(mViewController.getContext(), "bdp_dialog_loading_login"));
                // The account is encoded the same way as during prefill. The token path needs the
                // selected entry's display name to match, and this encoding to equal the full
                // value in the password tag. For example, if the encoding is 20 characters, the
                // field shows the first 12 while the tag holds all 20. Any edit clears the tag and
                // forces the password path.
                String en = ByteCodec2.encode(account.getBytes());
                // 密码框仍是已保存账号填入的内容时，使用已保存的登录信息登录
                if (mSelectedAccount != null && account.equals(mSelectedAccount.getDisplayName())
                        && en.equals(mPasswdEdit.getTag())) {

                    // Sends the stored token of the selected entry instead of a password. Its
                    // outcome codes differ from those of the password path below.
                    PassportApi.loginWithAutoLoginToken(mViewController.getContext(), account,
                            mSelectedAccount.getToken(), new ICallback<Object>() {

                                @Override
                                public void onCallback(int code, String errMsg, Object result) {
                                    mViewController.loadStatusHide();
                                    // Success hands the LoginUser result to VisitorBindFlow, which
                                    // takes over the rest of the flow.
                                    if (code == 0) {
                                        VisitorBindFlow visitorBind = new VisitorBindFlow(mViewController
                                                .getViewControllerManager(), (LoginUser) result);

                                        visitorBind.startFlow();
                                    } else if (code == 36100 && result instanceof LoginContext) {
                                        // This applies only to code 36100 with a LoginContext
                                        // result. The same code with another result type falls
                                        // through to the toast branch.
                                        UpgradeFlowController upgrade = new UpgradeFlowController(mViewController
                                                .getViewControllerManager(), (LoginContext) result);
                                        upgrade.showAccountConfirm();
                                    } else if (code == 95) {

                                        // The confirm listener is empty, so dismissing the dialog
                                        // just leaves the user on this screen.
                                        AccountForbiddenProcessor.showForbiddenDialog(mViewController.getActivity(), errMsg, new OnConfirmListener() {

                                            @Override
                                            public void onConfirm() {

                                            }
                                        });
                                    } else {
                                        // On code 36005 the password and the in-memory token sign
                                        // are cleared. Selecting this entry again from the history
                                        // then finds an empty sign, leaving the password field
                                        // empty and forcing a typed password.
                                        if (code == 36005) {
                                            mPasswdEdit.setText("");
                                            mSelectedAccount.getToken().setSign("");
                                        }
                                        ToastUtil.show(mViewController.getContext(), errMsg);

                                        // Each unhandled failure asks the host to refresh its
                                        // account list, which may change after a failed login.
                                        notifyHostRefresh();
                                    }
                                }
                            });
                } else {
                    // The typed password goes to PassportApi as is. The codes below are 34100 and
                    // 34101, not the token path's 36100.
                    PassportApi.loginWithPassword(mViewController.getContext(), account, password, new ICallback<Object>() {

                        @Override
                        public void onCallback(int code, String errMsg, Object result) {
                            mViewController.loadStatusHide();
                            // Both the Bridetra-specific and overall success events are logged and
                            // tracked, in that order, before the bind flow starts.
                            if (code == 0) {

                                //多酷登录成功
                                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                                hashtable.put("actionname", "login_bridetra_success");
                                AnalyticsLogger.log("sdkvdetail", hashtable);

                                //完整登录成功
                                Hashtable<String, String> hashtable2 = new Hashtable<String, String>();
                                hashtable2.put("actionname", "login_success");
                                AnalyticsLogger.log("sdkvdetail", hashtable2);
                                ActionTracker.getInstance(mViewController.getActivity()).track("login_bridetra_success");
                                ActionTracker.getInstance(mViewController.getActivity()).track("login_success");


                                VisitorBindFlow visitorBind = new VisitorBindFlow(mViewController
                                        .getViewControllerManager(), (LoginUser) result);
                                visitorBind.startFlow();
                            } else if (code == 34100 && result instanceof LoginContext) {
                                // Code 34100 with a LoginContext asks the user to confirm the
                                // account.
                                UpgradeFlowController controller = new UpgradeFlowController(mViewController
                                        .getViewControllerManager(), (LoginContext) result);

                                controller.showAccountConfirm();
                            } else if (code == 34101 && result instanceof LoginContext) {
                                // Code 34101 with a LoginContext goes straight to the upgrade
                                // login screen.
                                UpgradeFlowController controller = new UpgradeFlowController(mViewController
                                        .getViewControllerManager(), (LoginContext) result);
                                controller.showUpgradeLogin();
                            } else if (code == 95) {
                                AccountForbiddenProcessor.showForbiddenDialog(mViewController.getActivity(), errMsg, new OnConfirmListener() {

                                    @Override
                                    public void onConfirm() {

                                    }
                                });
                            } else {
                                // The server message is toasted as is; an empty errMsg gives an
                                // empty toast.
                                ToastUtil.show(mViewController.getContext(), errMsg);
                                notifyHostRefresh();
                            }
                        }
                    });
                }
            }
        });

        // Both branches hide the logo, so mIsShowLogo has no visible effect here.
        if (mIsShowLogo) {
            mLogoImageView.setVisibility(View.GONE);
        } else {
            mLogoImageView.setVisibility(View.GONE);
        }

        // Loads saved manual-login accounts. Nothing happens on a non-zero code, a null list or an
        // empty list, so the arrow stays hidden and no adapter is created.
        PassportApi.loadManualLoginPassports(mViewController.getContext(), 1, new ICallback<List<PassportInfo>>() {

            @Override
            public void onCallback(int code, String errMsg, final List<PassportInfo> result) {
                if (code == 0 && result != null && result.size() > 0) {
                    // Prefill happens only when both fields are still empty, so text typed before
                    // this callback arrives is kept.
                    if (TextUtils.isEmpty(mAccountEdit.getText()) && TextUtils.isEmpty(mPasswdEdit.getText())) {
                        // The first list entry is used as the default selection.
                        mSelectedAccount = result.get(0);
                        mAccountEdit.setText(mSelectedAccount.getDisplayName());

                        if (mSelectedAccount.getToken() != null
                                && !TextUtils.isEmpty(mSelectedAccount.getToken().getSign())) {
                            String en = ByteCodec2.encode(mSelectedAccount.getDisplayName().getBytes());
                            // Order matters: setText fires the password watcher, which nulls the
                            // tag, and only then is the tag set to the full encoding. Swapping
                            // these two lines would always lose the tag.
                            mPasswdEdit.setText(en.substring(0, 12));
                            mPasswdEdit.setTag(en);
                        } else {
                            // Without a stored sign there is no token to use, so the user must
                            // type the password.
                            mPasswdEdit.setText("");
                        }
                    }

                    // The adapter fills the history container and owns its rows; this view only
                    // reacts through the three listeners.
                    mAccountPopup = new AccountHistoryAdapter(mViewController.getContext(), result);

                    mAccountPopup.show(mAccountPopupWindow,
                            new AccountHistoryAdapter.OnEmptyListener() {

                                @Override
                                public void onEmpty() {
                                    // When the last entry is removed, the list and arrow hide and
                                    // both fields clear, which also drops any saved-token tag.
                                    mAccountPopupWindow.setVisibility(View.GONE);
                                    mAccountMore.setVisibility(View.GONE);
                                    mAccountEdit.setText("");
                                    mPasswdEdit.setText("");
                                }
                            });

                    mAccountPopup.setOnItemClickListener(new AccountHistoryAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(PassportInfo account) {
                            // Picking an entry replaces the selection and repeats the prefill
                            // steps, including the same setText-then-setTag order.
                            mSelectedAccount = account;
                            mAccountEdit.setText(account.getDisplayName());

                            if (mSelectedAccount.getToken() != null
                                    && !TextUtils.isEmpty(mSelectedAccount.getToken().getSign())) {
                                String en = ByteCodec2.encode(account.getDisplayName().getBytes());
                                mPasswdEdit.setText(en.substring(0, 12));
                                mPasswdEdit.setTag(en);
                            } else {
                                mPasswdEdit.setText("");
                            }
                            // Closing the list here also resets the arrow, because closing the
                            // list directly does not move focus away from the focus holder.
                            mAccountPopupWindow.setVisibility(View.GONE);
                            mAccountMore.setImageResource(ResourceHelper.getDrawable(mViewController.getContext(),
                                    "bdp_account_icon_unfold_selector"));
                        }
                    });


                    mAccountPopup.setOnItemDeleteListener(new AccountHistoryAdapter.OnItemDeleteListener() {

                        @Override
                        public void onItemDelete(PassportInfo account) {
                            // Only when the deleted entry matches the typed account are the fields
                            // cleared. mSelectedAccount itself is left as it was.
                            String inputName = mAccountEdit.getText().toString();
                            if (account.getDisplayName().equals(inputName)) {
                                mAccountEdit.setText("");
                                mPasswdEdit.setText("");
                            }
                        }
                    });

                    // The arrow appears only once a non-empty history has loaded.
                    mAccountMore.setVisibility(View.VISIBLE);
                }
            }

        });

        // Called once here and on every text change. It enables the button unconditionally, so
        // empty input is caught by the toasts in the click handler instead.
        enableLoginButton();
    }

    /**
     * This always enables the button and ignores the field contents.
     */
    private void enableLoginButton() {
        mLoginBtn.setEnabled(true);
    }


    /**
     * 通知外界刷新
     */
    private void notifyHostRefresh() {
        // This is a no-op unless the controller also implements AccountStateListener.
        if (mViewController instanceof AccountStateListener) {
            ((AccountStateListener) mViewController).refreshAdapter();
        }
    }

    /**
     * Returns the existing root in the usual case, because the constructor has already built it;
     * initViews runs again only when mRoot is null.
     */
    public View getView() {
        if (mRoot == null) {
            initViews();
        }
        return mRoot;
    }
}
