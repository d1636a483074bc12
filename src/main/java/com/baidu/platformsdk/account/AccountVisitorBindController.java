/*
 * Drives the screen where the logged-in user binds a phone number or email address to their
 * account. The user enters an account and requests a verify code. Guests use the bind calls; other
 * users use the rebind and no-update calls, which carry the stored access token. A successful send
 * stores the account in accountName and starts a countdown on the get-code button. The complete
 * button is enabled only when the typed account equals that stored account and the password and
 * code fields are non-empty. The bind result either opens a success screen or tip screen, or shows
 * the error as a toast.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.TimedWeakHandler;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.AccountAutoComplete;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.InputTextUtil;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtil;

public class AccountVisitorBindController extends ViewController {

	private TextView titleView;
	private ImageView closeView;
	private TextView tipView;
	private AutoCompleteTextView accountInput;
	private ImageView accountClearView;
	private EditText passwordInput;
	private ImageView passwordClearView;
	private ImageView passwordToggleView;
	private EditText verifyCodeInput;
	private ImageView verifyCodeClearView;
	private Button getVerifyCodeButton;
	private TextView loginMailView;
	private Button completeButton;

	// account the verify code was sent to
	private String accountName;

	/**
	 * Resolved at field initialisation, before the constructor body runs; when it is null the
	 * constructor asks the activity to finish.
	 */
	private BDPlatformUser currentUser = BDPlatformSDK.getInstance().getLoginUserInternal(getContext());

	/**
	 * Tracks whether the password is shown as plain text; the toggle listener flips it together
	 * with the input type and the icon.
	 */
	private boolean passwordVisible = false;

	public AccountVisitorBindController(ViewControllerManager vcm) {
		super(vcm);

		if (currentUser == null) {
			finishActivityFromController();
		}
	}

	@Override
	protected View onCreateView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated with a null parent; the host manager attaches the returned view.
		View controlView = inflater.inflate(ResourceHelper.getLayout(getContext(), "bdp_view_controller_account_visitor_bind"), null);

		titleView = (TextView)controlView.findViewById(ResourceHelper.getId(getContext(), "txtTitle"));
		closeView = (ImageView)controlView.findViewById(ResourceHelper.getId(getContext(), "imgClose"));

		tipView = (TextView)controlView.findViewById(ResourceHelper.getId(getContext(), "txtTip"));
		accountInput = (AutoCompleteTextView)controlView.findViewById(ResourceHelper.getId(getContext(), "actvAccount"));
		accountClearView = (ImageView)controlView.findViewById(ResourceHelper.getId(getContext(), "imgAccountDel"));
		passwordInput = (EditText)controlView.findViewById(ResourceHelper.getId(getContext(), "edtPassword"));
		passwordClearView = (ImageView)controlView.findViewById(ResourceHelper.getId(getContext(), "imgPasswordDel"));
		passwordToggleView = (ImageView)controlView.findViewById(ResourceHelper.getId(getContext(), "imgPasswordShow"));
		verifyCodeInput = (EditText)controlView.findViewById(ResourceHelper.getId(getContext(), "edtVerifycode"));
		verifyCodeClearView = (ImageView)controlView.findViewById(ResourceHelper.getId(getContext(), "imgVerifycodeDel"));
		getVerifyCodeButton = (Button)controlView.findViewById(ResourceHelper.getId(getContext(), "btnGetVerifycode"));
		loginMailView = (TextView)controlView.findViewById(ResourceHelper.getId(getContext(), "txtLoginMail"));

		completeButton = (Button)controlView.findViewById(ResourceHelper.getId(getContext(), "btnComplete"));
		completeButton.setTextColor(Color.parseColor("#ffffffff"));

		return controlView;
	}

	@Override
	protected void onInitView(Activity activity, View rootView) {
		accountInput.setHintTextColor(ResUtil.getColor(activity, "bdp_color_text_hint"));

		// Guests and non-guests get different title, tip and hint strings; only the guest path
		// records analytics tag 16.
		if (currentUser.isGuest()) {
			TagRecorder.onTag(activity, AnalyticsTags.getTag(16));

			titleView.setText(ResourceHelper.getString(getContext(), "bdp_account_visitor_bind_title"));
			tipView.setText(ResourceHelper.getString(getContext(), "bdp_account_visitor_bind_tip"));
			accountInput.setHint(ResourceHelper.getString(getContext(), "bdp_account_visitor_bind_hint_account"));
		} else {
			titleView.setText(ResourceHelper.getString(getContext(), "bdp_account_visitor_bind_title_not_baidu"));
			tipView.setText(ResourceHelper.getString(getContext(), "bdp_account_visitor_bind_tip_not_baidu"));
			accountInput.setHint(ResourceHelper.getString(getContext(), "bdp_account_visitor_bind_hint_account_not_baidu"));
		}

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});

		// Attaches account suggestions to the account field before the watchers below are added.
		AccountAutoComplete.attach(accountInput);

		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				/**
				 * Delete icon displays only while edit text has focus and its content is not empty.
				 */
				if (accountInput.isFocused() && editable.length() > 0) {
					accountClearView.setVisibility(View.VISIBLE);
				} else {
					accountClearView.setVisibility(View.INVISIBLE);
				}

				// Re-evaluated on every edit; because isValidAccount compares against the account
				// the code was sent to, changing the account after a send disables Complete.
				updateCompleteButtonState();

                // verifyCodeTimer stays null until the first successful send. Stopping it runs
                // onStop, which re-enables the button and restores the get label, so a code can be
                // requested for the new account.
                if (verifyCodeTimer != null && verifyCodeTimer.isRunning())
                    verifyCodeTimer.stop();
			}
		});

		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && accountInput.getText().length() > 0) {
					accountClearView.setVisibility(View.VISIBLE);
				} else {
					accountClearView.setVisibility(View.INVISIBLE);
				}
			}
		});

		accountClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountInput.setText("");
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				/**
				 * Delete icon displays only while edit text has focus and its content is not empty.
				 */
				if (passwordInput.isFocused() && editable.length() > 0) {
					passwordClearView.setVisibility(View.VISIBLE);
				} else {
					// GONE removes the password clear icon from the layout, while the account and
					// code clear icons only turn INVISIBLE and keep their space.
					passwordClearView.setVisibility(View.GONE);
				}

				updateCompleteButtonState();
			}
		});

		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && passwordInput.getText().length() > 0) {
					passwordClearView.setVisibility(View.VISIBLE);
				} else {
					passwordClearView.setVisibility(View.GONE);
				}
			}
		});

		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action on the password field only hides the keyboard; returning true
				// consumes the action.
				getViewControllerManager().hideSoftInput();
				return true;
			}
		});

		passwordClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});

		passwordToggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between the masked and visible password variations, keeping
				// TYPE_CLASS_TEXT in both so the field stays a text field.
				if (passwordVisible) {
					/**
					 * InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT
					 */
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					passwordVisible = false;
					passwordToggleView.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_password_unshow"));
				} else {
					/**
					 * InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
					 */
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					passwordVisible = true;
					passwordToggleView.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_password_show"));
				}

				// Re-applied after each input type change so the field uses the same sans-serif
				// face whether masked or visible.
				passwordInput.setTypeface(Typeface.SANS_SERIF);
			}
		});

		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				/**
				 * Delete icon displays only while edit text has focus and its content is not empty.
				 */
				if (verifyCodeInput.isFocused() && editable.length() > 0) {
					verifyCodeClearView.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClearView.setVisibility(View.INVISIBLE);
				}

				updateCompleteButtonState();
			}
		});

		verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && verifyCodeInput.getText().length() > 0) {
					verifyCodeClearView.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClearView.setVisibility(View.INVISIBLE);
				}
			}
		});

		verifyCodeClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCodeInput.setText("");
			}
		});

		getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are locals, not the accountName field; the field is set only when the send
				// succeeds, in handleVerifyCodeResult.
				final String accountName = InputTextUtil.normalize(accountInput.getText().toString());

				final boolean phone = AccountNameUtils.isPhone(accountName);
				final boolean mail = InputTextUtil.isEmail(accountName);

				// Input that is neither a phone number nor an email address shows a toast and
				// sends no request.
				if (!phone && !mail) {
					ToastUtil.show(getContext(), ResourceHelper.getString(getContext(),
							"bdp_account_visitor_bind_wrong_account"));
				} else {
					// The button is disabled and set to the getting label only if the request
					// actually started; otherwise it stays usable.
					boolean sent = false;

					if (currentUser.isGuest()) {
						sent = PassportApi.bindUserName(getContext(), accountName, new ICallback<Void>() {
							@Override
							public void onCallback(int resultCode, String resultDesc, Void result) {
								// The phone flag and account captured at click time are passed on,
								// so later edits to the field do not change what the result
								// handler records.
								handleVerifyCodeResult(resultCode, resultDesc, phone, accountName);
							}
						});
					} else {
						LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
						// With no login user the token is passed as null.
						String bduss = loginUser != null ? loginUser.getAccessToken() : null;

						sent = PassportApi.rebindUserName(getContext(), accountName, bduss, new ICallback<Void>() {
							@Override
							public void onCallback(int resultCode, String resultDesc, Void result) {
								handleVerifyCodeResult(resultCode, resultDesc, phone, accountName);
							}
						});

					}

					if (sent) {
						getVerifyCodeButton.setEnabled(false);
						getVerifyCodeButton.setText(ResourceHelper.getString(getContext(),
								"bdp_account_visitor_bind_verifycode_getting"));
					}
				}
			}
		});

		loginMailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the accountName field, which is the address the code was sent to, not the
				// current text. When no mail login URL is derived, a fixed home page is opened
				// instead.
				String url = InputTextUtil.getMailLoginUrl(accountName);
				if (TextUtils.isEmpty(url))
					url = "http://www.baidu.com/";

				WebActivity.show(AccountVisitorBindController.this.getContext(),
						AccountVisitorBindController.this.getContext().getString(ResourceHelper.getString(
								AccountVisitorBindController.this.getContext(), "bdp_account_visitor_bind_login_mail")),
								url);
			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read again at click time; updateCompleteButtonState has already
				// required all three to be present.
				final String accountName = InputTextUtil.normalize(accountInput.getEditableText().toString());
				String passwordName = passwordInput.getEditableText().toString();
				String verifyCodeName = verifyCodeInput.getEditableText().toString();

				boolean started;
				// Guests bind through bindAccount and handleBindResult. Other users go through
				// bindAccountNoUpdate with their access token, and handleBindResultWithContext
				// handles the reply.
				if (currentUser.isGuest()) {
					started = PassportApi.bindAccount(getContext(), accountName, verifyCodeName, passwordName,
							new ICallback<Object>() {
								@Override
								public void onCallback(int resultCode, String resultDesc, Object result) {
									handleBindResult(resultCode, resultDesc);
								}
					});
				} else {
					LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
					String bduss = loginUser != null ? loginUser.getAccessToken(): null;
					started = PassportApi.bindAccountNoUpdate(getContext(), accountName, verifyCodeName, passwordName, bduss,
							new ICallback<Object>() {
								@Override
								public void onCallback(int resultCode, String resultDesc, final Object result) {
									handleBindResultWithContext(resultCode, resultDesc, result);
								}
					});
				}

				// The loading indicator shows only when a request started; both result handlers
				// hide it.
				if (started) {
					loadStatusShow(null);
				}
			}
		});

		updateCompleteButtonState();

		super.onInitView(activity, rootView);
	}

	/**
	 * Returns at the first failing check, so Complete is enabled only when all three pass. For
	 * example, if a code was sent to a valid phone and the password is typed but the code field is
	 * empty, the button stays disabled.
	 */
	private void updateCompleteButtonState() {
		final String accountName = InputTextUtil.normalize(accountInput.getEditableText().toString());
		String passwordName = passwordInput.getEditableText().toString();
		String verifyCodeName = verifyCodeInput.getEditableText().toString();

		if (!isValidAccount(accountName)) {
			completeButton.setEnabled(false);
			return ;
		}

		if (TextUtils.isEmpty(passwordName)) {
			completeButton.setEnabled(false);
			return ;
		}

		if (TextUtils.isEmpty(verifyCodeName)) {
			completeButton.setEnabled(false);
			return ;
		}

		completeButton.setEnabled(true);
	}

	/**
	 * Handles the reply to a verify-code request. Result code 0 means sent; any other code
	 * restores the button and shows resultDesc as a toast.
	 */
	private void handleVerifyCodeResult(int resultCode, String resultDesc, boolean phone, String accountName) {
		if (resultCode == 0) {
			// From here on, isValidAccount accepts only this exact account.
			this.accountName = accountName;

			// Recomputed because the accepted account has just changed.
			updateCompleteButtonState();

			// Each successful send creates a new timer and replaces the field.
			verifyCodeTimer = new VerifyCodeTimer(AccountVisitorBindController.this);
			verifyCodeTimer.start();

			// The mail login link is shown only when the code went to an email address.
			if (phone) {
				loginMailView.setVisibility(View.INVISIBLE);

				ToastUtil.show(getContext(), ResourceHelper.getString(getContext(), "bdp_account_visitor_bind_sent_tip_sms"));
			} else {
				loginMailView.setVisibility(View.VISIBLE);

				ToastUtil.show(getContext(), ResourceHelper.getString(getContext(), "bdp_account_visitor_bind_sent_tip_mail"));
			}
		} else {
			getVerifyCodeButton.setEnabled(true);
			getVerifyCodeButton.setText(ResourceHelper.getString(getContext(), "bdp_account_visitor_bind_verifycode_get"));

			ToastUtil.show(getContext(), resultDesc);
		}
	}

	/**
	 * Handles the guest bind reply. On success it reports to the activity callback and opens the
	 * success screen; on failure it shows resultDesc.
	 */
	private void handleBindResult(int resultCode, String resultDesc) {
		if (resultCode == 0) {
			LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
			// Clears the stored token on the current login user after a successful bind.
			if (loginUser != null)
				loginUser.setBaiduBDUSS(null);

			TagRecorder.onTag(getActivity(), AnalyticsTags.getTag(17));

			setActivityCallbackResult(0, getContext().getString(ResourceHelper.getString(
					getContext(), "bdp_passport_visitor_bind")), null);

			Bundle bundle = new Bundle();
			bundle.putString("bundle_key_title", getContext().getString(ResourceHelper.getString(
					getContext(), "bdp_account_visitor_bind_title")));
			// The success screen shows the verified account from the field, not the current input
			// text.
			bundle.putString("bundle_key_account", accountName);
			bundle.putString("bundle_key_tip", getContext().getString(ResourceHelper.getString(
					getContext(), "bdp_account_visitor_bind_success_tip")));

			// The remark text depends on whether the bound account is a phone number or an email
			// address.
			String remarkKey = AccountNameUtils.isPhone(accountName) ? "bdp_account_visitor_bind_success_remark_phone"
					: "bdp_account_visitor_bind_success_remark_mail";
			bundle.putString("bundle_key_remark", getContext().getString(ResourceHelper.getString(getContext(), remarkKey)));

			showNextWithoutStackFromController(new AccountSuccessController(getViewControllerManager()), bundle);
		} else {
			// Only result codes of 1000 or more record analytics tag 18; smaller failure codes
			// just show the toast.
			if (resultCode >= 1000) {
				TagRecorder.onTag(getActivity(), AnalyticsTags.getTag(18));
			}

			ToastUtil.show(getContext(), resultDesc);
		}

		// Runs on both branches so the loading indicator is always hidden.
		loadStatusHide();
	}

	/**
	 * Handles the non-guest bind reply. On success, if the result is a LoginContext with a guide,
	 * a tip screen shows the guide's title and content; otherwise the activity finishes.
	 */
	private void handleBindResultWithContext(int resultCode, String resultDesc, final Object result) {
		if (resultCode == 0) {
			LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
			if (loginUser != null)
				loginUser.setBaiduBDUSS(null);

			setActivityCallbackResult(0, getContext().getString(ResourceHelper.getString(
					getContext(), "bdp_passport_visitor_bind")), null);

			if (result != null && result instanceof LoginContext) {
				LoginContext context = (LoginContext)result;
				if (context.getGuide() != null) {
					UpgradeDoneTipController tipController = new UpgradeDoneTipController(getViewControllerManager(),
							context.getGuide().getTitle(), context.getGuide().getContent());
					tipController.setOkText(ResUtil.getString(getActivity(), "bdp_account_visitor_bind_tip_ok_not_baidu"));
					tipController.setOnOkClickListener(new UpgradeDoneTipController.TipOkListener() {
						@Override
						public void onOk() {
							TagRecorder.onTag(getActivity(), AnalyticsTags.getTag(2));

							Bundle bundle = new Bundle();

							//根据登录类型显示不同的界面.
							int loginType = PassportApi.getPlatformType(getActivity());
							// Platform type 1 opens the account state screen at index 0; type 0
							// opens the login screen; any other value leaves onOk without
							// navigating.
							switch (loginType) {
								case 1:
									bundle.putInt("bundle_key_index", 0);
									showNextWithoutStackFromController(
											new AccountStateListener(getViewControllerManager()), bundle);
									break;

								case 0:
									showNextWithoutStackFromController(new LoginBaiduViewNewControllerFt(getViewControllerManager()), null);
									break;

								default:
									break;
							}
						}
					});

					showNextWithoutStackFromController(tipController, null);
				} else {
					finishActivityFromController();
				}
			} else {
				finishActivityFromController();
			}
		} else {

			ToastUtil.show(getContext(), resultDesc);
		}

		loadStatusHide();
	}

	/**
	 * Before any successful send accountName is null, so a non-empty account never matches and
	 * this returns false. After a send, the account must equal the sent-to account and also pass
	 * the phone or email check.
	 */
	private boolean isValidAccount(String account) {
		if (TextUtils.isEmpty(account))
			return false;

		if (!account.equals(accountName))
			return false;

		return AccountNameUtils.isPhone(account) || InputTextUtil.isEmail(account);
	}

	/**
	 * Countdown for the get-code button. Each tick with count below 60 shows 60 minus count as the
	 * remaining seconds: count 0 shows 60 and count 59 shows 1. Count 60, or a finishing activity,
	 * stops the timer, and stopping restores the button.
	 */
	private static class VerifyCodeTimer extends TimedWeakHandler {

		public VerifyCodeTimer(AccountVisitorBindController bctl) {
			super(bctl);
		}

		@Override
		protected void onTick(Object object, int count) {
			AccountVisitorBindController bctl = (AccountVisitorBindController)object;

			// The finishing check stops updating views that are about to go away.
			if (count < 60 && !bctl.getActivity().isFinishing()) {
				bctl.getVerifyCodeButton.setText(bctl.getContext().getString(ResourceHelper.getString(bctl.getContext(),
						"bdp_account_visitor_bind_verifycode_reget"), 60 - count));
			} else {
				stop();
			}
		}

		@Override
		protected void onStart(Object object) {
			AccountVisitorBindController bctl = (AccountVisitorBindController)object;

			onCountdownStart(bctl);
		}

		@Override
		protected void onStop(Object object) {
			AccountVisitorBindController bctl = (AccountVisitorBindController)object;

			resetVerifyCodeButton(bctl);
		}

		/**
		 * Empty hook that runs when the countdown starts.
		 */
		protected void onCountdownStart(AccountVisitorBindController bctl) {}

		/**
		 * Restores the get label and re-enables the button; this also runs when the timer is
		 * stopped because the account field was edited.
		 */
		protected void resetVerifyCodeButton(AccountVisitorBindController bctl) {
			bctl.getVerifyCodeButton.setText(ResourceHelper.getString(bctl.getContext(), "bdp_account_visitor_bind_verifycode_get"));
			bctl.getVerifyCodeButton.setEnabled(true);
		}
	}

	//倒计时定时器
	private VerifyCodeTimer verifyCodeTimer;
}
