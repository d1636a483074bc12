/*
 * Builds the guest-upgrade screen and runs its two click paths against the passport services.
 * Tapping the register button starts a passport login through a new PassportManager that receives
 * this view as its AccountCallback. A success in onCallback2 leads to bindPhone, which reads the
 * bduss session from SapiAccountManager and exchanges it through PassportApi, then hands the
 * outcome to the AccountResultCallback unless the account is forbidden. Tapping the get-code
 * button checks the captcha row and passes the phone and captcha text to phoneListener, which only
 * checks that a phone was entered. Text watchers and focus listeners keep each clear icon in step
 * with its field, and the inner VerifyCodeCountdown drives the get-code button's label and enabled
 * state through restartCountdown and stopCountdown.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.account.util.PassportManager;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccountManager;

public class BindBaiduPhoneView implements View.OnClickListener, View.OnTouchListener, AccountCallback {
    /**
     * Receives the raw text of the form: onConfirm is called from the get-code click with the
     * phone field and the captcha field, in that order, so its second argument is captcha text
     * rather than an SMS code.
     */
    public interface PhoneBindListener {
        public void onConfirm(String phone, String code);

        public void onVerify(String phone, String code);

        public void onCancel();
    }

    /**
     * Taken from the controller in initViews; every resource lookup and toast in this class
     * resolves against it.
     */
    private Context context;
    private ViewController viewController;
    /**
     * Inflated once by the constructor; getView rebuilds it only if it is null.
     */
    private View rootView;

    /**
     * Hidden or shown by resetCaptcha and showCaptcha; its visibility decides whether the get-code
     * click demands captcha text.
     */
    private LinearLayout captchaLayout;
    private EditText captchaEditText;
    private ImageView captchaClearButton;
    private ImageView captchaImage;
    private ImageView captchaLoading;
    private ImageView changeCaptchaButton;

    private EditText phoneEditText;
    private ImageView phoneClearButton;
    private EditText codeEditText;
    private ImageView codeClearButton;
    // The countdown updates it from the inner handler.
    private Button getCodeButton;
    private Button registerButton;
    /**
     * Created after the views exist, because its callbacks write straight into getCodeButton.
     */
    private VerifyCodeCountdown countdown;

    private boolean hasBack;

    /**
     * May be null; each place that reports a login result checks it first.
     */
    private AccountResultCallback resultCallback;

    /**
     * Inflates and wires the whole view at once, so getView can hand back the finished tree
     * without further setup.
     */
    public BindBaiduPhoneView(ViewController viewController, boolean hasBack,
                              AccountResultCallback resultCallback) {
        this.viewController = viewController;
        this.hasBack = hasBack;
        this.resultCallback = resultCallback;
        initViews();
    }

    protected void initViews() {
        context = viewController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // No parent is passed, so the tree is built detached and whoever takes it from getView
        // must attach it.
        rootView = inflater.inflate(ResourceHelper.getLayout(context, "bdp_view_controller_account_visitor_bind_bd_phone"), null);
        phoneEditText = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPhone"));
        phoneClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPhoneDel"));
        codeEditText = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        codeClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        // getCodeButton belongs to this instance; only this instance's countdown updates it.
        getCodeButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnGetVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnReg"));
        // Replaces whatever label the layout gives this button with the upgrade text.
        registerButton.setText(ResourceHelper.getString(context, "bdp_account_upgrade"));

        captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linCaptcha"));
        captchaEditText = (EditText) rootView.findViewById(ResourceHelper.getId(context, "edtCaptcha"));
        captchaClearButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptcha"));
        captchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaLoading"));
        changeCaptchaButton = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeCaptcha"));

        // Must come after the lookups above, since every listener and the final
        // updateRegisterState call dereference these fields.
        bindListeners();

        countdown = new VerifyCodeCountdown(viewController);

        // Assigned after bindListeners, which works because it is read only when getCodeButton is
        // clicked; onConfirm routes the entered text to checkPhoneInput.
        phoneListener = new PhoneBindListener() {
            @Override
            public void onConfirm(String phone, String code) {
                checkPhoneInput(phone, code);
            }

            @Override
            public void onVerify(String phone, String code) {
            }

            @Override
            public void onCancel() {
            }
        };
    }

    private void bindListeners() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon shows only while the field has focus and text. The analytics tag fires
                // only on the switch from INVISIBLE to VISIBLE: typing 1 then 3 records one tag,
                // since the icon is already visible on the second character, while clearing and
                // retyping records another.
                if (phoneEditText.isFocused() && s.length() > 0) {
                    if (phoneClearButton.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, AnalyticsTags.getTag(77));
                    }
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
                // Runs on every edit, including programmatic ones such as the clear button's
                // setText, so the register button is refreshed after each change.
                updateRegisterState();
            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the watcher's rule on focus changes, so leaving a filled field hides its
                // icon and returning to it brings the icon back.
                if (hasFocus && phoneEditText.getText().length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone field, but hidden with GONE, so the icon's space
                // collapses instead of staying reserved as with the phone icon's INVISIBLE.
                if (codeEditText.isFocused() && s.length() > 0) {
                    codeClearButton.setVisibility(View.VISIBLE);
                } else {
                    codeClearButton.setVisibility(View.GONE);
                }
                updateRegisterState();
            }
        });
        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && codeEditText.getText().length() > 0) {
                    codeClearButton.setVisibility(View.VISIBLE);
                } else {
                    codeClearButton.setVisibility(View.GONE);
                }
            }
        });

        // All these controls share onClick below, which tells them apart by object identity.
        phoneClearButton.setOnClickListener(this);
        codeClearButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // setOnClickListener keeps one listener per view, so registering codeClearButton and
        // getCodeButton a second time changes nothing.
        codeClearButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        captchaClearButton.setOnClickListener(this);
        changeCaptchaButton.setOnClickListener(this);

        // Sets the register button's initial state before any text is entered.
        updateRegisterState();
    }

    private void updateRegisterState() {
        registerButton.setEnabled(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The first matching branch wins. Because codeClearButton and getCodeButton are matched
        // earlier in the chain, the later branches for them never run; the first one checks the
        // captcha.
        if (v == phoneClearButton) {
            // Emptying the field fires its TextWatcher, which hides this icon because the length
            // is now zero.
            phoneEditText.setText("");
        } else if (v == codeClearButton) {
            codeEditText.setText("");
        } else if (v == getCodeButton) {
            // Captcha text is required only while the captcha row is visible: after resetCaptcha
            // the row is GONE and an empty captcha passes; after showCaptcha it is VISIBLE and an
            // empty one stops here with a toast.
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEditText.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            // The phone text is passed as typed and untrimmed; checkPhoneInput rejects only an
            // empty string.
            phoneListener.onConfirm(phoneEditText.getEditableText().toString(), captchaEditText.getEditableText()
                    .toString());
        } else if (v == registerButton) {
            // Tracked before the login starts, so every tap is counted whether or not the login
            // later succeeds.
            ActionTracker.getInstance(viewController.getActivity()).track("guest_up_baiduphone_click");
            // A new PassportManager is created per tap with this view as its AccountCallback, so
            // the login's result is delivered to onCallback2.
            PassportManager passportManager = new PassportManager(viewController.getActivity(), this);
            passportManager.loginWithType("extra_login_with_username");
        } else if (v == codeClearButton) {
            codeEditText.setText("");
        } else if (v == getCodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(captchaEditText.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
        } else if (v == captchaClearButton) {
            captchaEditText.setText("");
        } else if (v == changeCaptchaButton) {
            requestCaptcha();
        }
    }

    private PhoneBindListener phoneListener;

    private void checkPhoneInput(String phone, String code) {
        // TextUtils.isEmpty treats null and "" alike, so either one shows the empty-phone toast
        // and returns.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_phone_no"));
            return;
        }
    }

    private void bindPhone(String loginName) {
        // The loading indicator shown here is hidden at the top of the callback, before the result
        // code is examined, so every outcome clears it.
        viewController.loadStatusShow(ResourceHelper.getString(context, "bdp_dialog_loading_account_created_login"));

        // Reads the bduss value from the current passport session; it is the token passed to
        // loginByAccessTokenBduss.
        String ptoken = SapiAccountManager.getInstance().getSession("bduss");

        PassportApi.loginByAccessTokenBduss(context, loginName, ptoken, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String message, Object obj) {
                viewController.loadStatusHide();

                // Code 0 is tracked as a success and forwarded; 95 opens the forbidden-account
                // dialog with the server message and is not forwarded; any other code goes to
                // resultCallback unchanged, so the caller handles ordinary failures.
                if (resultCode == 0) {
                    ActionTracker.getInstance(viewController.getActivity()).track("guest_up_baiduphone_success");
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

    public void restartCountdown() {
        // A running countdown is stopped first, so start always begins a fresh wait instead of
        // being called on one already in progress.
        if (countdown.isRunning()) {
            countdown.stop();
        }

        countdown.start();
    }

    public void stopCountdown() {
        // Does nothing when no countdown is running.
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }

    public void resetCaptcha() {
        // Hiding the row also lifts the captcha requirement in onClick, and emptying the field
        // keeps old text from being sent later.
        captchaLayout.setVisibility(View.GONE);
        captchaEditText.setText("");
    }

    public void showCaptcha() {
        // Makes the captcha mandatory for the next get-code tap and puts the cursor in its field
        // before a captcha is fetched.
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEditText.requestFocus();
        requestCaptcha();
    }

    private void requestCaptcha() {
        String captchaKey = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
        if (TextUtils.isEmpty(captchaKey)) {
        }
    }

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

    private void finishWithLoginResult() {
        Context activity = viewController.getViewControllerManager().getActivity();
        viewController.getViewControllerManager().setFinishActivityCallbackResult(0,
                activity.getString(ResourceHelper.getString(activity, "bdp_passport_login")), null);
    }

    public View getView() {
        // The constructor already inflates, so this normally returns the same tree on every call
        // and rebuilds only if rootView is null.
        if (rootView == null) {
            initViews();
        }
        return rootView;

    }

    @Override
    public void onCallback2(int resultCode, String message, Object obj) {
        // A successful passport login goes straight to bindPhone, passing an empty login name.
        if (resultCode == 0) {
            bindPhone("");
        } else {
            Logger.debug("BaiduPlatformSDK", "pass login fail");
            // Only a null message is replaced by the localized login-failure text; an empty string
            // would be shown as is.
            if (message == null) {
                message = viewController.getActivity().getString(
                        ResourceHelper.getString(viewController.getActivity(), "bdp_error_fail_login"));
            }
            ToastUtil.show(viewController.getContext(), message);
        }
    }

    /**
     * Bridges the lifecycle hooks of TimedWeakHandler to getCodeButton. Each hook receives the
     * controller as an Object and casts it back to ViewController, the type handed to the
     * constructor.
     */
    private class VerifyCodeCountdown extends TimedWeakHandler {
        public VerifyCodeCountdown(ViewController controller) {
            super(controller);
        }

        @Override
        protected void onStart(Object controller) {
            showGettingState((ViewController) controller);
        }

        @Override
        protected void onTick(Object controller, int seconds) {
            showCountdown((ViewController) controller, seconds);
        }

        @Override
        protected void onStop(Object controller) {
            showRegetState((ViewController) controller);
        }

        protected void showGettingState(ViewController controller) {
            // The getting string is a format string whose argument is the seconds left, filled
            // with the full 60 at the start.
            getCodeButton.setText(controller.getContext().getString(
                    ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            // Disabled for the whole wait, so another code cannot be requested until
            // showRegetState re-enables it.
            getCodeButton.setEnabled(false);
        }

        // Shows the seconds left of a 60 second wait, stops once it has passed or the activity is finishing.
        protected void showCountdown(ViewController controller, int seconds) {
            // seconds counts elapsed time, so the label shows 60 - seconds: at 15 it reads 45, and
            // at 60 the condition fails and stop is called.
            if (seconds < 60 && !controller.getActivity().isFinishing()) {
                getCodeButton.setText(controller.getContext().getString(
                        ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"),
                        60 - seconds));
            } else {
                stop();
            }
        }

        protected void showRegetState(ViewController controller) {
            // Swaps in the reget label, which takes no format argument, and re-enables the button
            // for a new request.
            getCodeButton.setText(ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
            getCodeButton.setEnabled(true);
        }

    }

}
