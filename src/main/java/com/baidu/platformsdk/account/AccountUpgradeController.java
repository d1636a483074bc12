/*
 * Runs the account-binding screen: one content container swaps between bind forms, where
 * registerMode is false, and register forms, where it is true. Each switch also resets the title,
 * the top image and the back and close buttons to match. onCreateView looks up the widgets,
 * onInitView builds every form up front with this controller as its AccountResultCallback and
 * opens the starting form, and showAccountByType opens a register form picked by a config value.
 * currentType names the open bind form and steers the switch button and the change-account dialog.
 * onResult turns a form's result into a finish result, a change-account dialog or a toast.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginNotice;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.AccountChangeDialog;

import java.util.Hashtable;

/**
 * 绑定帐号页面
 */
public class AccountUpgradeController extends ViewController implements AccountResultCallback {

	// 标题
	private TextView titleView;
	// 背景图标
	private ImageView topImage;

	/**
	 * Shown only on register forms; each bind method hides it and each register method shows it.
	 */
	private ImageView backButton;
	// 关闭按钮
	private ImageView closeButton;
	// 切换到百度帐号
	private TextView switchButton;
	// 内容Container
	private LinearLayout contentContainer;

	// 百度登录表单
	private VisitorBindAccountView baiduLoginForm;
	// 多酷登录表单
	private BindBridetraAccountView bridetraLoginForm;
	// 多酷手机注册表单
	private PhoneRegisterView2 bridetraRegisterPhoneForm;

	// 多酷手机登录
	private PhoneLoginView bridetraPhoneLoginForm;


	private BindBaiduPhoneView baiduAccountForm;

	// 多酷普通帐号注册表单
	private UsernameRegisterView bridetraUsernameRegisterForm;
	// 百度手机帐号注册表单
	private PhoneRegisterView baiduRegisterPhoneForm;

	/**
	 * True while a register form is open. onBackPressed consumes back only in this mode and then
	 * returns to a bind form, and every bind method clears it.
	 */
	private boolean registerMode;

	private boolean loaded = false;
	/**
	 * Code of the last bind form opened: 0 baiduLoginForm, 1 bridetraLoginForm, 4
	 * bridetraPhoneLoginForm. Register forms leave it alone, so while registering it still names
	 * the bind form opened before.
	 */
	private int currentType = 0;

	/**
	 * Replaced by the constructor argument; onResult only compares it with 3.
	 */
	private int accountType = 1;
	private boolean needsReload = true;

	public AccountUpgradeController(ViewControllerManager manager, int accountType) {
		super(manager);

		this.accountType = accountType;
	}

