/*
 * Runs a bind screen where the user enters an account, a password and a verification code; the
 * actual requests go to a listener, of the interface declared below, that the owner sets. Tapping
 * get-code passes the normalized account to onConvert; if that returns true, the button is
 * disabled and shows a getting label, and the owner later reports the outcome through
 * onVerifyCodeSent. A successful send records boundAccount, reveals a sent tip and starts a
 * VerifyCodeCountdown, which relabels the button on each tick and restores it when stopped. The
 * complete button is enabled only while the account equals boundAccount and is a phone or email,
 * and the password and code are both non-empty. Tapping it passes all three to
 * onConvertWithPassword, and editing the account stops a running countdown.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.InputTextUtil;
import com.baidu.platformsdk.utils.ToastUtil;

public class NotBaiduBindController extends ViewController {

    /**
     * Receives both requests. If it is never set, the get-code and complete taps do nothing.
     */
    private Convert2BaiduActionListener convertListener;
    private ImageView closeView;
    private EditText accountInput;
    private ImageView accountClear;
    private EditText passwordInput;
    private ImageView passwordClear;
    private ImageView passwordToggle;
    private EditText verifyCodeInput;
    private ImageView verifyCodeClear;
    private TextView getVerifyCodeButton;
    private TextView sentTipView;
    private TextView loginMailView;
    private Button completeButton;
    /**
     * Created anew on each successful code send and null until the first one, which is why the
     * account watcher checks for null before stopping it.
     */
    private VerifyCodeCountdown countdown;
    private boolean passwordVisible = false;
    /**
     * Holds the account the last code was sent to. The complete button stays disabled for any
     * other account text, and the mail-login link builds its URL from this value.
     */
    private String boundAccount;

    public NotBaiduBindController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).
                inflate(ResourceHelper.getLayout(getContext(),
                        "bdp_view_controller_account_not_baidu_bind"),
                        null);
        closeView = (ImageView) view
                .findViewById(ResourceHelper.getId(getContext(), "imgClose"));
        accountInput = (EditText) view
                .findViewById(ResourceHelper.getId(getContext(), "edtAccount"));
        accountClear = (ImageView) view
                .findViewById(ResourceHelper.getId(getContext(), "imgAccountDel"));
        passwordInput = (EditText) view
                .findViewById(ResourceHelper.getId(getContext(), "edtPassword"));
        passwordClear = (ImageView) view
                .findViewById(ResourceHelper.getId(getContext(), "imgPasswordDel"));
        passwordToggle = (ImageView) view
                .findViewById(ResourceHelper.getId(getContext(), "imgPasswordShow"));
        verifyCodeInput = (EditText) view
                .findViewById(ResourceHelper.getId(getContext(), "edtVerifycode"));
        verifyCodeClear = (ImageView) view
                .findViewById(ResourceHelper.getId(getContext(), "imgVerifycodeDel"));
        getVerifyCodeButton = (TextView) view
                .findViewById(ResourceHelper.getId(getContext(), "txtGetVerifycode"));
        sentTipView = (TextView) view
                .findViewById(ResourceHelper.getId(getContext(), "txtSentTip"));
        loginMailView = (TextView) view
                .findViewById(ResourceHelper.getId(getContext(), "txtLoginMail"));
        completeButton = (Button) view
                .findViewById(ResourceHelper.getId(getContext(), "btnComplete"));
        // Forces opaque white text on the complete button, whatever colour the layout gives it.
        completeButton.setTextColor(Color.parseColor("#ffffffff"));


        return view;
    }

    @Override
    protected void onInitView(final Activity activity, View view) {
        TagRecorder.onTag(activity, AnalyticsTags.getTag(16));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivityFromController();
            }
        });

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The account clear icon uses INVISIBLE, so it keeps its layout space; the
                // password clear icon uses GONE instead.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClear.setVisibility(View.VISIBLE);
                } else {
                    accountClear.setVisibility(View.INVISIBLE);
                }
                updateCompleteState();

                // A changed account invalidates the pending verification code
                if (countdown != null && countdown.isRunning()) {
                    countdown.stop();
                }
            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClear.setVisibility(View.VISIBLE);
                } else {
                    accountClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });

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
                    passwordClear.setVisibility(View.VISIBLE);
                } else {
                    passwordClear.setVisibility(View.GONE);
                }

                updateCompleteState();
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClear.setVisibility(View.VISIBLE);
                } else {
                    passwordClear.setVisibility(View.GONE);
                }
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action on the password field only hides the soft keyboard.
                // Returning true consumes the action, so the default IME handling does not run.
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        passwordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordVisible starts false, so the first tap reveals the text. Only the
                // password field's type changes, and the icon is swapped to match.
                if (passwordVisible) {
                    passwordInput
                            .setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                    passwordToggle.setImageResource(ResourceHelper.getDrawable(
                            getContext(), "bdp_account_icon_pwd_hidden"));
                } else {
                    // Sets the visible-password variation with the text class to reveal the text.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                    passwordToggle.setImageResource(ResourceHelper.getDrawable(
                            getContext(), "bdp_account_icon_pwd_shown"));
                }
                // Runs after the input type change in both branches, so the font stays sans-serif
                // whether the text is masked or shown.
                Typeface tf = Typeface.SANS_SERIF;
                passwordInput.setTypeface(tf);
            }
        });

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
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.INVISIBLE);
                }

                updateCompleteState();
            }
        });

        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeInput.setText("");
            }
        });

        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(activity, AnalyticsTags.getTag(89));
                // Normalized the same way as in updateCompleteState and the complete tap. The
                // account that the flow later passes back to onVerifyCodeSent therefore compares
                // equal to what those checks read.
                String account = InputTextUtil.normalize(accountInput.getText().toString());
                // The button is disabled only when the listener reports that a request started. A
                // false return, such as an account that is neither phone nor email in the bind
                // flow, leaves it enabled and unchanged.
                if (convertListener != null && convertListener.onConvert(account)) {
                    getVerifyCodeButton.setEnabled(false);
                    getVerifyCodeButton.setText(ResourceHelper.getString(getContext(),
                            "bdp_account_visitor_bind_verifycode_getting"));
                }
            }
        });

        loginMailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagRecorder.onTag(activity, AnalyticsTags.getTag(90));
                // Falls back to a fixed default page when no mail-login URL can be derived, for
                // example when the helper returns empty text for boundAccount.
                String mailUrl = InputTextUtil.getMailLoginUrl(boundAccount);
                String url = TextUtils.isEmpty(mailUrl) ? "http://www.baidu.com/"
                        : mailUrl;
                WebActivity.show(
                        getContext(),
                        getContext().getString(
                                ResourceHelper.getString(getContext(),
                                        "bdp_account_visitor_bind_login_mail")),
                        url);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(activity, AnalyticsTags.getTag(91));
                String account = InputTextUtil.normalize(accountInput.getEditableText()
                        .toString());

                String password = passwordInput.getEditableText().toString();
                String verifyCode = verifyCodeInput.getEditableText().toString();

                // Sends the password and code as typed; only the account is normalized. Validity
                // was already enforced through the button's enabled state, and the listener's
                // return value is not used here.
                if (convertListener != null) {
                    convertListener.onConvertWithPassword(account, password, verifyCode);
                }
            }
        });

        // Runs once at setup. With no code sent yet, boundAccount is null, so the equals check
        // fails and the button starts disabled.
        updateCompleteState();

        super.onInitView(activity, view);
    }

    /**
     * Runs the account, password and code checks in that order and stops at the first failure. For
     * example, a matching account with password "abc" and an empty code leaves the button disabled
     * at the third check.
     */
    private void updateCompleteState() {
        String account = InputTextUtil
                .normalize(accountInput.getEditableText().toString());

        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();
        if (!isAccountValid(account)) {
            completeButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            completeButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            completeButton.setEnabled(false);
            return;
        }

        completeButton.setEnabled(true);
    }

    /**
     * Called by the owner with the send result. Code 0 stores the account and starts the
     * countdown; any other code restores the get-code label and enabled state and toasts the
     * message. isPhoneAccount picks the SMS tip and hides the mail-login link; otherwise the mail
     * tip shows with the link.
     */
    public void onVerifyCodeSent(int code, String message, boolean isPhoneAccount,
                                 final String account) {
        if (code == 0) {
            this.boundAccount = account;
            // Re-evaluated at once because boundAccount just changed. If the field still holds
            // this account and the password and code are filled, complete becomes enabled.
            updateCompleteState();

            sentTipView.setVisibility(View.VISIBLE);

            // The countdown is given this controller and drives the get-code button label until it
            // stops.
            countdown = new VerifyCodeCountdown(this);
            countdown.start();

            if (isPhoneAccount) {
                loginMailView.setVisibility(View.INVISIBLE);
                sentTipView.setText(ResourceHelper.getString(
                        getContext(), "bdp_account_visitor_bind_sent_tip_sms"));
            } else {
                loginMailView.setVisibility(View.VISIBLE);
                sentTipView.setText(ResourceHelper.getString(
                        getContext(), "bdp_account_visitor_bind_sent_tip_mail"));
            }
        } else {
            getVerifyCodeButton.setEnabled(true);
            getVerifyCodeButton.setText(ResourceHelper.getString(
                    getContext(), "bdp_account_visitor_bind_verifycode_get"));
            ToastUtil.show(getContext(), message);
        }
    }

    /**
     * Implemented by the owning flow. onConvert returns whether a code request started, and
     * onConvertWithPassword whether the bind request started; this controller ignores the second
     * result.
     */
    public interface Convert2BaiduActionListener {
        boolean onConvert(String account);

        boolean onConvertWithPassword(String account, String password, String verifyCode);
    }

    // Only the account the verification code was sent to may be submitted
    private boolean isAccountValid(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        if (!account.equals(boundAccount)) {
            return false;
        }

        // Before any send succeeds, boundAccount is null and every input fails the equals check.
        // The final phone-or-email test uses the same AccountNameUtils and InputTextUtil checks as
        // the flow's bindAccount.
        return AccountNameUtils.isPhone(account)
                || InputTextUtil.isEmail(account);
    }

    /**
     * Must be set before the user taps get-code or complete; until then those taps do nothing.
     */
    public void setOnConvert2BaiduActionListener(Convert2BaiduActionListener listener) {
        this.convertListener = listener;
    }

    // Counts down 60 ticks before the verification code can be requested again
    private static class VerifyCodeCountdown extends TimedWeakHandler {

        /**
         * As a static nested class it has no implicit reference to the controller. The controller
         * reaches each hook only as the Object argument, which every override casts back.
         */
        public VerifyCodeCountdown(NotBaiduBindController baiduController) {
            super(baiduController);
        }

        @Override
        protected void onStart(Object controller) {
            NotBaiduBindController baiduController = (NotBaiduBindController) controller;
            onCountdownStart(baiduController);
        }

        /**
         * Empty hook: nothing changes on screen at start, because onVerifyCodeSent has already set
         * the tip text and visibility.
         */
        protected void onCountdownStart(NotBaiduBindController baiduController) {

        }

        @Override
        protected void onTick(Object controller, int tick) {
            NotBaiduBindController baiduController = (NotBaiduBindController) controller;
            updateCountdownTick(baiduController, tick);
        }

        protected void updateCountdownTick(NotBaiduBindController baiduController, int tick) {
            Context context = baiduController.getContext();
            // Stops at tick 60, or as soon as the host activity is finishing. Otherwise it formats
            // the remaining count into the reget label; for example, tick 15 shows 45.
            if (tick >= 60 || baiduController.getActivity().isFinishing()) {
                stop();
            } else {
                baiduController.getVerifyCodeButton.setText(
                        context.getString(
                                ResourceHelper.getString(context, "bdp_account_visitor_bind_verifycode_reget")
                                , (60 - tick)));
            }
        }

        @Override
        protected void onStop(Object controller) {
            NotBaiduBindController baiduController = (NotBaiduBindController) controller;
            resetVerifyButton(baiduController);
        }

        /**
         * Restores the get label, re-enables the button and hides the sent tip, returning the
         * screen to its pre-send state. boundAccount is kept, so complete can still be enabled for
         * that account.
         */
        protected void resetVerifyButton(NotBaiduBindController baiduController) {
            Context context = baiduController.getContext();

            baiduController.getVerifyCodeButton.setText(ResourceHelper.getString(
                    context, "bdp_account_visitor_bind_verifycode_get"));
            baiduController.getVerifyCodeButton.setEnabled(true);
            baiduController.sentTipView.setVisibility(View.GONE);
        }
    }
}
