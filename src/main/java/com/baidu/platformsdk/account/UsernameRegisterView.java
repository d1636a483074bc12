/*
 * Builds the username registration form with account, password and captcha fields, a password
 * visibility toggle, an agreement link and a register button. initViews inflates the layout and
 * looks up widgets by resource name, then bindListeners gives each widget its own anonymous
 * listener. A register click shows a loading indicator and runs PassportApi.startTask; only when
 * that succeeds does submitRegister read the fields and call register. register sends
 * PassportApi.registerByUsername and passes the result to the AccountResultCallback, except code
 * 95, which opens the forbidden-account dialog. The agreement link fetches its URL through
 * PassportApi.getRegisterUrl on the first click and caches it in agreementUrl.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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

/**
 * Serves as the touch listener for the input fields and the register button, while clicks are
 * handled by separate anonymous listeners.
 */
public class UsernameRegisterView implements OnTouchListener {
    /**
     * Fallback page for the agreement link, used when getRegisterUrl fails or returns an empty
     * string.
     */
    private static final String AGREEMENT_URL = "http://wappass.baidu" +
            ".com/passport/agreement";

    private Context context;

    private View view;

    /**
     * Receives the result of register; it may be null, and register checks for that before each
     * call.
     */
    private AccountResultCallback callback;

    private ViewController controller;

    private boolean bindMode;

    /* component */

    private ImageView closeButton;

    private EditText accountInput;

    private ImageView accountClear;

    private EditText passwordInput;

    private ImageView passwordClear;

    private ImageView passwordToggle;

    /**
     * Holds the state the toggle assumes the password field is in, not one read from the field;
     * true means the next toggle click masks the text.
     */
    private boolean passwordShown = true;

    /**
     * Shown or hidden only through setVerifyCodeVisible.
     */
    private LinearLayout verifyCodeLayout;

    private EditText verifyCodeInput;

    private ImageView verifyCodeClear;

    private ImageView captchaImage;

    /**
     * Its background must be an AnimationDrawable, because setCaptchaLoading casts it.
     */
    private ImageView captchaLoading;

    private ImageView captchaRefreshButton;

    private Button registerButton;

    private TextView backText;

    private TextView agreementText;

    private boolean verifyCodeEnabled = true;

    /**
     * Null until the first agreement click fills it, either from getRegisterUrl or with
     * AGREEMENT_URL; once it is set, later clicks open it without a request.
     */
    private String agreementUrl;

    /**
     * Builds the views immediately, so getView normally returns them without rebuilding.
     */
    public UsernameRegisterView(ViewController viewController, boolean bindMode,
            AccountResultCallback callback) {
        this.controller = viewController;
        this.bindMode = bindMode;
        this.callback = callback;

        initViews();
    }

    /**
     * Sets context and every widget field, and all other methods assume it has run; a second call
     * replaces the tree and binds listeners to the new widgets.
     */
    private void initViews() {
        context = controller.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = ResourceHelper.getLayout(context, "bdp_view_controller_account_visitor_bind_dk_regname");
        // Inflated with no parent; the caller attaches the view returned by getView.
        view = inflater.inflate(layoutId, null);

        backText = (TextView) view.findViewById(ResourceHelper.getId(context, "txtBack"));
        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgClose"));
        accountInput = (EditText) view.findViewById(ResourceHelper.getId(context, "edtAccount"));
        accountClear = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgAccountDel"));
        passwordInput = (EditText) view.findViewById(ResourceHelper.getId(context, "edtPass"));
        passwordClear = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgPassDel"));
        passwordToggle = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgPasswordShow"));
        verifyCodeLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(context, "linVerifycode"));
        verifyCodeInput = (EditText) view.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        verifyCodeClear = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        captchaImage = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgVerifycode"));
        captchaLoading = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgVerifycodeLoading"));
        captchaRefreshButton = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgChangeVerifycode"));
        registerButton = (Button) view.findViewById(ResourceHelper.getId(context, "btnRegister"));
        agreementText = (TextView) view.findViewById(ResourceHelper.getId(context, "txtAgreement"));

