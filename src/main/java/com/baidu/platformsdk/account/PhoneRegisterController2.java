/*
 * Runs a phone-number registration screen: it inflates a layout, wires the phone, SMS-code and
 * image-captcha fields, and sends two Passport requests. A get-code tap checks the captcha field
 * if it is shown, then goes through the Listener's onGetCode into requestVerifyCode. That calls
 * PassportApi.bindMobile and, on result code 0, restarts a countdown that disables the button and
 * rewrites its label on each tick. A register tap checks that both fields are non-empty and calls
 * PassportApi.bindMobileCode; code 0 finishes the activity with a login result, and any other code
 * shows the returned message. onCreateView must run before any click or public countdown or
 * captcha method, because it assigns every view field, the countdown and the listener.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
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
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.utils.ToastUtil;

public class PhoneRegisterController2 extends ViewController implements View.OnClickListener, View.OnTouchListener {

    /** 手机号码编辑框 */
    private EditText phoneEdit;
    /** 清除手机号码图标 */
    private ImageView phoneClearIcon;
    /** 验证码编辑框 */
    private EditText verifyCodeEdit;
    /** 清除验证码图标 */
    private ImageView verifyClearIcon;
    /** 获取验证码按钮 */
    private Button getCodeButton;
    /** 注册按钮 */
    private Button registerButton;

    /**
     * Whether this layout is VISIBLE decides whether a get-code tap demands a non-empty captcha
     * first.
     */
    private LinearLayout captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaClearIcon;
    private ImageView captchaImage;
    private ImageView captchaLoadingImage;
    private ImageView captchaChangeIcon;


    /**
     * Built in onCreateView; get-code clicks reach requestVerifyCode only through its onGetCode.
     */
    private Listener listener;

    /**
     * Created in onCreateView after the views exist; its callbacks write to getCodeButton.
     */
    private VerifyCountdown countdown;

    /**
     * Set from getActivity() in onCreateView and used for resource lookups and toasts throughout.
     */
    private Context context;

    public PhoneRegisterController2(ViewControllerManager
                                                    viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {

        context = getActivity();
        // The layout and every view id are looked up by name through ResourceHelper; the view is
        // inflated with no parent.
        View rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "bdp_view_controller_account_phonereg_dk_new"), null);

        phoneEdit = ((EditText) rootView.findViewById(ResourceHelper.getId(context, "edtPhone")));
        phoneClearIcon = ((ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgPhoneDel")));
        verifyCodeEdit = ((EditText) rootView.findViewById(ResourceHelper.getId(context, "edtVerifycode")));
        verifyClearIcon = ((ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel")));
        // getCodeButton belongs to this instance; only its countdown writes to it.
        getCodeButton = ((Button) rootView.findViewById(ResourceHelper.getId(context, "btnGetVerifycode")));
        registerButton = ((Button) rootView.findViewById(ResourceHelper.getId(context, "btnReg")));
        captchaLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context, "linCaptcha"));
        captchaEdit = ((EditText) rootView.findViewById(ResourceHelper.getId(context, "edtCaptcha")));
        captchaClearIcon = ((ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaDel")));
        captchaImage = ((ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptcha")));
        captchaLoadingImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgCaptchaLoading"));
        captchaChangeIcon = ((ImageView) rootView.findViewById(ResourceHelper.getId(context, "imgChangeCaptcha")));


        // Must follow all the findViewById calls, because initListeners dereferences each of these
        // views.
        initListeners();

        // The controller passed here comes back as the Object argument of each countdown callback,
        // which casts it to ViewController.
        countdown = new VerifyCountdown(this);

        // onGetCode forwards straight to requestVerifyCode, so a captcha check in onClick is the
        // only gate before the request.
        this.listener = new Listener() {
            @Override
            public void onBack() {

            }

            @Override
            public void onSubmit(String phone, String verifyCode) {

            }

            @Override
            public void onGetCode(String phone, String captcha) {
                requestVerifyCode(phone, captcha);
            }
        };

        return rootView;
    }

    /**
     * Attaches watchers and focus listeners that keep each clear icon in step with its field, and
     * routes taps to onClick.
     */
    private void initListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // 当焦点在输入框时，才显示各自的清除按钮
                if (phoneEdit.isFocused() && s.length() > 0) {
                    // Checking for INVISIBLE first records the analytics tag once each time the
                    // icon appears, not on every keystroke.
                    if(phoneClearIcon.getVisibility() == View.INVISIBLE){
                        TagRecorder.onTag(context, AnalyticsTags.getTag(77));
                    }
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for the
                    // verify-code icon.
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }

                // enableRegisterButton sets enabled without looking at the fields; the empty-field
                // checks happen in register.
                enableRegisterButton();
            }
        });
        // Re-evaluates the icon when focus moves, since the text watcher only fires on edits.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // 控制clear图标的闪现效果
                if (hasFocus && phoneEdit.getText().length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });


        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // 当焦点在输入框时，才显示各自的清除按钮
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyClearIcon.setVisibility(View.GONE);
                }

                enableRegisterButton();
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyClearIcon.setVisibility(View.GONE);
                }
            }
        });

        // Every one of these taps reaches onClick, which dispatches by comparing the tapped view
        // with the fields.
        phoneClearIcon.setOnClickListener(this);
        verifyClearIcon.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        verifyClearIcon.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        captchaClearIcon.setOnClickListener(this);
        captchaChangeIcon.setOnClickListener(this);

        enableRegisterButton();
    }

    /**
     * Enables the button unconditionally, whatever the fields contain.
     */
    private void enableRegisterButton(){
        registerButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so each branch corresponds to the exact widget instance
        // found in onCreateView.
        if (v == phoneClearIcon) {
            phoneEdit.setText("");
        } else if (v == verifyClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == getCodeButton) {

            // With the captcha row shown and empty, a toast is shown and no request is sent; with
            // it hidden, the captcha text is passed as read.
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            // 用户点击获取验证码
            listener.onGetCode(phoneEdit.getEditableText().toString(), captchaEdit.getEditableText().toString());

        } else if (v == registerButton){
            // Raw field text is passed; register does the empty checks before any request.
            register(phoneEdit.getEditableText().toString(), verifyCodeEdit.getEditableText().toString());

        }else if (v == verifyClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == getCodeButton) {
            
            if(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText()) ){
                // 提示输入验证码
                ToastUtil.show(context, ResourceHelper.getString(context, "bdp_account_phonereg_valid_empty_captcha"));
            }

        } else if(v == captchaClearIcon){
            // Clearing the text leaves the captcha row visible, so the next get-code tap will
            // again require input.
            captchaEdit.setText("");
        }
    }

    /**
     * Only an empty phone is rejected here; its format is left to the server. On success the
     * countdown restarts; on failure the server message is shown.
     */
    private void requestVerifyCode(String phone, String captcha) {

        if (TextUtils.isEmpty(phone)) {
            // 提示非空
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_phone_no"));
            return;
        }

        // The loading status shown here is hidden first thing in the callback, on both success and
        // failure.
        loadStatusShow(ResourceHelper.getString(getContext(), "bdp_amazing_loading"));

        PassportApi.bindMobile(getActivity(), phone, "1", new ICallback<Void>() {
            @Override
            public void onCallback(int i, String msg, Void aBoolean) {
                loadStatusHide();
                // 0 is the success code; every other value is treated as an error whose msg is
                // shown.
                if (i == 0) {
                    
                    // 获取验证码成功
                    restartCountdown();
                    
                } else {
                    // 提示错误信息
                    ToastUtil.show(getContext(), msg);
                }
            }
        });

    }

    /**
     * Checks the phone first, then the code, showing one toast and stopping at the first empty
     * field.
     */
    private void register(String phone, String verifyCode){
        if (TextUtils.isEmpty(phone)) {
            // 提示非空
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_phone_no"));
            return;
        }
        if(TextUtils.isEmpty(verifyCode)){
            //提示非空
            ToastUtil.show(context, ResourceHelper.getString(context, "bdp_error_empty_verifycode"));
            return;
        }

        // The indicator stays up until the bindMobileCode callback hides it.
        loadStatusShow(ResourceHelper.getString(getContext(), "bdp_dialog_loading_login"));
        PassportApi.bindMobileCode(getContext(), phone, verifyCode, new ICallback<Object>() {
            @Override
            public void onCallback(int i, String msg, Object aBoolean) {
                loadStatusHide();
                if (i == 0) {
                    // Result 0 with the login string is handed to the controller as the finish
                    // result.
                    setFinishActivityCallbackResult(0, getContext().getString(ResourceHelper.getString(getContext(),
                            "bdp_passport_login")), null);
                } else {
                    // 提示错误信息
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    /**
     * Stopping first lets the count start again from the top instead of continuing an earlier run.
     * A stop also fires onStop, which briefly re-enables the button before start disables it
     * again.
     */
    public void restartCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
        countdown.start();
    }

    /**
     * Guarding with isRunning means the button is only reset when a run is active; calling this
     * while idle does nothing.
     */
    public void stopCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }

    /**
     * Clearing the text as well as hiding keeps an old captcha from being sent with a later
     * get-code tap.
     */
    public void hideCaptcha(){
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }

    /**
     * From now on a get-code tap needs non-empty captcha text; focus moves to the field for entry.
     */
    public void showCaptcha(){
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();

    }

    /**
     * Swaps the captcha image for the loading view; the loading view's background must be an
     * AnimationDrawable or the cast fails.
     */
    private void setCaptchaLoading(boolean isLoading) {
        if (isLoading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoadingImage.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingImage.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoadingImage.getBackground()).stop();
        }
    }

    /**
     * Sets the same success result as register, but through the manager and its activity.
     */
    private void finishWithLogin() {
        Context activity = getViewControllerManager().getActivity();
        getViewControllerManager().setFinishActivityCallbackResult(0, activity.getString(ResourceHelper.getString(activity,
                "bdp_passport_login")), null);
    }

    /**
     * Returning false lets the touched view go on with its own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Callbacks for the screen's actions; onCreateView installs the instance held in listener.
     */
    public interface Listener {
        void onBack();

        void onSubmit(String phone, String verifyCode);

        // 用户点击“获取验证码”
        void onGetCode(String phone, String captcha);
    }

    
    /**
     * An inner class so its callbacks can write to this controller's getCodeButton; each callback
     * casts its argument to ViewController.
     */
    private class VerifyCountdown extends TimedWeakHandler {
        
        public VerifyCountdown(ViewController controller) {
            super(controller);
        }

        @Override
        protected void onStart(Object o) {
            showCountdownStart((ViewController) o);
        }

        @Override
        protected void onTick(Object o, int tick) {
            updateCountdown((ViewController) o, tick);
        }

        @Override
        protected void onStop(Object o) {
            showRegetState((ViewController) o);
        }

        /**
         * Shows the format string filled with 60 and disables the button so no second request
         * starts during the run.
         */
        protected void showCountdownStart(ViewController controller) {
            getCodeButton.setText(controller.getContext().getString(
                    ResourceHelper.getString(controller.getContext(),
                            "bdp_account_phonereg_verifycode_getting"),
                    60));
            getCodeButton.setEnabled(false);
        }

        protected void updateCountdown(ViewController controller, int tick) {
            // At tick 60, or once the activity is finishing, the run stops and onStop restores the
            // button; otherwise the label shows the remaining count, e.g. tick 15 shows 45 and
            // tick 59 shows 1.
            if (tick >= 60 || controller.getActivity().isFinishing()) {
                stop();
                return;
            }

            getCodeButton.setText(controller.getContext().getString(ResourceHelper.getString(controller.getContext(),
                    "bdp_account_phonereg_verifycode_getting"), (60 - tick)));
        }

        /**
         * Restores the button to its re-get text and enables it. This runs for both a natural
         * finish and an early stop.
         */
        protected void showRegetState(ViewController controller) {
            getCodeButton.setText(ResourceHelper.getString(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
            getCodeButton.setEnabled(true);
        }
    }

}
