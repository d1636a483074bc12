/*
 * Builds and runs a phone-number login form. It inflates a layout by resource name, finds the
 * phone, verify-code and captcha widgets, and sends their text, focus and click events through
 * watchers and one shared onClick. Each clear icon shows only while its field has focus and holds
 * text. A send request must pass a captcha check before it reaches the phone listener. A nested
 * countdown handler owns the send button's label and enabled state while a resend wait runs, and
 * callers take the widget tree from getView and drive the countdown and captcha row through the
 * public methods.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.account.AccountCallback;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * Phone login view that mirrors the bridetra one. The send and login actions have no network calls
 * wired up here.
 */
public class BaiduPhoneLoginView implements View.OnClickListener, AccountCallback {

    /**
     * Root of the inflated layout, and every other widget field is looked up inside it. getView
     * re-runs initViews only when this is null.
     */
    private View rootView;
    private Context context;
    private EditText phoneEdit;
    private ImageView phoneClear;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeClear;
    /**
     * Belongs to this instance only.
     */
    private Button sendCodeButton;

    private Button regButton;

    private LinearLayout captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaClear;
    private ImageView captchaImage;
    private ImageView captchaLoading;
    private ImageView changeCaptchaButton;
    /**
     * Supplies the Context, the activity and the view-controller manager. It must be assigned
     * before initViews runs, because initViews reads its context first.
     */
    private ViewController controller;
    /**
     * Resend timer whose callbacks write into sendCodeButton, so it depends on initViews having
     * assigned that field.
     */
    private BaiduVerifyCodeCountdown countdown;

    /**
     * Receives send requests from onClick, and it is non-null once the constructor returns.
     */
    private BaiduPhoneListener listener;

    /**
     * flag is accepted but not stored. The countdown and listener are created after initViews,
     * unlike the bridetra view.
     */
    public BaiduPhoneLoginView(ViewController controller, boolean flag) {
        this.controller = controller;
        // initViews runs before the countdown is built, so sendCodeButton already exists by the
        // time any countdown callback can touch it.
        initViews();
        countdown = new BaiduVerifyCodeCountdown(controller);

        listener = new BaiduPhoneListener() {
            @Override
            public void onSendCode(String phone,
                                   String captchaText) {
            }

            @Override
            public void onLogin(String phone, String captchaText) {
            }

            @Override
            public void onCancel() {
            }
        };

    }

