/*
 * Builds and drives a username and password registration form inside the host ViewController given
 * to the constructor. Each input shows a clear icon only while it is focused and non-empty, and
 * every text change re-checks whether the register button may be enabled. Pressing register checks
 * that name and password are non-empty, then runs PassportApi.startTask behind a loading
 * indicator. Only when that succeeds does it call doRegister, which submits name, password and
 * captcha through PassportApi.registerByUsername. Outcomes are reported back through the host: a
 * finish result on success, a forbidden-account dialog for result code 95, or otherwise a toast
 * with the server message.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.facade.AccountCallback;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.InputTextUtil;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.Hashtable;

/**
 * Registration screen for a Bridetra username account. It is not itself a ViewController; it builds a
 * view tree and delegates all navigation, loading state and results to the ViewController passed
 * in.
 */
public class BridetraRegisterController2 implements View.OnTouchListener {
    private View mView;
    private TextView mBackTxt;
    private ImageView mBtCloseImg;

    private EditText mAccountEdit;
    private ImageView mAccountDelImg;
    private EditText mPasswordEdit;
    private ImageView mPasswordDelImg;
    private ImageView mPasswordShowImg;
    private LinearLayout mVerifySV;
    private EditText mVerifyEdit;
    private ImageView mVerifyDel;
    private ImageView mVerifyImg;
    private ImageView mVerifyImgLoading;
    private Button mLoginBt;
    /**
     * Tracks the password field's display mode. The toggle below flips this flag and changes the
     * input type and icon at the same time, so the flag must stay in step with the field's real
     * input type.
     */
    private boolean isPasswordVisible = true;
    private TextView mAgreementTxt;
    /**
     * Cached agreement address. It stays empty until the first agreement click resolves one; later
     * clicks open the cached value directly, without calling PassportApi again.
     */
    private String mAgreementUrl;
    private ImageView mChangeVerifyImg;
    private boolean isDialog;
    private boolean isRegisterEnable = true;
    /**
     * Host controller that supplies the context, activity, loading indicator and activity-finish
     * result. Every action on this screen goes through it.
     */
    private ViewController mViewController;

    private static final String AGREEMENT_URL = "http://wappass.baidu.com/passport/agreement";

    /**
     * Views are inflated and listeners bound at once, so getView can be called right after
     * construction.
     */
    public BridetraRegisterController2(ViewController viewController, boolean isDialog) {
        this.mViewController = viewController;
        this.isDialog = isDialog;
        initViews();
    }

