/*
 * Runs the phone-verification screen for a phone number given at construction. It fills the phone
 * field and requests a first code as soon as the view is set up. After that the user can request
 * more codes, enter the received code and submit it to a PhoneValidListener. The owner can show or
 * hide an optional captcha row, and while that row is shown a new code request is refused until
 * the captcha field has text. A ValidCountdown, driven by restartCountdown and stopCountdown,
 * turns the get-code button into a 60-step countdown, and field listeners keep the clear icons and
 * the submit button in step.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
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

import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ToastUtil;

public class PhoneValidController extends ViewController implements View.OnClickListener {

    private PhoneValidListener listener;
    private ValidCountdown countdown;

    /**
     * The initial number. Only the first code request uses it; later requests and submit read the
     * phone field, which the user may have edited.
     */
    private String phone;

    private ImageView closeButton;
    private EditText phoneInput;
    private ImageView phoneClearButton;
    private EditText verifyCodeInput;
    private ImageView verifyClearButton;
    private Button getCodeButton;
    private LinearLayout captchaLayout;
    private EditText captchaInput;
    private ImageView captchaClearButton;
    private ImageView captchaImage;
    private ImageView captchaLoading;
    private ImageView changeCaptchaButton;
    private Button submitButton;

    public PhoneValidController(ViewControllerManager manager, String phone,
            PhoneValidListener actionListener) {
        super(manager);

        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }
        this.phone = phone;
        this.listener = actionListener;

        // Created once and reused; its callbacks write to getCodeButton, so they rely on
        // onCreateView having already run.
        countdown = new ValidCountdown(this);
    }

    /**
     * A running countdown is stopped before starting, so each call puts the label back at 60.
     */
    public void restartCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
        countdown.start();
    }

    public void stopCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }

    /**
     * Hides the captcha row and empties its field, so the empty-captcha check in onClick no longer
     * blocks code requests.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaInput.setText("");
    }

    /**
     * Moves focus to the captcha field so the user can start typing at once.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaInput.requestFocus();
    }

    /**
     * Swaps the captcha image for the loading image and starts or stops its animation. The loading
     * view's background must be an AnimationDrawable, or the cast throws.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable)captchaLoading.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable)captchaLoading.getBackground()).stop();
        }
    }

    @Override
    protected View onCreateView(Activity activity) {
        // A tag is recorded each time the view is created.
        TagRecorder.onTag(activity, AnalyticsTags.getTag(65));
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(activity, "bdp_view_controller_account_phonereg_valid"), null);

        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
        phoneInput = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtPhone"));
        phoneClearButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgPhoneDel"));
        verifyCodeInput = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtVerifycode"));
        verifyClearButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgVerifycodeDel"));
        getCodeButton = (Button) view.findViewById(ResourceHelper.getId(activity, "btnGetVerifycode"));
        captchaLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "linCaptcha"));
        captchaInput = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtCaptcha"));
        captchaClearButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgCaptchaDel"));
        captchaImage = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgCaptcha"));
        captchaLoading = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgCaptchaLoading"));
        changeCaptchaButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgChangeCaptcha"));
        submitButton = (Button) view.findViewById(ResourceHelper.getId(activity, "btnSubmit"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // The phone is set before the watcher is attached, so this prefill does not run
        // updateSubmitState or change the clear icon.
        phoneInput.setText(phone);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The phone clear icon uses INVISIBLE and keeps its space, while the code and
                // captcha icons use GONE.
                if (phoneInput.isFocused() && s.length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    verifyClearButton.setVisibility(View.VISIBLE);
                } else {
                    // GONE collapses the icon's space while it is hidden.
                    verifyClearButton.setVisibility(View.GONE);
                }
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyClearButton.setVisibility(View.GONE);
                }
            }
        });

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The captcha icon follows the same focus-and-text rule. updateSubmitState ignores
                // captcha text, so this call only repeats the phone and code check.
                if (captchaInput.isFocused() && s.length() > 0) {
                    captchaClearButton.setVisibility(View.VISIBLE);
                } else {
                    captchaClearButton.setVisibility(View.GONE);
                }
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && captchaInput.getText().length() > 0) {
                    captchaClearButton.setVisibility(View.VISIBLE);
                } else {
                    captchaClearButton.setVisibility(View.GONE);
                }
            }
        });

        // All seven clickable views share onClick, which dispatches by identity.
        phoneClearButton.setOnClickListener(this);
        verifyClearButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        captchaClearButton.setOnClickListener(this);
        changeCaptchaButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The first code request goes out as soon as the view is wired, with the constructor's
        // phone and a null captcha. Later requests from the button send the field texts instead.
        listener.onGetCode(phone, null);
    }

    /**
     * Submit is enabled only when both the phone and code fields are non-empty; the captcha plays
     * no part.
     */
    private void updateSubmitState() {
        final String phone = phoneInput.getEditableText().toString();
        String code = verifyCodeInput.getEditableText().toString();

        if (TextUtils.isEmpty(phone)) {
            submitButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            submitButton.setEnabled(false);
            return;
        }

        submitButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v == phoneClearButton) {
            phoneInput.setText("");
        } else if (v == verifyClearButton) {
            verifyCodeInput.setText("");
        } else if (v == getCodeButton) {
            // If the captcha row is visible but its field is empty, a toast is shown and no
            // request is made. If the row is hidden, the captcha text is sent as it stands, which
            // is empty after hideCaptcha.
            if (captchaLayout.getVisibility() == View.VISIBLE
                        && TextUtils.isEmpty(captchaInput.getEditableText())) {
                ToastUtil.show(getContext(),
                        ResourceHelper.getString(getContext(), "bdp_account_phonereg_valid_empty_captcha"));
            } else {
                TagRecorder.onTag(getContext(), AnalyticsTags.getTag(66));
                listener.onGetCode(phoneInput.getEditableText().toString(),
                        captchaInput.getEditableText().toString());
            }
        } else if (v == captchaClearButton) {
            captchaInput.setText("");
        } else if (v == changeCaptchaButton) {

        } else if (v == submitButton) {
            TagRecorder.onTag(getContext(), AnalyticsTags.getTag(67));
            // Submit carries only the phone and code texts; the captcha is not included.
            listener.onSubmit(phoneInput.getEditableText().toString(),
                    verifyCodeInput.getEditableText().toString());
        } else if (v == closeButton) {
            listener.onBack();
        }
    }

    /**
     * Returns true unconditionally and does nothing else, so only the close icon reaches
     * listener.onBack.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    public interface PhoneValidListener {
        void onBack();
        void onGetCode(String phone, String captcha);
        void onSubmit(String phone, String code);
    }



    /**
     * The Object-typed overrides of TimedWeakHandler cast their argument back to this controller
     * type and hand off to the typed helpers below.
     */
    private static class ValidCountdown extends TimedWeakHandler {

        public ValidCountdown(PhoneValidController instance) {
            super(instance);
        }

        /**
         * At the start of a countdown the button shows the formatted label with 60 and is disabled
         * until counting ends.
         */
        protected void showCounting(PhoneValidController controller) {
            controller.getCodeButton.setText(controller.getContext().getString(
                    ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            controller.getCodeButton.setEnabled(false);
        }

        /**
         * Stops once tick reaches 60 or the activity is finishing. Otherwise it shows 60 minus
         * tick; for example, tick 1 shows 59.
         */
        protected void onTick(PhoneValidController controller, int tick) {
            if (tick >= 60 || controller.getActivity().isFinishing()) {
                stop();
            } else {
                controller.getCodeButton.setText(controller.getContext().getString(
                        ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - tick));
            }
        }

        /**
         * Re-enables the button with the resend label so another code can be requested.
         */
        protected void showResend(PhoneValidController controller) {
            controller.getCodeButton.setText(ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
            controller.getCodeButton.setEnabled(true);
        }

        @Override
        protected void onStart(Object instance) {
            showCounting((PhoneValidController) instance);
        }

        @Override
        protected void onTick(Object instance, int tick) {
            onTick((PhoneValidController) instance, tick);
        }

        @Override
        protected void onStop(Object instance) {
            showResend((PhoneValidController) instance);
        }

    }
}