	@Override
	protected View onCreateView(final Activity context) {
		final View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "bdp_view_controller_account_upgrade"), null);

		// Every widget is found by resource name through ResourceHelper, so the layout must define
		// imgBack, txtTitle, img_top, imgClose, linView and txtCreateAccount, or the later calls
		// on these fields fail.
		backButton = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgBack"));
		titleView = (TextView) view.findViewById(ResourceHelper.getId(context, "txtTitle"));
		topImage = (ImageView) view.findViewById(ResourceHelper.getId(context, "img_top"));
		closeButton = (ImageView) view.findViewById(ResourceHelper.getId(context, "imgClose"));
		contentContainer = (LinearLayout) view.findViewById(ResourceHelper.getId(context, "linView"));
		switchButton = (TextView) view.findViewById(ResourceHelper.getId(context,
				"txtCreateAccount"));
		// 切换按钮默认隐藏
		switchButton.setVisibility(View.GONE);

		return view;
	}

	@Override
	protected void onResume(boolean firstResume, Bundle arguments) {
		// Only the first resume calls onScreenOrientationChanged; later resumes do nothing here.
		if (firstResume) {
			onScreenOrientationChanged();
		}
	}

	@Override
	protected void onInitView(final Activity context, View view) {
		// All forms are built here and kept in fields, so switching later only changes which
		// form's view sits in contentContainer. Each gets this controller as owner and as result
		// callback; only baiduLoginForm gets true as its middle argument.
		baiduLoginForm = new VisitorBindAccountView(this, true, this);

		bridetraLoginForm = new BindBridetraAccountView(this, false, this);

		bridetraRegisterPhoneForm = new PhoneRegisterView2(this, false, this);


		baiduAccountForm = new BindBaiduPhoneView(this, false, this);


		bridetraUsernameRegisterForm = new UsernameRegisterView(this, false, this);

		bridetraPhoneLoginForm = new PhoneLoginView(this, false, this);

		baiduRegisterPhoneForm = new PhoneRegisterView(this, false, this);

		// Empties the container before the first form goes in; the bind and register methods clear
		// it again on every switch, so only one form is shown at a time.
		contentContainer.removeAllViews();

		ProtocolConfig2.getInstance().getInitialBindType();
		// 类型固定为 0
		String typeText = "0";
		 // With type 0 this always opens the Bridetra phone form. Type 1 opens the Baidu form; any
		 // other value leaves the container empty, and a non-numeric text would throw in parseInt.
		 if (!TextUtils.isEmpty(typeText)) {
             int type = Integer.parseInt(typeText);
             // Set before the switch, but each bind method then overwrites it with its own code
             // (Baidu 0, Bridetra 1, Bridetra phone 4), so the start type 0 ends up as 4.
             currentType = type;
             switch (type) {
             case 1:
                 bindBaiduAccount();
                 break;
             case 0:
            	 bindBridetraPhoneAccount();
            	 break;
           }
         }


		// Logs tag 95, then runs onBackPressed. Outside register mode that returns false and the
		// tap does nothing else.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(getContext(), AnalyticsTags.getTag(95));
				onBackPressed();
			}
		});

		// Logs tag 96 and finishes the activity in either mode, unlike back, which only moves
		// between forms here.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(getContext(), AnalyticsTags.getTag(96));
				// 点击关闭，直接退出sdk，返回游戏。
				finishActivityFromController();
			}
		});

		// Called after the start form is open; the click listener reads currentType on each tap,
		// so it follows later form switches.
		setupSwitchButton();
	}

	@Override
	public boolean onBackPressed() {
		// Returning true tells the caller the press was handled; outside register mode false
		// leaves the press to the caller.
		if (registerMode) {
			if (switchButton != null) {
				needsReload = true;
				// This runs before the form switch below, which overwrites the text again for the
				// Baidu and Bridetra phone forms.
				switchButton.setText(ResourceHelper.getString(getActivity(), "bdp_account_fast_play"));
			}
			// Register forms hide the close button and no bind method shows it again, so without
			// this step it would stay hidden on the bind form that back leads to.
			closeButton.setVisibility(View.VISIBLE);

			// Back from a register form goes to the bind form named by the bind type, not the one
			// shown before. Here 0 means Baidu, 1 Bridetra, 4 and 3 Bridetra phone, which differs from
			// the start code's mapping. An empty or unknown value changes no form, yet back is
			// still consumed with registerMode left true.
			String typeText = ProtocolConfig2.getInstance().getUpgradeDefault();
			 if (!TextUtils.isEmpty(typeText)) {
				 // Integer.parseInt throws NumberFormatException on non-numeric text. Example: "3"
				 // stores 3 in currentType, then fallbackToBridetraPhone opens the phone form and
				 // sets it to 4.
				 int type = Integer.parseInt(typeText);
				 currentType = type;
				 switch (type) {
					  case 0:
						  bindBaiduAccount();
						  break;
					  case 1:
 						  bindBridetraAccount();
						  break;
					  case 4:
 						  bindBridetraPhoneAccount();
						  break;
					  case 3:
						  fallbackToBridetraPhone();
					  	  break;
		          }
			 }
            return true;
		}

		return false;
	}

	/************************************************************
	 * 百度帐号界面
	 ***********************************************************/
	private void bindBaiduAccount() {
		// Closes the keyboard before the form being typed in is removed from the container.
		getViewControllerManager().hideSoftInput();

		// Leaving register mode means the next back press is no longer consumed here.
		registerMode = false;

		titleView.setText(ResourceHelper.getString(getContext(), "bdp_account_bind_bd_account"));
		topImage.setImageResource(ResourceHelper.getDrawable(getContext(),  "bdp_icon_baidu"));

		// INVISIBLE rather than GONE keeps the button's space in the header.
		backButton.setVisibility(View.INVISIBLE);
		contentContainer.removeAllViews();
		contentContainer.addView(baiduLoginForm.getView());
		// With 0, both the switch button and the change-account dialog's first button lead to
		// bridetraPhoneLoginForm.
		currentType = 0;

		// 切换到多酷手机
		switchButton.setText(ResourceHelper.getString(getActivity(), "bdp_account_bind_dk_phone"));

		//统计数据
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Each visit is logged twice: as an sdkvdetail event with this actionname, and through
		// ActionTracker under the same name.
		params.put("actionname","guest_up_baidu");
		AnalyticsLogger.log("sdkvdetail", params);


		ActionTracker.getInstance(getActivity()).track("guest_up_baidu");
	}

	/************************************************************
	 * 多酷帐号界面
	 ***********************************************************/
	private void bindBridetraAccount() {
		getViewControllerManager().hideSoftInput();

		registerMode = false;

		titleView.setText(ResourceHelper.getString(getContext(), "bdp_account_bind_dk_account"));
		topImage.setImageResource(ResourceHelper.getDrawable(getContext(),  "bdp_icon_bridetra"));

		backButton.setVisibility(View.INVISIBLE);
		contentContainer.removeAllViews();
		contentContainer.addView(bridetraLoginForm.getView());
		// 1 sends a later switch-button tap to baiduLoginForm. This method sets no switch text, so
		// the button keeps whatever text the previous form set, and it logs only through
		// ActionTracker.
		currentType = 1;

		//统计数据
		ActionTracker.getInstance(getActivity()).track("guest_up_bridetra");
	}

	/************************************************************
	 * 多酷手机帐号界面
	 ***********************************************************/
	private void bindBridetraPhoneAccount() {
		getViewControllerManager().hideSoftInput();

		registerMode = false;

		titleView.setText(ResourceHelper.getString(getContext(), "bdp_account_bind_dk_phone"));
		topImage.setImageResource(ResourceHelper.getDrawable(getContext(),  "bdp_icon_bridetra"));

		backButton.setVisibility(View.INVISIBLE);
		contentContainer.removeAllViews();
		contentContainer.addView(bridetraPhoneLoginForm.getView());
		// Code 4 means the Bridetra phone form; anything other than 0 makes the switch button go to
		// Baidu.
		currentType = 4;

		// 切换百度帐号
		switchButton.setText(ResourceHelper.getString(getActivity(), "bdp_account_bind_bd_account"));

		//统计数据
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Logged the same two ways as bindBaiduAccount, under guest_up_duokuphone.
		params.put("actionname","guest_up_duokuphone");
		AnalyticsLogger.log("sdkvdetail", params);

		ActionTracker.getInstance(getActivity()).track("guest_up_duokuphone");
	}

	/************************************************************
	 * 多酷手机帐号注册界面
	 ***********************************************************/

	/**
	 * 切换至多酷手机帐号界面
	 */
	private void fallbackToBridetraPhone() {
		// Only delegates to bindBridetraPhoneAccount, so bind type 3 in onBackPressed behaves
		// exactly like type 4.
		bindBridetraPhoneAccount();
	}

	/**
	 * 切换至百度通行证帐号注册界面
	 */
	private void showBaiduRegister() {
		getViewControllerManager().hideSoftInput();

		// currentType keeps the bind form opened earlier, and the switch button and change-account
		// dialog still act on that value.
		registerMode = true;

		titleView.setText(ResourceHelper.getString(getContext(),  "bdp_account_reg_by_phone_baidu"));
		topImage.setImageResource(ResourceHelper.getDrawable(getContext(),  "bdp_icon_baidu"));

		backButton.setVisibility(View.VISIBLE);
		// The close button is hidden while registering, so the way out is back, which
		// onBackPressed turns into a bind form.
		closeButton.setVisibility(View.INVISIBLE);

		contentContainer.removeAllViews();
		contentContainer.addView(baiduRegisterPhoneForm.getView());


		//统计数据
		ActionTracker.getInstance(getActivity()).track("guest_reg_baiduphone");
	}

	/**
	 * 切换至多酷手机帐号注册界面
	 */
	private void showBridetraPhoneRegister() {
		getViewControllerManager().hideSoftInput();

		registerMode = true;

		titleView.setText(ResourceHelper.getString(getContext(),  "bdp_account_reg_by_phone_dk"));
		topImage.setImageResource(ResourceHelper.getDrawable(getContext(),  "bdp_icon_bridetra"));

		backButton.setVisibility(View.VISIBLE);
		// Same header changes as showBaiduRegister; only the title, image, form and tracked name
		// differ.
		closeButton.setVisibility(View.INVISIBLE);

		contentContainer.removeAllViews();
		contentContainer.addView(bridetraRegisterPhoneForm.getView());

		//统计数据
		ActionTracker.getInstance(getActivity()).track("guest_reg_duokuphone");
	}

	/**
	 * 切换至多酷帐号注册界面
	 */
	private void showBridetraUsernameRegister() {
		getViewControllerManager().hideSoftInput();

		registerMode = true;

		titleView.setText(ResourceHelper.getString(getContext(), "bdp_account_reg_by_username_dk"));
		topImage.setImageResource(ResourceHelper.getDrawable(getContext(),  "bdp_icon_bridetra"));

		backButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.INVISIBLE);

		contentContainer.removeAllViews();
		contentContainer.addView(bridetraUsernameRegisterForm.getView());

		//统计数据
		ActionTracker.getInstance(getActivity()).track("guest_up_bridetra");

	}

	/**
	 * 根据类型显示不同的注册界面
	 */
	public void showAccountByType() {
		// Register type codes are 0 Bridetra username, 1 Baidu phone and 2 Bridetra phone. An empty or
		// unknown value shows nothing, and non-numeric text throws in parseInt.
		String typeText = ProtocolConfig2.getInstance().getRegistDefault();
		 // The choice depends only on the register-default config, not on the bind form now open.
		 // Example: "2" shows bridetraRegisterPhoneForm and sets registerMode, so the next back
		 // press goes through onBackPressed.
		 if (!TextUtils.isEmpty(typeText)) {
             int registerType = Integer.parseInt(typeText);
             switch (registerType) {
             case 0:
            	 showBridetraUsernameRegister();
            	 break;
             case 2:
            	 showBridetraPhoneRegister();
            	 break;
             case 1:
            	 showBaiduRegister();
            	 break;
           }
         }
	}


	/************************************************************
	 * 更新切换帐号按钮
	 ***********************************************************/

	/**
	 * 更新切换帐号按钮
	 */
	private void setupSwitchButton() {
		// The flag only matters when the open form is baiduLoginForm (currentType 0), where it
		// must equal "1".
		String typeText = ProtocolConfig2.getInstance().getSwitchAccountFlag();

		if (currentType == 0) { // 有一个百度帐号，需要特殊处理

			if (!TextUtils.isEmpty(typeText) && TextUtils.equals(typeText, "1")) {
				switchButton.setVisibility(View.VISIBLE);
			} else {
				switchButton.setVisibility(View.GONE);
			}
		} else { // 显示切换到百度帐号
			switchButton.setVisibility(View.VISIBLE);
		}

		// 切换按钮始终隐藏
		switchButton.setVisibility(View.GONE);
		switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between the two forms: from Baidu (0) to Bridetra phone, from any other
				// type to Baidu.
				if (currentType == 0) {
					//统计数据
					Hashtable<String, String> params = new Hashtable<String, String>();
					// Both branches log the click as an sdkvdetail event and through ActionTracker
					// before switching forms.
					params.put("actionname","switch_bridetra_guest_click");
					AnalyticsLogger.log("sdkvdetail", params);
					ActionTracker.getInstance(getActivity()).track("switch_bridetra_guest_click");
					bindBridetraPhoneAccount();
				} else {
					//统计数据
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("actionname","switch_baidu_guest_click");
					AnalyticsLogger.log("sdkvdetail", params);
					ActionTracker.getInstance(getActivity()).track("switch_baidu_guest_click");
					bindBaiduAccount();
				}
			}
		});
	}

	@Override
	public void onResult(int resultCode, final String msg, Object data) {
		// Code 0 is success: show the login notice for the current user, then pass 0 and the
		// passport-login title to setFinishActivityCallbackResult.
		if (resultCode == 0) {

			String message = getActivity().getString(ResourceHelper.getString(getContext(), "bdp_account_login_again"));
			if(accountType == 3){
				message = getActivity().getString(ResourceHelper.getString(getContext(), "bdp_account_login_again"));
			}

			LoginNotice.show(getContext(),
					BDPlatformSDK.getInstance().getLoginUserInternal(getContext()),
					message);

			String title = getContext().getString(ResourceHelper.getString(getContext(), "bdp_passport_login"));
			setFinishActivityCallbackResult(0, title, null);

		} else if ((resultCode == 80011) || (resultCode == 80012)
				|| (resultCode == 80023)) {
			//令牌过期或者当前主账号已有绑定账号
			final AccountChangeDialog dialog = new AccountChangeDialog(getActivity());
			// A touch outside does not dismiss it; each of its three buttons dismisses it itself.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContent(msg);
			// From baiduLoginForm (currentType 0) this moves to bridetraPhoneLoginForm; from any
			// other form it only dismisses.
			dialog.setAccountChangeListener(true, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentType == 0) {
						bindBridetraPhoneAccount();
					}
					dialog.dismiss();
				}
			});
			// Sets the finish result to -5002 with the passport-login title, dismisses, broadcasts
			// a login, and, if a change-account callback is registered, starts changeAccount and
			// hands its result on to that callback.
			dialog.setAccountLoginListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = getContext().getString(ResourceHelper.getString(getContext(), "bdp_passport_login"));
					setFinishActivityCallbackResult(-5002, title, null);
					dialog.dismiss();
					BDPlatformPassportContext.broadcastLogin(getContext());
					if (BDPlatformPassportContext.getInstance().getChangeAccountCallback() != null) {
						BDPlatformSDK.getInstance().changeAccount(getActivity(), new ICallback<Void>() {
							@Override
							public void onCallback(int error, String message, Void result) {
								BDPlatformPassportContext.getInstance().getChangeAccountCallback().onCallback(error, message, result);
							}
						});
					}
				}
			});

			// Closing leaves the current form and currentType as they were.
			dialog.setColseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
        } else {
        	// Any other code only shows msg as a toast and keeps the current form open.
        	ToastUtil.show(getContext(), msg);
        }
	}
}