    private void initViews() {
        // The host's context is used for inflation and for every resource lookup, so the host must
        // already have a context when this object is created.
        Context context = mViewController.getContext();

        // 从布局文件中加载View树
        mView = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context,
                "bdp_view_controller_account_register_bridetra_username"), null);

        // ---------- initViews ----------
        mBackTxt = (TextView) mView.findViewById(ResourceHelper.getId(context, "txtBack"));
        mBtCloseImg = (ImageView) mView.findViewById(ResourceHelper.getId(context, "imgClose"));
        mAccountEdit = (EditText) mView.findViewById(ResourceHelper.getId(context, "edtAccount"));
        mAccountDelImg = (ImageView) mView.findViewById(ResourceHelper.getId(context, "imgAccountDel"));
        mPasswordEdit = (EditText) mView.findViewById(ResourceHelper.getId(context, "edtPass"));
        mPasswordDelImg = (ImageView) mView.findViewById(ResourceHelper.getId(context, "imgPassDel"));
        mPasswordShowImg = (ImageView) mView.findViewById(ResourceHelper.getId(context, "imgPasswordShow"));
        mVerifySV = (LinearLayout) mView.findViewById(ResourceHelper.getId(context, "linVerifycode"));
        mVerifyEdit = (EditText) mView.findViewById(ResourceHelper.getId(context, "edtVerifycode"));
        mVerifyDel = (ImageView) mView.findViewById(ResourceHelper.getId(context, "imgVerifycodeDel"));
        mVerifyImg = (ImageView) mView.findViewById(ResourceHelper.getId(context, "imgVerifycode"));
        mVerifyImgLoading = (ImageView) mView.findViewById(ResourceHelper.getId(context, "imgVerifycodeLoading"));
        mChangeVerifyImg = (ImageView) mView.findViewById(ResourceHelper.getId(context, "imgChangeVerifycode"));
        mLoginBt = (Button) mView.findViewById(ResourceHelper.getId(context, "btnRegister"));
        mAgreementTxt = (TextView) mView.findViewById(ResourceHelper.getId(context, "txtAgreement"));

        // Listeners are bound only after all findViewById calls, because the listener bodies refer
        // to every view field.
        bindListeners();
    }

    private void bindListeners() {
        // 关闭
        mBtCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the close tag, then ends the hosting activity through the controller.
                TagRecorder.onTag(mViewController.getActivity(), AnalyticsTags.getTag(82));
                mViewController.finishActivityFromController();
            }
        });

        // 用户名
        mAccountEdit.setOnTouchListener(this);
        mAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only when the field has focus and holds text. A text
                // change while the field is unfocused hides the icon.
                if (mAccountEdit.isFocused()) {
                    if (s.length() > 0) {
                        mAccountDelImg.setVisibility(View.VISIBLE);
                    } else {
                        mAccountDelImg.setVisibility(View.GONE);
                    }
                } else {
                    mAccountDelImg.setVisibility(View.GONE);
                }
                // Every edit re-runs the enabling check for the register button.
                updateRegisterButton();
            }
        });

        mAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focus change does not alter the text, so only the clear icon is updated here,
                // not the register button.
                if (hasFocus) {
                    int length = mAccountEdit.getText().length();
                    if (length > 0) {
                        mAccountDelImg.setVisibility(View.VISIBLE);
                    } else {
                        mAccountDelImg.setVisibility(View.GONE);
                    }

                } else {
                    mAccountDelImg.setVisibility(View.GONE);
                }
            }
        });

        mAccountDelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged above, which hides this icon because
                // the length becomes zero.
                mAccountEdit.setText("");
            }
        });

        // 密码
        mPasswordEdit.setOnTouchListener(this);
        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPasswordEdit.isFocused()) {
                    if (s.length() > 0) {
                        mPasswordDelImg.setVisibility(View.VISIBLE);
                    } else {
                        mPasswordDelImg.setVisibility(View.GONE);

                    }
                } else {
                    mPasswordDelImg.setVisibility(View.GONE);
                }
                updateRegisterButton();
            }
        });

        mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = mPasswordEdit.getText().length();
                    if (length > 0) {
                        mPasswordDelImg.setVisibility(View.VISIBLE);
                    } else {
                        mPasswordDelImg.setVisibility(View.GONE);
                    }

                } else {
                    mPasswordDelImg.setVisibility(View.GONE);
                }
            }
        });

        // Any editor action on the password field, such as the keyboard's done key, only hides the
        // soft keyboard and consumes the event. It does not submit the form.
        mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mViewController.getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        mPasswordDelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordEdit.setText("");
            }
        });

        mPasswordShowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(mViewController.getActivity(), AnalyticsTags.getTag(101));
                // Example: from the initial value true, the first tap switches to the masked
                // password type and the hidden icon. A second tap restores visible text and the
                // shown icon.
                if (isPasswordVisible) {
                    mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordVisible = false;
                    mPasswordShowImg.setImageResource(ResourceHelper.getDrawable(mViewController.getContext(),
                            "bdp_account_icon_pwd_hidden"));
                } else {
                    mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordVisible = true;
                    mPasswordShowImg.setImageResource(ResourceHelper.getDrawable(mViewController.getContext(),
                            "bdp_account_icon_pwd_shown"));
                }
                // The typeface is set again after each input type change so that both display
                // modes use the same sans-serif font.
                mPasswordEdit.setTypeface(Typeface.SANS_SERIF);
            }
        });

        // 验证码
        mVerifyEdit.setOnTouchListener(this);
        mVerifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mVerifyEdit.isFocused()) {
                    if (s.length() > 0) {
                        mVerifyDel.setVisibility(View.VISIBLE);
                    } else {
                        mVerifyDel.setVisibility(View.GONE);

                    }
                } else {
                    mVerifyDel.setVisibility(View.GONE);
                }
                // The captcha affects the button only while its row is visible; see
                // updateRegisterButton.
                updateRegisterButton();
            }
        });
        mVerifyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = mVerifyEdit.getText().length();
                    if (length > 0) {
                        mVerifyDel.setVisibility(View.VISIBLE);
                    } else {
                        mVerifyDel.setVisibility(View.GONE);
                    }

                } else {
                    mVerifyDel.setVisibility(View.GONE);
                }
            }
        });

        mVerifyDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVerifyEdit.setText("");
            }
        });

        // 刷新验证码
        mChangeVerifyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(mViewController.getContext(), AnalyticsTags.getTag(97));
            }
        });

        // 注册按钮
        mLoginBt.setOnTouchListener(this);
        mLoginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler checks only that the fields are non-empty. The six-character
                // password rule lives in updateRegisterButton, and the name is normalised later in
                // doRegister.
                Editable nameEdit = mAccountEdit.getEditableText();
                Editable pwdEdit = mPasswordEdit.getEditableText();
                String name = nameEdit.toString();
                String pwd = pwdEdit.toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(mViewController.getContext(), ResourceHelper.getString(mViewController.getContext(), "bdp_error_empty_username"));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(mViewController.getContext(), ResourceHelper.getString(mViewController.getContext(), "bdp_error_empty_password"));
                    return;
                }
                // The click is logged before any network call, so it is counted even if later
                // steps fail.
                Hashtable<String, String> table = new Hashtable<String, String>();
                table.put("actionname", "register_bridetra_click");
                AnalyticsLogger.log("sdkvdetail", table);
                ActionTracker.getInstance(mViewController.getActivity()).track("register_bridetra_click");
                // startTask must succeed before registration is tried. On failure its message is
                // toasted, the loading indicator is removed, and doRegister is not called.
                AccountCallback cb = new AccountCallback(mViewController.getContext()) {
                    @Override
                    protected void onFailure(Context context, int code, String message) {
                        ToastUtil.show(context, message);
                        mViewController.loadStatusHide();
                    }

                    @Override
                    protected void onSuccess(Context context) {
                        // Hidden before doRegister() shows its own loading state, which stays
                        // until the registration answers.
                        mViewController.loadStatusHide();
                        doRegister();
                    }
                };
                // Loading is shown without text while startTask runs. The callback above hides it
                // on either outcome.
                mViewController.loadStatusShow(null);
                PassportApi.startTask(mViewController.getContext(), cb);
            }
        });
        // 免责声明
        mAgreementTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(mViewController.getContext(), AnalyticsTags.getTag(68));
                // On a click with no cached address, PassportApi is asked for one. A zero result
                // with a non-empty value is used; any other answer falls back to the built-in
                // agreement constant. The chosen value is cached for later clicks.
                if (!TextUtils.isEmpty(mAgreementUrl)) {
                    WebActivity.show(mViewController.getContext(), null, mAgreementUrl);
                } else {
                    PassportApi.getRegisterUrl(mViewController.getContext(), new ICallback<String>() {
                        @Override
                        public void onCallback(int resultCode, String message, String callbackId) {
                            // The address arrives in the callbackId argument, not in message.
                            if (resultCode == 0 && !TextUtils.isEmpty(callbackId)) {
                                mAgreementUrl = callbackId;
                            } else {
                                mAgreementUrl = AGREEMENT_URL;
                            }
                            WebActivity.show(mViewController.getContext(), null, mAgreementUrl);
                        }
                    });

                }
            }
        });

        // Runs once after binding so the button reflects any text already in the fields.
        updateRegisterButton();
    }

    /**
     * 注册
     */
    private void doRegister() {
        // The fields are read again at submit time rather than reusing the values checked in the
        // click handler, so edits made while startTask ran are included.
        Editable nameEdit = mAccountEdit.getEditableText();
        Editable pwdEdit = mPasswordEdit.getEditableText();
        Editable captchaEdit = mVerifyEdit.getEditableText();

        // Only the username goes through InputTextUtil.normalize. The password and captcha are
        // sent as typed.
        String name = InputTextUtil.normalize(nameEdit.toString());
        String pwd = pwdEdit.toString();
        String captcha = captchaEdit.toString();
        // This loading indicator stays up until registerByUsername calls back, whatever the
        // result.
        mViewController.loadStatusShow(
                ResourceHelper.getString(mViewController.getContext(), "bdp_dialog_loading_login"));
        PassportApi.registerByUsername(mViewController.getContext(), name, pwd, captcha, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String message, final Object callbackId) {
                mViewController.loadStatusHide();
                // On success, three action names are logged to both the analytics logger and the
                // action tracker: the registration-specific one, the generic registration one and
                // login_success.
                if (resultCode == 0) {
                    Hashtable<String, String> table = new Hashtable<String, String>();
                    table.put("actionname", "register_bridetra_success");
                    AnalyticsLogger.log("sdkvdetail", table);

                    table = new Hashtable<String, String>();
                    table.put("actionname", "register_success");
                    AnalyticsLogger.log("sdkvdetail", table);

                    ActionTracker.getInstance(mViewController.getActivity()).track("register_bridetra_success");
                    ActionTracker.getInstance(mViewController.getActivity()).track("register_success");

                    table = new Hashtable<String, String>();
                    table.put("actionname", "login_success");
                    AnalyticsLogger.log("sdkvdetail", table);
                    ActionTracker.getInstance(mViewController.getActivity()).track("login_success");

                    // Result code 0 and the localised bdp_passport_login string are stored as the
                    // result reported when the host activity finishes, with null as the third
                    // argument. The activity itself is not finished here.
                    mViewController.setFinishActivityCallbackResult(0,
                            mViewController.getContext().getString(ResourceHelper.getString(mViewController.getContext(), "bdp_passport_login")), null);
                } else if (resultCode == 95) {
                    AccountForbiddenProcessor.showForbiddenDialog(mViewController.getActivity(), message, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Do nothing now.
                        }
                    });
                } else {
                    // Any other result code toasts the server message and leaves the inputs intact
                    // for another attempt.
                    ToastUtil.show(mViewController.getContext(), message);
                }
            }
        });
    }

    /**
     * Registered on the three input fields and the register button. Returning false lets each view
     * handle the touch in its usual way.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Enables the button once every rule passes: a non-empty name, a password of at least six
     * characters and, while the captcha row is visible, a non-empty captcha. An early return
     * leaves the button's current state as it was. Example: name "abc" with password "12345"
     * returns at the password check, and typing a sixth character reaches setEnabled(true).
     */
    private void updateRegisterButton() {
        Editable nameEdit = mAccountEdit.getEditableText();
        Editable pwdEdit = mPasswordEdit.getEditableText();
        Editable captchaEdit = mVerifyEdit.getEditableText();

        String name = nameEdit.toString();
        String pwd = pwdEdit.toString();
        String verify = captchaEdit.toString();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // 密码至少6位
        if (TextUtils.isEmpty(pwd) || !(pwd.length() >= 6)) {
            return;
        }
        // A captcha is required only while its row is visible. With the row gone, an empty captcha
        // passes.
        if (mVerifySV.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verify)) {
            return;
        }
        mLoginBt.setEnabled(true);
    }

    /**
     * Hiding uses GONE so the row takes no layout space. This visibility is what
     * updateRegisterButton checks to decide whether a captcha is required.
     */
    private void setVerifyCodeVisible(boolean visible) {
        if (visible) {
            mVerifySV.setVisibility(View.VISIBLE);
        } else {
            mVerifySV.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the captcha image for the loading image and starts or stops its animation. The loading
     * view's background must be an AnimationDrawable, or the cast throws. INVISIBLE keeps each
     * image's space, so the row does not shift.
     */
    private void setVerifyCodeLoading(boolean loading) {
        if (loading) {
            mVerifyImg.setVisibility(View.INVISIBLE);
            mVerifyImgLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mVerifyImgLoading.getBackground()).start();
        } else {
            mVerifyImg.setVisibility(View.VISIBLE);
            mVerifyImgLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) mVerifyImgLoading.getBackground()).stop();
        }
    }

    /**
     * Rebuilds the views only when mView is null. Because the constructor already calls initViews,
     * this normally returns the tree built there.
     */
    public View getView() {
        if (mView == null) {
            initViews();
        }
        return mView;
    }

}
