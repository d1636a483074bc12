/*
 * Runs the phone-registration screen, where the user enters a phone number and a verification
 * code, asks for a code, and submits both to a PhoneRegListener. Text and focus listeners keep the
 * clear icons and the submit button's enabled state in step with the fields. Several actions
 * record analytics tags through TagRecorder. A RegCountdown bound to this controller turns the
 * get-code button into a 60-step countdown label. The owner starts it with startCountdown and can
 * end it early with stopCountdown.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;

public class PhoneRegController extends ViewController implements View.OnClickListener {

    private PhoneRegListener listener;
    /**
     * Created once per controller and reused for every restart. Its callbacks write to
     * getCodeButton, so they rely on onCreateView having already run.
     */
    private RegCountdown countdown;

    private ImageView closeButton;
    private EditText phoneInput;
    private ImageView phoneClearButton;
    private EditText verifyCodeInput;
    private ImageView verifyClearButton;
    private Button getCodeButton;
    private Button submitButton;
    /**
     * Saved in onCreateView for use by the phone field's watcher when it records a tag.
     */
    private Context activityContext;

    public PhoneRegController(ViewControllerManager manager, PhoneRegListener actionListener) {
        super(manager);

        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }
        this.listener = actionListener;

        countdown = new RegCountdown(this);
    }

    /**
     * A running countdown is stopped first, so a repeat call puts the label back at 60 rather than
     * leaving it mid-count.
     */
    public void startCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
        countdown.start();
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void stopCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }

    @Override
    protected View onCreateView(Activity activity) {
        // A tag is recorded each time the view is created.
        TagRecorder.onTag(activity, AnalyticsTags.getTag(59));
        activityContext = activity;
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(activity, "bdp_view_controller_account_phonereg"), null);

        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
        phoneInput = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtPhone"));
        phoneClearButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgPhoneDel"));
        verifyCodeInput = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtVerifycode"));
        verifyClearButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgVerifycodeDel"));
        getCodeButton = (Button) view.findViewById(ResourceHelper.getId(activity, "btnGetVerifycode"));
        submitButton = (Button) view.findViewById(ResourceHelper.getId(activity, "btnReg"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (phoneInput.isFocused() && s.length() > 0) {
                    // The tag fires only when the icon goes from hidden to visible, which happens
                    // when the focused field gets its first character. For example, typing 1, 3, 8
                    // records one tag, and clearing the field and typing again records another.
                    if (phoneClearButton.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(activityContext, 
                                AnalyticsTags.getTag(77));

                    }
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
                    // Unlike the phone icon, this one uses GONE, so its space collapses while
                    // hidden.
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

        // These five views share onClick, which dispatches by identity.
        phoneClearButton.setOnClickListener(this);
        verifyClearButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Submit is enabled only when both the phone and code fields are non-empty.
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
            TagRecorder.onTag(getContext(), AnalyticsTags.getTag(60));
            // The phone text is passed on as typed, even if it is empty; nothing is checked here.
            listener.onGetCode(phoneInput.getEditableText().toString());
        } else if (v == submitButton) {
            TagRecorder.onTag(getContext(), AnalyticsTags.getTag(61));
            listener.onSubmit(phoneInput.getEditableText().toString(),
                    verifyCodeInput.getEditableText().toString());
        } else if (v == closeButton) {
            TagRecorder.onTag(getContext(), AnalyticsTags.getTag(102));
            // Only the close icon reaches onBack; the back key does not, as onBackPressed shows.
            listener.onBack();
        }
    }

    /**
     * Returns true unconditionally and does nothing else, so the hardware back key never calls
     * listener.onBack.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    public interface PhoneRegListener {
        void onBack();
        void onGetCode(String phone);
        void onSubmit(String phone, String code);
    }



    /**
     * The Object-typed overrides of TimedWeakHandler cast their argument back to this controller
     * type and hand off to the typed helpers below.
     */
    private static class RegCountdown extends TimedWeakHandler {

        public RegCountdown(PhoneRegController instance) {
            super(instance);
        }

        /**
         * At the start of a countdown the button shows the formatted label with 60 and is
         * disabled, so no new request can be made during the count.
         */
        protected void showCounting(PhoneRegController controller) {
            controller.getCodeButton.setText(controller.getContext().getString(
                    ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            controller.getCodeButton.setEnabled(false);
        }

        protected void onTick(PhoneRegController controller, int tick) {
            // Stops once tick reaches 60 or the activity is finishing. Otherwise it shows the
            // remaining count; for example, tick 15 shows 45.
            if (tick >= 60 || controller.getActivity().isFinishing()) {
                stop();
            } else {
                controller.getCodeButton.setText(controller.getContext().getString(
                        ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - tick));
            }
        }

        /**
         * Re-enables the button with the resend label when counting ends.
         */
        protected void showResend(PhoneRegController controller) {
            controller.getCodeButton.setText(ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
            controller.getCodeButton.setEnabled(true);
        }
        @Override
        protected void onStart(Object instance) {
            showCounting((PhoneRegController)instance);
        }

        @Override
        protected void onTick(Object instance, int tick) {
            onTick((PhoneRegController)instance, tick);
        }

        @Override
        protected void onStop(Object instance) {
            showResend((PhoneRegController)instance);
        }

    }

}