    private void initViews() {
        // Inflation and all resource lookups use this one context, taken from the controller.
        context = controller.getContext();

        // The layout and every id are resolved by name at runtime through ResourceHelper. The
        // layout is inflated with a null parent, so whoever calls getView attaches rootView.
        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayout(context, "bdp_view_controller_account_phonelogin_new"), null);
        phoneEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context,
                "edtPhone"));
        phoneClear = (ImageView) rootView.findViewById(ResourceHelper.getId(
                context, "imgPhoneDel"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceHelper.getId(
                context, "edtVerifycode"));
        verifyCodeClear = (ImageView) rootView.findViewById(ResourceHelper.getId(
                context, "imgVerifycodeDel"));
        sendCodeButton = (Button) rootView.findViewById(ResourceHelper.getId(
                context, "btnGetVerifycode"));
        regButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnReg"));

        captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper
                .getId(context, "linCaptcha"));
        captchaEdit = (EditText) rootView.findViewById(ResourceHelper.getId(
                context, "edtCaptcha"));
        captchaClear = (ImageView) rootView.findViewById(ResourceHelper.getId(
                context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceHelper.getId(
                context, "imgCaptcha"));
        captchaLoading = (ImageView) rootView.findViewById(ResourceHelper.getId(
                context, "imgCaptchaLoading"));
        changeCaptchaButton = (ImageView) rootView.findViewById(ResourceHelper
                .getId(context, "imgChangeCaptcha"));

        // Listeners are bound only after every field is assigned, because the watchers and onClick
        // compare against these fields.
        bindListeners();
    }

    private void bindListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field has focus and text. For example, text
                // set in code while another field has focus leaves the icon INVISIBLE.
                if (phoneEdit.isFocused() && editable.length() > 0) {
                    // The analytics tag fires only when the icon goes from INVISIBLE to VISIBLE,
                    // so typing more into a field that already has text records nothing more.
                    if (phoneClear.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context,
                                AnalyticsTags.getTag(77));
                    }
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
                updateRegButton();
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus changes apply the same focused-and-non-empty rule, so the icon hides when
                // the user leaves the field and comes back when they return to text.
                if (hasFocus && phoneEdit.getText().length() > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (verifyCodeEdit.isFocused() && editable.length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    // This icon uses GONE rather than INVISIBLE, so hiding it frees its space in
                    // the layout, while the phone icon keeps its slot.
                    verifyCodeClear.setVisibility(View.GONE);
                }
                updateRegButton();
            }
        });
        verifyCodeEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                            verifyCodeClear.setVisibility(View.VISIBLE);
                        } else {
                            verifyCodeClear.setVisibility(View.GONE);
                        }
                    }
                });

        // Every clickable widget shares this object's onClick, which tells them apart by
        // reference.
        phoneClear.setOnClickListener(this);
        verifyCodeClear.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        regButton.setOnClickListener(this);

        verifyCodeClear.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        captchaClear.setOnClickListener(this);
        changeCaptchaButton.setOnClickListener(this);

        updateRegButton();
    }

    private void updateRegButton() {
        regButton.setEnabled(true);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Dispatch compares the clicked view by identity against the fields, so only views
        // assigned in initViews can match a branch.
        if (v == phoneClear) {
            // Clearing the text fires the phone watcher, which hides the clear icon because the
            // length drops to zero.
            phoneEdit.setText("");
        } else if (v == verifyCodeClear) {
            verifyCodeEdit.setText("");
        } else if (v == sendCodeButton) {
            // A captcha is required only while its row is visible. An empty captcha then shows a
            // toast and returns without calling the listener, while a hidden row lets empty
            // captcha text through.
            if (captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context,
                        "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            // Both strings are passed as they stand, with no trimming or format check. The captcha
            // text is empty when the row was hidden through hideCaptcha, because that method
            // clears it.
            listener.onSendCode(phoneEdit.getEditableText().toString(),
                    captchaEdit.getEditableText().toString());
        } else if (v == regButton) {
            // A click on the login button records a tracking event through the tracker tied to the
            // controller's activity.
            ActionTracker.getInstance(controller.getActivity()).track("login_baiduphone_click");
        } else if (v == verifyCodeClear) {
            verifyCodeEdit.setText("");
        } else if (v == sendCodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context,
                        "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
        } else if (v == captchaClear) {
            captchaEdit.setText("");
        }
    }

    public View getView() {
        // Inflates again only when rootView is null. The constructor already sets it, so repeated
        // calls return the same view.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }


    public void startCountdown() {
        // A running countdown is stopped first, so a new request restarts the wait from the
        // beginning and does not run on top of the old one.
        if (countdown.isRunning()) {
            countdown.stop();
        }
        countdown.start();
    }


    public void stopCountdown() {
        // The isRunning guard makes this a no-op when no countdown is active.
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }


    public void hideCaptcha() {
        // The text is cleared along with hiding the row, so old captcha input is not sent by a
        // later send click.
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }


    /**
     * Unlike the bridetra view, this does not refresh the captcha.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        // Focus moves to the captcha field so the user can type in it right away.
        captchaEdit.requestFocus();
    }


    private void setCaptchaLoading(boolean isLoading) {
        if (isLoading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoading.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoading.getBackground()).stop();
        }
    }


    private void finishLogin() {
        Context context = controller.getViewControllerManager().getActivity();
        controller.getViewControllerManager().setFinishActivityCallbackResult(0,
                context.getString(ResourceHelper
                        .getString(context, "bdp_passport_login")), null);
    }

    @Override
    public void onCallback2(int statusCode, String message, Object data) {

    }


    public interface BaiduPhoneListener {
        /**
         * @param phone       phone number
         * @param captchaText captcha
         */
        void onSendCode(String phone, String captchaText);

        /**
         * @param phone       phone number
         * @param captchaText captcha
         */
        void onLogin(String phone, String captchaText);

        /**
         * cancel
         */
        void onCancel();
    }

    /**
     * A 60-second resend countdown that drives this view's send button.
     */
    private class BaiduVerifyCodeCountdown extends TimedWeakHandler {
        /**
         * The controller given to the base class comes back as the Object argument of each
         * callback below, and each one casts it back to ViewController.
         */
        public BaiduVerifyCodeCountdown(ViewController controller) {
            super(controller);
        }

        @Override
        protected void onStart(Object controller) {
            showCountdownStart((ViewController) controller);
        }

        @Override
        protected void onTick(Object controller, int seconds) {
            updateCountdown((ViewController) controller, seconds);
        }

        @Override
        protected void onStop(Object controller) {
            showResendState((ViewController) controller);
        }

        protected void showCountdownStart(ViewController controller) {
            // Uses the full 60 seconds as the format argument and disables the button, so no
            // second send can start until showResendState enables it again.
            sendCodeButton.setText(controller
                    .getContext()
                    .getString(
                            ResourceHelper
                                    .getString(controller.getContext(),
                                            "bdp_account_phonereg_verifycode_getting"),
                            60));
            sendCodeButton.setEnabled(false);
        }

        protected void updateCountdown(ViewController controller, int seconds) {
            // seconds counts elapsed time, and the label shows the remainder. For example, seconds
            // 15 gives 60 - 15 = 45.
            int interval = 60;
            // At 60 or more elapsed seconds, or once the activity is finishing, the countdown is
            // stopped instead of updating the label.
            if (seconds < interval && !controller.getActivity().isFinishing()) {
                sendCodeButton
                        .setText(controller
                                .getContext()
                                .getString(
                                        ResourceHelper
                                                .getString(controller.getContext(),
                                                        "bdp_account_phonereg_verifycode_getting"),
                                        interval - seconds));
            } else {
                stop();
            }
        }

        protected void showResendState(ViewController controller) {
            // Restores the resend label and enables the button again, undoing what
            // showCountdownStart set.
            sendCodeButton.setText(ResourceHelper.getString(controller.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            sendCodeButton.setEnabled(true);
        }

    }
}