        bindListeners();
    }

    private void bindListeners() {
        // Records a tag and asks the controller to finish the activity; nothing is sent to
        // callback on this path.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(controller.getActivity(), AnalyticsTags.getTag(82));
                controller.finishActivityFromController();
            }
        });

        // onTouch returns false, so touches still reach the field and give it focus.
        accountInput.setOnTouchListener(this);
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only while the field is focused and has text; otherwise
                // it hides with GONE.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClear.setVisibility(View.VISIBLE);
                } else {
                    accountClear.setVisibility(View.GONE);
                }
                enableRegisterButton();
            }
        });
        // Keeps the icon in step when focus changes without a text edit.
        accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClear.setVisibility(View.VISIBLE);
                } else {
                    accountClear.setVisibility(View.GONE);
                }
            }
        });
        // setText("") also runs the text watcher above, which then hides this icon.
        accountClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });

        passwordInput.setOnTouchListener(UsernameRegisterView.this);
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
                enableRegisterButton();
            }
        });
        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClear.setVisibility(View.VISIBLE);
                } else {
                    passwordClear.setVisibility(View.GONE);
                }
            }
        });
        // Any editor action, such as Done or Enter, only hides the soft keyboard; returning true
        // consumes it, so the default action, such as moving focus, does not run and nothing is
        // submitted.
        passwordInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                controller.getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        passwordClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        // Each click flips between masked and visible input and swaps the icon; the tag is
        // recorded in both directions.
        passwordToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(controller.getActivity(), AnalyticsTags.getTag(101));
                // With passwordShown true, a click masks the text and shows the hidden icon; the
                // next click makes the text visible again and shows the shown icon.
                if (passwordShown) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordShown = false;
                    passwordToggle.setImageResource(ResourceHelper.getDrawable(controller
                            .getContext(), "bdp_account_icon_pwd_hidden"));
                } else {
                    // Uses the variation flag with TYPE_CLASS_TEXT, as the hide branch does.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordShown = true;
                    passwordToggle.setImageResource(ResourceHelper.getDrawable(controller
                            .getContext(), "bdp_account_icon_pwd_shown"));
                }

                // Reapplied after each input type change, because switching to a password
                // variation makes the field use a monospace font; this keeps one font in both
                // states.
                passwordInput.setTypeface(Typeface.SANS_SERIF);
            }
        });

        verifyCodeInput.setOnTouchListener(this);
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
                    verifyCodeClear.setVisibility(View.GONE);
                }
                enableRegisterButton();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.GONE);
                }
            }
        });
        verifyCodeClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeInput.setText("");
            }
        });

        // Records a tag, then asks for a new captcha image.
        captchaRefreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(controller.getContext(), AnalyticsTags.getTag(97));
                refreshCaptcha();
            }
        });

        registerButton.setOnTouchListener(this);
        // Registration runs in two asynchronous steps: PassportApi.startTask first, then
        // submitRegister from onSuccess; a failure at the first step only shows resultDesc.
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(controller.getContext(), AnalyticsTags.getTag(87));
                AccountCallback accountCallback = new AccountCallback(
                        controller.getContext()) {
                    @Override
                    protected void onFailure(Context context, int resultCode, String resultDesc) {
                        ToastUtil.show(context, resultDesc);
                        controller.loadStatusHide();
                    }

                    @Override
                    protected void onSuccess(Context context) {
                        submitRegister();
                        controller.loadStatusHide();
                    }
                };
                // Shown before startTask; both onFailure and onSuccess call loadStatusHide.
                controller.loadStatusShow(null);
                PassportApi.startTask(controller.getContext(), accountCallback);
            }
        });

        // Opens the agreement page, requesting its URL only while agreementUrl is empty.
        agreementText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(controller.getContext(), AnalyticsTags.getTag(68));

                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebActivity.show(controller.getContext(), null, agreementUrl);
                } else {
                    PassportApi.getRegisterUrl(controller.getContext(),
                            new ICallback<String>() {
                                @Override
                                public void onCallback(int resultCode, String resultDesc,
                                        String resultData) {
                                    // Code 0 with a non-empty URL caches that URL; anything else
                                    // caches AGREEMENT_URL, so a failed lookup is not retried on
                                    // later clicks.
                                    if (resultCode == 0 &&
                                            !TextUtils.isEmpty(resultData)) {
                                        agreementUrl = resultData;
                                    } else {
                                        agreementUrl = AGREEMENT_URL;
                                    }

                                    WebActivity.show(controller.getContext(), null, agreementUrl);
                                }
                            });
                }
            }
        });

        enableRegisterButton();
    }

    /**
     * Reads the fields when startTask succeeds, not at click time; the username goes through
     * InputTextUtil.normalize, while the password is sent exactly as typed.
     */
    private void submitRegister() {
        ActionTracker.getInstance(controller.getActivity()).track("guest_up_bridetra_click");

        String username = InputTextUtil.normalize(accountInput.getEditableText().toString());
        String password = passwordInput.getEditableText().toString();
        verifyCodeInput.getEditableText().toString();

        register(username, password);
    }

    /**
     * Enables the button whatever the fields contain; empty input is rejected later in register,
     * not by the button state.
     */
    private void enableRegisterButton() {
        registerButton.setEnabled(true);
    }

    /**
     * Hiding uses GONE, so the row also gives up its layout space.
     */
    private void setVerifyCodeVisible(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
    }

    private void refreshCaptcha() {
    }

    /**
     * Swaps the captcha image for the loading animation and back; a ClassCastException follows if
     * captchaLoading's background is not an AnimationDrawable.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoading.setVisibility(View.VISIBLE);

            ((AnimationDrawable) captchaLoading.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoading.setVisibility(View.INVISIBLE);

            ((AnimationDrawable) captchaLoading.getBackground()).stop();
        }
    }

    /**
     * Returning false leaves touch events unconsumed, so focus and clicks on the registered views
     * still work.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Public, so it can be called without the startTask step; the username is checked before the
     * password, and only the first empty one gets a toast.
     */
    public void register(String username, final String password) {
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_username"));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_password"));
            return;
        }

        // Shown before the asynchronous registerByUsername call; its callback hides it.
        controller.loadStatusShow(ResourceHelper.getString(controller.getContext(), "bdp_dialog_loading_login"));

        PassportApi.registerByUsername(controller.getContext(), username, password,
                new ICallback<Object>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Object resultData) {

                        // Hidden first, so every outcome below leaves no loading indicator on
                        // screen.
                        controller.loadStatusHide();

                        // Success and ordinary failures both reach callback with the server's
                        // code, description and data; only code 95 is kept from callback and shown
                        // as the forbidden-account dialog, whose confirm does nothing further.
                        if (resultCode == 0) {
                            ActionTracker.getInstance(controller.getActivity())
                                    .track("guest_up_bridetra_success");

                            if (callback != null) {
                                callback.onResult(resultCode, resultDesc, resultData);
                            }
                        } else if (resultCode == 95) {
                            AccountForbiddenProcessor.showForbiddenDialog(controller.getActivity(),
                                    resultDesc, new OnConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                        }
                                    });
                        } else {
                            if (callback != null) {
                                callback.onResult(resultCode, resultDesc, resultData);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds only when view is null; the constructor has already built it, so this normally
     * returns the same view each time.
     */
    public View getView() {
        if (view == null) {
            initViews();
        }

        return view;
    }

}
