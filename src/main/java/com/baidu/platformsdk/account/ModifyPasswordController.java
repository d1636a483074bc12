/*
 * Drives a change-password screen. It inflates the layout and wires listeners that show a clear
 * icon on each field, and they keep the submit button enabled only while both fields hold text. On
 * submit it rejects an old and new password that are equal, then passes both to
 * PassportApi.changePassword and shows a loading status while that call runs. The call's callback
 * reaches handleModifyResult, which hides the status and then either opens a success screen with a
 * Bundle of title, account and tip texts or toasts the server message. onResume reads a
 * ModifyPasswordUser from the start bundle once to pick the new-password hint. The view fields are
 * assigned in onCreateView and used by every later method, so onInitView and onResume rely on it
 * having run first.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtil;

public class ModifyPasswordController extends ViewController {

	private ImageView closeView;
	private EditText oldPasswordInput;
	private ImageView oldPasswordClear;
	private EditText newPasswordInput;
	private ImageView newPasswordClear;
	private ImageView passwordToggle;
	private Button submitButton;
	/**
	 * Tracks whether the new-password text is shown in clear. The toggle handler flips it and
	 * switches the input type and icon to match. It starts true, so the first tap masks the text.
	 */
	private boolean passwordVisible = true;

	public ModifyPasswordController(ViewControllerManager manager) {
		super(manager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		// Views are looked up by resource name through ResourceHelper. If a name matches no view
		// in this layout, findViewById returns null and onInitView fails on its first listener
		// call.
		View view = LayoutInflater.from(activity).inflate(
				ResourceHelper.getLayout(activity, "bdp_view_controller_account_modify_password"), null);
		closeView = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgClose"));
		oldPasswordInput = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtOldPwd"));
		oldPasswordClear = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgOldPwdDel"));
		newPasswordInput = (EditText) view.findViewById(ResourceHelper.getId(getContext(), "edtNewPwd"));
		newPasswordClear = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgNewPwdDel"));
		passwordToggle = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgPasswordShow"));
		submitButton = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnOk"));

		return view;
	}

	@Override
	protected void onInitView(Activity activity, View root) {

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});

		oldPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field both has focus and holds text. For
				// example, tapping the icon empties the text, so this branch hides the icon again.
				// The submit state is recomputed on every edit.
				if (oldPasswordInput.isFocused() && s.length() > 0) {
					oldPasswordClear.setVisibility(View.VISIBLE);
				} else {
					oldPasswordClear.setVisibility(View.GONE);
				}
				updateSubmitState();
			}
		});

		// Focus changes apply the same rule, so leaving the field hides its clear icon even when
		// it still holds text.
		oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && oldPasswordInput.getText().length() > 0) {
					oldPasswordClear.setVisibility(View.VISIBLE);
				} else {
					oldPasswordClear.setVisibility(View.GONE);
				}
			}
		});

		oldPasswordClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which hides this icon and disables
				// submit.
				oldPasswordInput.setText("");
			}
		});

		// Applies the same focus-and-text rule as the old-password field, here to the new-password
		// field and its clear icon.
		newPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (newPasswordInput.isFocused() && s.length() > 0) {
					newPasswordClear.setVisibility(View.VISIBLE);
				} else {
					newPasswordClear.setVisibility(View.GONE);
				}
				updateSubmitState();
			}
		});

		newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && newPasswordInput.getText().length() > 0) {
					newPasswordClear.setVisibility(View.VISIBLE);
				} else {
					newPasswordClear.setVisibility(View.GONE);
				}
			}
		});

		newPasswordClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newPasswordInput.setText("");
			}
		});

		passwordToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the new-password field is toggled; the old-password field keeps the input
				// type from the layout.
				if (passwordVisible) {
					newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordVisible = false;
					passwordToggle.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_password_unshow"));
				} else {
					// Sets the visible-password variation with the text class to reveal the text.
					newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordVisible = true;
					passwordToggle.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_password_show"));
				}

				// Changing the input type resets the typeface
				Typeface tf = Typeface.SANS_SERIF;
				newPasswordInput.setTypeface(tf);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = oldPasswordInput.getEditableText().toString();
				String newPassword = newPasswordInput.getEditableText().toString();

				// Equal passwords are rejected locally with a toast and never reach the server.
				// Emptiness needs no check here because updateSubmitState keeps the button
				// disabled until both fields are non-empty.
				if (oldPassword.equals(newPassword)) {
					ToastUtil.show(getContext(), ResourceHelper.getString(getContext(),
							"bdp_error_same_password"));
					return;
				}

				// changePassword returns whether the request started. The loading status is shown
				// only then, and handleModifyResult hides it later. A false return is reported as
				// an invalid-token message, and no status is shown.
				boolean modifyStarted = PassportApi.changePassword(getContext(), oldPassword,
						newPassword, new ICallback<Void>() {
							@Override
							public void onCallback(int code, String message, Void result) {
								handleModifyResult(code, message);
							}
						});

				if (modifyStarted) {
					loadStatusShow(ResourceHelper.getString(getContext(), "bdp_dialog_loading_pwd_modify"));
				} else {
					ToastUtil.show(getContext(), ResourceHelper.getString(getContext(), "bdp_error_token_invalid"));
				}
			}
		});

		// Runs once at setup so that the button starts disabled while both fields are empty.
		updateSubmitState();
	}

	@Override
	protected void onResume(boolean firstResume, Bundle bundle) {
		// Hints are chosen only on the first resume; later resumes keep whatever hint is set. A
		// user that is neither kind still gets the hint colour but keeps the layout's own hint.
		if (firstResume) {
			if (bundle != null) {
				ModifyPasswordUser user = bundle.getParcelable("bundle_key_user");
				if (user != null) {
					newPasswordInput.setHintTextColor(ResUtil.getColor(getContext(), "bdp_color_text_hint"));
					if (user.isBaiduUser()) {
						newPasswordInput.setHint(ResourceHelper.getString(getContext(), "bdp_account_pwd_modify_hint_new_pwd_91"));
					} else if (user.isPhoneUser()) {
						newPasswordInput.setHint(ResourceHelper.getString(getContext(), "bdp_account_pwd_modify_hint_new_pwd_dk"));
					}
				}
			}
		}

		super.onResume(firstResume, bundle);
	}

	private void handleModifyResult(int code, String message) {
		loadStatusHide();
		// Code 0 means success. Any other code toasts the callback's message and leaves the user
		// on this screen to try again.
		if (code == 0) {
			Bundle bundle = new Bundle();
			// Here ResourceHelper.getString yields a string resource id, which Context.getString
			// turns into text. The tip and remark entries below follow the same pattern.
			bundle.putString("bundle_key_title", getContext().getString(
					ResourceHelper.getString(getContext(), "bdp_account_pwd_modify_success_title")));

			// Defaults to empty text, so the account key is set to "" rather than left out when
			// PassportApi has no user.
			String accountNameShown = "";
			ModifyPasswordUser user = PassportApi.getModifyPasswordUser();
			if (user != null) {
				accountNameShown = user.getDisplayAccountName();
			}

			bundle.putString("bundle_key_account", accountNameShown);

			bundle.putString("bundle_key_tip", getContext().getString(
					ResourceHelper.getString(getContext(), "bdp_account_pwd_modify_success_tip")));

			bundle.putString("bundle_key_remark", getContext().getString(
					ResourceHelper.getString(getContext(), "bdp_account_pwd_modify_success_remark")));

			showNextWithoutStackFromController(
					new AccountSuccessController(getViewControllerManager()), bundle);
		} else {
			ToastUtil.show(getContext(), message);
		}
	}

	/**
	 * Enables submit only when both raw, untrimmed fields are non-empty, so a field holding only
	 * spaces counts as filled.
	 */
	private void updateSubmitState() {
		String oldPassword = oldPasswordInput.getEditableText().toString();
		String newPassword = newPasswordInput.getEditableText().toString();
		if (TextUtils.isEmpty(oldPassword)) {
			submitButton.setEnabled(false);
			return;
		}
		if (TextUtils.isEmpty(newPassword)) {
			submitButton.setEnabled(false);
			return;
		}
		submitButton.setEnabled(true);
	}
}
