/*
 * Builds and drives a username-and-password registration screen. onCreateView inflates the layout
 * and stores each widget in a field. onInitView reads those fields, so it has to run after
 * onCreateView, and attaches all listeners. Edits to the account, password and verification code
 * fields toggle that field's clear icon and re-run updateRegisterButton. The register click checks
 * the input again, passes it to PassportApi.registerByUsername and keeps a loading state until the
 * callback reports the outcome, while the agreement link looks up its page address once and caches
 * it in agreementUrl.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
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
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.utils.ToastUtil;

public class BaiduRegisterController extends ViewController implements View.OnTouchListener {

    /**
     * Fallback page for the agreement link, cached when PassportApi.getRegisterUrl reports a
     * nonzero type or an empty address.
     */
    private static final String AGREEMENT_URL = "http://accounts.example/passport/agreement";

    private TextView backText;
    private ImageView closeIcon;
    private EditText accountEdit;
    private ImageView accountClearIcon;
    private EditText passwordEdit;
    private ImageView passwordClearIcon;
    private ImageView passwordToggleIcon;
    /**
     * True while the password field uses the masked password input type; the toggle icon reads it
     * to choose the direction of each switch and then flips it.
     */
    private boolean passwordMasked = true;
    private LinearLayout verifyCodeLayout;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeClearIcon;
    private ImageView verifyCodeImage;
    private ImageView verifyCodeLoadingIcon;
    private ImageView changeVerifyCodeIcon;
    private Button registerButton;
    private TextView agreementText;

    private boolean agreementAccepted = true;
    /**
     * Agreement page address, set by the first lookup callback from either the returned url or the
     * fallback; while it is empty, a click on the agreement link fetches it before opening the
     * page.
     */
    private String agreementUrl;

    public BaiduRegisterController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // The layout and every view id are resolved by name through ResourceHelper, so renaming a
        // layout resource or id means changing the matching string here.
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(activity, "bdp_view_controller_account_register_baidu"), null);

        backText = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtBack"));
        closeIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
        accountEdit = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtAccount"));
        accountClearIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgAccountDel"));
        passwordEdit = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtPass"));
        passwordClearIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgPassDel"));
        passwordToggleIcon = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgPasswordShow"));
        verifyCodeLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "linVerifycode"));
        verifyCodeEdit = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtVerifycode"));
        verifyCodeClearIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgVerifycodeDel"));
        verifyCodeImage = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgVerifycode"));
        verifyCodeLoadingIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgVerifycodeLoading"));
        changeVerifyCodeIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgChangeVerifycode"));
        registerButton = (Button) view.findViewById(ResourceHelper.getId(activity, "btnRegister"));
        agreementText = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtAgreement"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), AnalyticsTags.getTag(81));
                // When showPrevious(null) returns false, the back action falls through to
                // finishing the hosting activity.
                if (!showPrevious(null)) {
                    finishActivityFromController();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), AnalyticsTags.getTag(82));
                // Unlike the back text, the close icon finishes the activity without trying an
                // earlier controller first.
                finishActivityFromController();
            }
        });

        // This class's onTouch returns false, so attaching it here never consumes touches and the
        // field keeps its normal focus and cursor handling.
        accountEdit.setOnTouchListener(this);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field both has focus and holds text; the
                // focus listener below applies the same rule when focus moves, so together they
                // keep the icon in step with both kinds of change.
                if (accountEdit.isFocused() && s.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.GONE);
                }

                // Every edit re-checks whether the register button can be enabled.
                updateRegisterButton();
            }
        });

        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountEdit.getText().length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.GONE);
                }
            }
        });

        accountClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above with an empty string, which hides this
                // icon and re-runs updateRegisterButton.
                accountEdit.setText("");
            }
        });

        passwordEdit.setOnTouchListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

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
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordEdit.getText().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.GONE);
                }
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the password field, such as the keyboard's done key, only
                // hides the soft keyboard, and returning true reports it as handled.
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        passwordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });

        passwordToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), AnalyticsTags.getTag(101));
                // For example, in the initial state passwordMasked is true, so a tap takes the
                // else branch, switches to the visible-password variation, shows the shown icon
                // and stores false; the next tap reverses all three.
                if (!passwordMasked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordMasked = true;

                    passwordToggleIcon.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_account_icon_pwd_hidden"));
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordMasked = false;

                    passwordToggleIcon.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_account_icon_pwd_shown"));
                }

                // Setting a password input type can switch the field to a monospace typeface, so
                // sans-serif is applied again after either branch to keep the text looking the
                // same.
                passwordEdit.setTypeface(Typeface.SANS_SERIF);
            }
        });

        verifyCodeEdit.setOnTouchListener(this);
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearIcon.setVisibility(View.GONE);
                }

                updateRegisterButton();
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearIcon.setVisibility(View.GONE);
                }
            }
        });

        verifyCodeClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.setText("");
            }
        });

        changeVerifyCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        registerButton.setOnTouchListener(this);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click checks the input on its own rather than relying on the button's
                // enabled state, testing account, password and then code, and stops at the first
                // empty one with a toast.
                String account = accountEdit.getEditableText().toString();
                String password = passwordEdit.getEditableText().toString();
                String verifyCode = verifyCodeEdit.getEditableText().toString();

                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(getContext(), ResourceHelper.getString(getContext(), "bdp_error_empty_username"));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getContext(), ResourceHelper.getString(getContext(), "bdp_error_empty_password"));
                    return;
                }

                // A code is required only while its row is visible; with the row hidden, an empty
                // code is passed to the request as it is.
                if (verifyCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.show(getContext(), ResourceHelper.getString(getContext(), "bdp_error_empty_verifycode"));
                    return;
                }

                TagRecorder.onTag(getContext(), AnalyticsTags.getTag(87));

                ICallback<Object> callback = new ICallback<Object>() {
                    @Override
                    public void onCallback(int errno, String errmsg, Object data) {
                        // An errno of 0 counts as success; any other value shows errmsg as a
                        // toast.
                        if (errno != 0) {
                            ToastUtil.show(getContext(), errmsg);
                        } else {
                            onRegisterSuccess();
                        }
                        loadStatusHide();
                    }
                };
                // The loading state is shown only for a started request. The callback hides it
                // again, so it is dismissed on either outcome.
                if (PassportApi.registerByUsername(getContext(), account, password, verifyCode, callback)) {
                    loadStatusShow(null);
                }
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), AnalyticsTags.getTag(68));

                // After the first lookup has filled agreementUrl, clicks open the page directly
                // without querying PassportApi again.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebActivity.show(getContext(), null, agreementUrl);
                } else {
                    PassportApi.getRegisterUrl(getContext(), new ICallback<String>() {
                        @Override
                        public void onCallback(int type, String msg, String url) {
                            // A result is accepted only with type 0 and a nonempty url; any other
                            // outcome caches the fallback, so the page opens in both cases and
                            // later clicks reuse whichever address was stored.
                            if (type == 0
                                && !TextUtils.isEmpty(url)) {
                                agreementUrl = url;
                            } else {
                                agreementUrl = AGREEMENT_URL;
                            }

                            WebActivity.show(getContext(), null, agreementUrl);
                        }
                    });
                }
            }
        });

        // Runs once after all listeners are attached, so the button reflects any text already
        // present in the fields.
        updateRegisterButton();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false never consumes the event, so the edits and the button still get their
        // normal focus, cursor and click handling.
        return false;
    }

    /**
     * Enables the register button once the account is nonempty, the password has at least 6
     * characters and, while the verification row is visible, a code is entered; for example,
     * account "abc" with password "12345" stops at the length check. Each early return leaves the
     * enabled state as it was, because this method only ever sets it to true.
     */
    private void updateRegisterButton() {
        final String account = accountEdit.getEditableText().toString();
        final String password = passwordEdit.getEditableText().toString();
        final String verifyCode = verifyCodeEdit.getEditableText().toString();

        if (TextUtils.isEmpty(account)) {
            return;
        }

        if (TextUtils.isEmpty(password) || password.length() < 6) {
            return;
        }

        if (verifyCodeLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(verifyCode)) {
                return;
            }
        }

        registerButton.setEnabled(true);
    }

    /**
     * Shows or hides the whole verification row; updateRegisterButton and the register click both
     * read its visibility to decide whether a code is required.
     */
    private void setVerifyCodeVisible(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the captcha image for the animated loading icon and back. INVISIBLE rather than GONE
     * keeps both views' space reserved, so the row does not shift, and the loading icon's
     * background has to be an AnimationDrawable or the cast throws ClassCastException.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            verifyCodeImage.setVisibility(View.INVISIBLE);
            verifyCodeLoadingIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) verifyCodeLoadingIcon.getBackground()).start();
        } else {
            verifyCodeImage.setVisibility(View.VISIBLE);
            verifyCodeLoadingIcon.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) verifyCodeLoadingIcon.getBackground()).stop();
        }
    }

    /**
     * Called from the register callback when errno is 0, before loadStatusHide runs.
     */
    private void onRegisterSuccess() {
    }
}
