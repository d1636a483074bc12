/*
 * Drives a two-field form for a phone number and a password, and forwards the user's choices to a
 * PasswordSetListener. onCreateView looks up the views and onInitView then attaches listeners to
 * them, so the two must run in that order. Every text change recomputes the visibility of that
 * field's clear icon and whether the submit button is enabled. The passwordHidden flag tracks
 * whether the password is shown as plain text. The listener receives only events, never the
 * entered text.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;

public class PasswordSetController extends ViewController implements View.OnClickListener {

    /**
     * Required collaborator: the constructor rejects null, so onClick calls it without checks.
     */
    private PasswordSetListener listener;

    private ImageView closeButton;
    private EditText phoneInput;
    private ImageView phoneClearButton;
    private EditText passwordInput;
    private ImageView passwordClearButton;
    private ImageView passwordToggleButton;
    private Button submitButton;
    private TextView skipView;

    public PasswordSetController(ViewControllerManager manager, PasswordSetListener actionListener) {
        super(manager);

        listener = actionListener;
        if (listener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }
    }

    /**
     * Views are found by resource name through ResourceHelper, so the layout must define each id
     * with the matching view type or the casts fail.
     */
    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(activity, "bdp_view_controller_account_phonereg_set_pass"), null);

        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
        phoneInput = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtPhone"));
        phoneClearButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgPhoneDel"));
        passwordInput = (EditText) view.findViewById(ResourceHelper.getId(activity, "edtPassword"));
        passwordClearButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgPasswordDel"));
        passwordToggleButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgPasswordShow"));
        submitButton = (Button) view.findViewById(ResourceHelper.getId(activity, "btnOk"));
        skipView = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtSkip"));

        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while this field has focus and holds text. INVISIBLE
                // keeps its space, so the field does not shift.
                if (phoneInput.isFocused() && s.length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
                // Every edit re-checks the submit button, so it always reflects both fields.
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Focus changes apply the same rule as the watcher: the icon hides on blur and returns on
        // refocus if text remains.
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

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as the phone field, applied to the password clear icon.
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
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
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // All six clickable views share this controller's onClick, which tells them apart by
        // identity.
        closeButton.setOnClickListener(this);
        phoneClearButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        passwordToggleButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    /**
     * Enables submit only when both fields are non-empty. For example, phone "138" with an empty
     * password leaves it disabled. Spaces count as content, since TextUtils.isEmpty only checks
     * length.
     */
    private void updateSubmitState() {
        final String phone = phoneInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();

        if (TextUtils.isEmpty(phone)) {
            submitButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            submitButton.setEnabled(false);
            return;
        }

        submitButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            listener.onClose();
        } else if (v == phoneClearButton) {
            // Emptying the field fires its watcher, which hides the icon and disables submit.
            phoneInput.setText("");
        } else if (v == passwordClearButton) {
            passwordInput.setText("");
        } else if (v == passwordToggleButton) {
            togglePasswordVisibility();
        } else if (v == submitButton) {
            // No field values travel with the submit event.
            listener.onSubmit();
        } else if (v == skipView) {
            // Skip ends the screen in exactly the same way as the close icon.
            listener.onClose();
        }
    }

    /**
     * Starts true, so the first toggle switches the field to visible text.
     */
    private boolean passwordHidden = true;

    /**
     * Flips between the masked and visible password input types on each tap, keeps passwordHidden
     * in step, and swaps the icon to match the new state.
     */
    private void togglePasswordVisibility() {
        if (!passwordHidden) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordHidden = true;
            passwordToggleButton.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_password_unshow"));
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordHidden = false;
            passwordToggleButton.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_password_show"));
        }
        // Switching to a password input type can change the field's typeface to monospace, so it
        // is reset after either branch to keep one font in both states.
        passwordInput.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Callbacks from this screen; both the close icon and skip map to onClose.
     */
    public interface PasswordSetListener {
        void onSubmit();
        void onClose();
    }
}
