/*
 * Runs a login screen that swaps one sub-page at a time (default third-party entry, phone login,
 * account login, register, install/download) into a single content container and routes each login
 * path to a passport call. Each show*Page method clears the container, adds a sub-controller's
 * view, sets title/back/close visibility and records loginMode and inSubPage; the back and close
 * handlers and onBackPressed read those two fields to pick analytics events and the next page.
 * Login paths share loadStatusShow/loadStatusHide and treat result code 0 as success and 95 as a
 * forbidden account. A package-install receiver is registered in onCreateView and unregistered in
 * onDestory.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.controller.AccountLoginView2;
import com.baidu.platformsdk.account.controller.BridetraPhoneLoginView;
import com.baidu.platformsdk.account.controller.ThirdPartyLoginView;
import com.baidu.platformsdk.account.controller.WankeDownloadController;
import com.baidu.platformsdk.account.download.ApkDownloader;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.AppUtils;
import com.baidu.platformsdk.account.util.FileDeleter;
import com.baidu.platformsdk.account.util.OnConfirmListener;
import com.baidu.platformsdk.account.util.PassportManager;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagBuilder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.DisplayUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.HintDialog;
import com.baidu.platformsdk.wxpay.BDPWXPaySDK;
import com.baidu.platformsdk.wxpay.IAuthCallback;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Implements AccountCallback so that PassportManager, created in loginWithBaidu with this as its
 * callback, can deliver the passport result to onCallback2.
 */
public class LoginBaiduViewNewControllerFt extends ViewController implements AccountCallback{

	/**
	 * Holds one of the LOGIN_* constants while a matching page is shown, -1 on the default page,
	 * and 0 until the first page is shown. If the configured default is neither "0" nor "1", it
	 * stays 0 and the back/close handlers log nothing.
	 */
	private int loginMode = 0;//当前的登录模式
	public static final int LOGIN_ACCOUNT_MODE = 1;//账号登录模式
	public static final int LOGIN_MOBILE_REGISTER = 2;//普通注册模式
	public static final int LOGIN_MOBILE_MODE = 4;//手机号登录模式	
	public static final int LOGIN_K_INSTALL = 6;//多酷魔哨安装模式
	
	/**
	 * True only while the register or install page is shown; every other show*Page method sets it
	 * false. onBackPressed consumes the back press only when it is true.
	 */
	private boolean inSubPage;
	
	private FrameLayout backLayout;
	private ImageView closeButton;
	private TextView titleText;
	private LinearLayout contentContainer;
	private LinearLayout bottomBarLayout;
	
	/**
	 * Container heights of 205dp (tall) and 146dp (short), built in onInitView. The page methods
	 * apply them, so they must not run before onInitView.
	 */
	private LinearLayout.LayoutParams tallLayoutParams;
	private LinearLayout.LayoutParams shortLayoutParams;
	
	/**
	 * Sub-controllers are created once in onInitView with this controller as owner, and their
	 * views are re-added to contentContainer each time their page is shown.
	 */
	private ThirdPartyLoginView defaultLoginController;
	private BridetraPhoneLoginView phoneLoginController;
	private AccountLoginView2 userLoginController;
	private BridetraRegisterController2 registerController;
	private WankeDownloadController kkInstallController;
	
	private ConfirmDialog confirmDialog;
	private HintDialog hintDialog;
	
	/**
	 * Compared with the string values ProtocolConfig2 returns for the default page and the entry
	 * switches.
	 */
	private final String valueZero = "0";
	private final String valueOne = "1";
	
	/**
	 * Created lazily by registerInstallReceiver and kept so unregisterInstallReceiver can remove
	 * the same instance.
	 */
	private MyInstalledReceiver installReceiver;
	private String pendingMessage;
	private boolean hasPendingAction = false;
	private boolean autoLoginEnabled = true;
	
	/**
	 * Kept in a field so the downloader started in startPluginDownload stays referenced after that
	 * method returns.
	 */
	private ApkDownloader pluginDownloader;
	
	public LoginBaiduViewNewControllerFt(ViewControllerManager manager) {
		super(manager);
	}
	
	@Override
	protected View onCreateView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(ResourceHelper.getLayout(activity, "bdp_view_controller_account_login_baidu_new_ft"), null);
		backLayout = (FrameLayout) view.findViewById(ResourceHelper.getId(activity, ""));
		
		titleText = (TextView) view.findViewById(ResourceHelper.getId(activity, ""));
		
		closeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity,""));
		contentContainer = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, ""));
		bottomBarLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(activity,""));
		
		// Registering here lets an install that finishes while this screen is up bring it back
		// from the install page; onDestory removes the registration.
		this.registerInstallReceiver();
		
		return view;
	}
	

	@Override
	protected void onResume(boolean firstResume, Bundle arguments) {
		// onScreenOrientationChanged is called only on the first resume, not on later resumes.
		if (firstResume) {
			this.onScreenOrientationChanged();
		}
	}

	@Override
	protected void onInitView(final Activity activity, View view) {
		
		// Each user event in this class is sent twice, once as an "actionname" entry to
		// AnalyticsLogger and once by name to ActionTracker.
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "variety_login");
		data.put("msg", ProtocolConfig2.getInstance().getLoginMsg());
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("variety_login");

		// dip2px turns the dp heights into pixels for the current display density.
		tallLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(),205));
        shortLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(),146));
        defaultLoginController = new ThirdPartyLoginView(this);
        phoneLoginController = new BridetraPhoneLoginView(this, false);
        kkInstallController = new WankeDownloadController(this, false);
        registerController = new BridetraRegisterController2(this, false);
        userLoginController = new AccountLoginView2(this, false);
        
        contentContainer.removeAllViews();
		// A config value of "0" opens the phone login page and "1" opens the default page. An
		// empty or other value leaves the container empty.
		String mode = ProtocolConfig2.getInstance().getShowLoginDefault();
		if(!TextUtils.isEmpty(mode)){
		    if (TextUtils.equals(mode, valueZero)) {
	              this.showPhoneLoginPage();
		    } else if(TextUtils.equals(mode, valueOne)) {
		        this.showDefaultLoginPage();
		    } 
		} 
		
		// Logs a back event only on the register and install pages, then calls onBackPressed,
		// which picks the page to return to.
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LOGIN_MOBILE_REGISTER == loginMode){
					Hashtable<String, String> data = new Hashtable<String, String>();
					data.put("actionname", "register_bridetra_back");
					AnalyticsLogger.log("", data);
					ActionTracker.getInstance(getActivity()).track("register_bridetra_back");
				}else if(LOGIN_K_INSTALL == loginMode){
					Hashtable<String, String> data = new Hashtable<String, String>();
					data.put("actionname", "login_kk_install_back");
					AnalyticsLogger.log("", data);
					ActionTracker.getInstance(getActivity()).track("login_kk_install_back");
				}
				onBackPressed();
			}
		});
		
		// Logs a close event only in phone or account mode, then closes the hosting activity in
		// every mode.
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(LOGIN_MOBILE_MODE == loginMode){
					Hashtable<String, String> data = new Hashtable<String, String>();
					data.put("actionname", "login_duokuphone_off");
					AnalyticsLogger.log("", data);
					ActionTracker.getInstance(getActivity()).track("login_duokuphone_off");
				}else if(LOGIN_ACCOUNT_MODE == loginMode){
					Hashtable<String, String> data = new Hashtable<String, String>();
					data.put("actionname", "login_bridetra_off");
					AnalyticsLogger.log("", data);
					ActionTracker.getInstance(getActivity()).track("login_bridetra_off");
				}
				finishActivityFromController();
			}
		});
		
	}
	
	/**
	 * Public entry points such as this one forward to the private page or login methods; this one
	 * also records an analytics tag before showing the account login page.
	 */
	public void showUserLogin() {
		TagRecorder.onTag(getActivity(), AnalyticsTags.getTag(5));
		showUserLoginPage();
	}

	public void onBaiduLoginClick() {
		loginWithBaidu();
	}

	public void onWeixinLoginClick() {
		startWeixinLogin();
	}
	
	//百度登录
	private void loginWithBaidu() {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "login_baidu_click");
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("login_baidu_click");
		PassportManager passportManager = new PassportManager(getActivity(),
				this);
		passportManager.loginWithType("extra_login_with_username");
	}
	
	//把用户名传到sdk
	private void loginWithAccount(String userName) {
        loadStatusShow(ResourceHelper.getString(getContext(), "bdp_dialog_loading_login"));
        PassportApi.loginWithUsername(getContext(), userName, new ICallback<Object>() {

            @Override
            public void onCallback(int rescode, String resString, Object data) {
                TagRecorder.onTag(getContext(), TagBuilder.create(204)
                        .setSuccess(rescode == 0));
                loadStatusHide();
                if (rescode == 0) {
                    Context context = getContext();
                    setFinishActivityCallbackResult(0,
                            context.getString(ResourceHelper.getString(context, "bdp_passport_login")), null);
                }else if(rescode == 95){
                	AccountForbiddenProcessor.showForbiddenDialog(getActivity(), resString, new OnConfirmListener() {
						@Override
						public void onConfirm() {
							onLoginFailure();
						}
					});
                } else {
                    ToastUtil.show(getContext(), resString);
                    
                    onLoginFailure();
                }
            }
        });
	}
	
	public void onQqLoginClick() {
		startQqLogin();
	}

	@Override
	public boolean onBackPressed() {
		if (inSubPage) {
			if(bottomBarLayout != null){
				bottomBarLayout.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.VISIBLE);
			}
			switch (loginMode) {
			    //当前登录模式为用户登录
                case LOGIN_ACCOUNT_MODE:
                    this.showUserLoginPage();
                    break;
                //注册页面返回
                case LOGIN_MOBILE_REGISTER:
                    this.showPhoneLoginPage();
                    break;
                case LOGIN_MOBILE_MODE:
                    this.showPhoneLoginPage();
                    break;
                case LOGIN_K_INSTALL:
                    if(kkInstallController != null){
                        kkInstallController.stopDownload();
                    }
                    this.showDefaultLoginPage();
                    break;
                default:
                    break;
            }
			return true;
		}
		return false;
	}

	public void showKkInstall() {
		showKkInstallPage();
	}

	private void onLoginFailure() {
	}
	
	/**
	 * Receives plugin download results through a weak reference, so a pending download does not
	 * keep the controller alive. It returns silently once the controller has been collected and
	 * shows the message as a toast on a non-zero result.
	 */
	private static class PluginDownloadCallback implements IPayCallback {

		public static final int TYPE_NONE = 0;
		public static final int TYPE_UPDATE = 1;

		private final int pluginMode;
		private final WeakReference<LoginBaiduViewNewControllerFt> controllerRef;
		
		public PluginDownloadCallback(LoginBaiduViewNewControllerFt controller, int mode) {
			controllerRef = new WeakReference<LoginBaiduViewNewControllerFt>(controller);
			this.pluginMode = mode;
		}
		
		@Override
		public void onCallback(int result, String message) {
		    if (controllerRef == null || controllerRef.get() == null) {
		    	return;
		    }

		    LoginBaiduViewNewControllerFt controller = controllerRef.get();
			
			if (result == 0) {
				switch (pluginMode) {
				case TYPE_NONE:
					
					break;

				default:
					break;
				}
			} else {
				ToastUtil.show(controller.getContext(), message);
			}
		}
	}

	/**
	 * Shows the install page as a sub page, with back visible and close hidden. The controller's
	 * view is built with a flag that says whether a downloaded file already exists at
	 * ApkDownloader.getWkSavePath().
	 */
	private void showKkInstallPage() {
		if(contentContainer != null){
			contentContainer.setLayoutParams(tallLayoutParams);
		}
		getViewControllerManager().hideSoftInput();
		inSubPage = true;
		
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_login"));
		backLayout.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
		contentContainer.removeAllViews();
		loginMode = LOGIN_K_INSTALL;
		// hasSavedFile returns a boxed Boolean, which is unboxed with booleanValue() for getView.
		Boolean isExistInstallApk=hasSavedFile(ApkDownloader.getWkSavePath());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		contentContainer.addView(kkInstallController.getView(isExistInstallApk.booleanValue()), params);
		
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "login_kk_install");
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("login_kk_install");
	}

	/**
	 * Shows account login as a top-level page (inSubPage false), so back is hidden and close is
	 * shown, and sets LOGIN_ACCOUNT_MODE for the close and back handlers.
	 */
	private void showUserLoginPage() {
		if(contentContainer != null){
			contentContainer.setLayoutParams(tallLayoutParams);
		}
		getViewControllerManager().hideSoftInput();
		inSubPage = false;
		
		titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_user_login"));
		titleText.setVisibility(View.VISIBLE);
		backLayout.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		contentContainer.removeAllViews();
		contentContainer.addView(userLoginController.getView());
		loginMode = LOGIN_ACCOUNT_MODE;
		
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "");
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("");
	}

	/**
	 * Logs one event before the page is built and a second after. Phone login is a top-level page
	 * with close shown and back hidden, and it is also where the register page returns.
	 */
	private void showPhoneLoginPage() {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "variety_login_duokuphone");
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("variety_login_duokuphone");
		
		if(contentContainer != null){
			contentContainer.setLayoutParams(tallLayoutParams);
		}
		getViewControllerManager().hideSoftInput();
		inSubPage = false;
		
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_login_by_phone"));
		
		backLayout.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		contentContainer.removeAllViews();
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentContainer.addView(phoneLoginController.getView(), params);
		loginMode = LOGIN_MOBILE_MODE;
		
		Hashtable<String, String> data1 = new Hashtable<String, String>();
		data1.put("actionname", "login_duokuphone");
		AnalyticsLogger.log("", data1);
		ActionTracker.getInstance(getActivity()).track("login_duokuphone");
	}

	/**
	 * Uses the short height only when each of the two entry switches is empty or "0", and the tall
	 * height otherwise. For example, primary "0" with secondary "" matches the second branch and
	 * gets short; primary "" with secondary "1" matches no branch and gets tall.
	 */
	private void showDefaultLoginPage() {
		if (TextUtils.isEmpty(ProtocolConfig2.getInstance().getPrimaryEntrySwitch()) && TextUtils.isEmpty(ProtocolConfig2.getInstance().getSecondaryEntrySwitch())) {
			contentContainer.setLayoutParams(shortLayoutParams);
		} else if(TextUtils.equals(ProtocolConfig2.getInstance().getPrimaryEntrySwitch(), valueZero) && TextUtils.isEmpty(ProtocolConfig2.getInstance().getSecondaryEntrySwitch())){
			contentContainer.setLayoutParams(shortLayoutParams);
		}else if(TextUtils.equals(ProtocolConfig2.getInstance().getSecondaryEntrySwitch(), valueZero) && TextUtils.isEmpty(ProtocolConfig2.getInstance().getPrimaryEntrySwitch())){
			contentContainer.setLayoutParams(shortLayoutParams);
		}else if(TextUtils.equals(ProtocolConfig2.getInstance().getPrimaryEntrySwitch(), valueZero) && TextUtils.equals(ProtocolConfig2.getInstance().getSecondaryEntrySwitch(), valueZero)){
			contentContainer.setLayoutParams(shortLayoutParams);
		}else{
			contentContainer.setLayoutParams(tallLayoutParams);
		}
		getViewControllerManager().hideSoftInput();
		inSubPage = false;
		
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_login"));
		backLayout.setVisibility(View.INVISIBLE);
		// Both back and close are hidden here. The -1 mode matches no LOGIN_* case, so the click
		// handlers log nothing and onBackPressed's switch falls to default.
		closeButton.setVisibility(View.INVISIBLE);
		contentContainer.removeAllViews();
		contentContainer.addView(defaultLoginController.getView());
		loginMode = -1;
	}

	public void showDefaultLogin() {
		showDefaultLoginPage();
	}
	
	public void showPhoneLogin(){
		showPhoneLoginPage();
	}

	/**
	 * Register is a sub page that also hides the bottom bar; onBackPressed makes the bar visible
	 * again before returning to phone login.
	 */
	private void showRegisterPage() {
		if(contentContainer != null){
			contentContainer.setLayoutParams(tallLayoutParams);
		}
		getViewControllerManager().hideSoftInput();
		inSubPage = true;
		
		titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_register"));
		titleText.setVisibility(View.VISIBLE);
		backLayout.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
		contentContainer.removeAllViews();
		contentContainer.addView(registerController.getView());
		loginMode = LOGIN_MOBILE_REGISTER;
		bottomBarLayout.setVisibility(View.INVISIBLE);
		
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "register_bridetra ");
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("register_bridetra ");
	}
	
	public void showRegister() {
		showRegisterPage();
	}
	
	public void show91Hint(String messageContent,String buttonText) {
		show91HintDialog(messageContent,buttonText);
	}
	
	/**
	 * Logs in as a guest behind a loading dialog. Success logs a guest event and finishes with the
	 * localized login text. Every other code, including 95, only shows resString as a toast and
	 * does not call onLoginFailure.
	 */
	public void loginAsGuest() {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "start_login_guest");
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("start_login_guest");
		
        loadStatusShow(ResourceHelper.getString(getContext(), "bdp_dialog_loading_login"));
        
        PassportApi.guestAutoLogin(getContext(), new ICallback<Object>() {
            @Override
            public void onCallback(int rescode, String resString, Object resultData) {
                loadStatusHide();
                Context context = getContext();
                if (rescode == 0) {
                	Hashtable<String, String> data = new Hashtable<String, String>();
            		data.put("actionname", "guest_set");
            		AnalyticsLogger.log("", data);
            		ActionTracker.getInstance(getActivity()).track("guest_set");
                    setFinishActivityCallbackResult(0,
                            context.getString(ResourceHelper.getString(context, "bdp_passport_login")), null);
                } else {
                    ToastUtil.show(getContext(), resString);
                }
            }
        });
    }
	
	/**
	 * Passes a new SelectAccountViewController to the manager through showNextWithoutStack, using
	 * the manager this controller was built with.
	 */
	private void showAccountPage() {
		SelectAccountViewController controller = new SelectAccountViewController(manager);
		manager.showNextWithoutStack(controller, null);
	}
	
	/**
	 * Returns without showing anything if the activity is finishing. Any earlier hint dialog is
	 * dismissed first, so the field always points at the dialog on screen, and the "notice" event
	 * is logged after show().
	 */
	private void show91HintDialog(String messageContent,String buttonText) {
		
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "login_91_click");
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("login_91_click");
		
		Activity activity = getActivity();
        if (activity.isFinishing()) {
            return;
        }
        
        if (hintDialog != null) {
        	hintDialog.dismiss();
        }
        
        hintDialog = new HintDialog(activity);
        hintDialog.setContent(messageContent);
        // The single button dismisses the dialog and logs a close event; it starts no other
        // action.
        hintDialog.setButtonA(buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
                
                Hashtable<String, String> data = new Hashtable<String, String>();
        		data.put("actionname", "login_91_off");
        		AnalyticsLogger.log("", data);
        		ActionTracker.getInstance(getActivity()).track("login_91_off");
        		
            }
        });
        hintDialog.show();
        
        Hashtable<String, String> data1 = new Hashtable<String, String>();
		data1.put("actionname", "login_91_notice");
		AnalyticsLogger.log("", data1);
		ActionTracker.getInstance(getActivity()).track("login_91_notice");
	}
	
	//百度登录回调
	@Override
	public void onCallback2(int resCode, String resMessage, Object resModel) {
	    boolean success = (resCode == 0);
		if (success) {
		    Hashtable<String, String> data = new Hashtable<String, String>();
			data.put("actionname", "login_baidu_success");
			AnalyticsLogger.log("", data);
			
			Hashtable<String, String> data1 = new Hashtable<String, String>();
			data1.put("actionname", "login_success");
			AnalyticsLogger.log("", data1);
			ActionTracker.getInstance(getActivity()).track("login_baidu_success");
			ActionTracker.getInstance(getActivity()).track("login_success");
			
			loginWithBduss();
		} else {
			Logger.warn("BaiduPlatformSDK", "pass login fail");
		    String text = resMessage;
		    if (text == null) {
                Activity activity = getActivity();
                text = activity.getString(ResourceHelper.getString(activity, "bdp_error_fail_login"));
		    }
		    ToastUtil.show(this.getContext(), text);
            onLoginFailure();
		}
	}
	
	
	/**
	 * Reads the current SapiAccountManager session, which the successful passport login in
	 * onCallback2 is expected to have set, and sends its username and bduss to PassportApi. The
	 * result codes are handled as in loginWithAccount: 0 finishes, 95 shows the forbidden dialog,
	 * and others show a toast.
	 */
	private void loginWithBduss() {
		this.loadStatusShow(ResourceHelper.getString(this.getContext(), "bdp_dialog_loading_login"));
		SapiAccount mSapiAccount = SapiAccountManager.getInstance().getSession();
		String bduss = mSapiAccount.bduss;	
		String username = mSapiAccount.username;
		
		PassportApi.loginWithBduss(this.getContext(), username, bduss, new ICallback<Object>() {
			
			@Override
			public void onCallback(int rescode, String resString, Object data) {
			    TagRecorder.onTag(getContext(), TagBuilder.create(204)
		                .setSuccess(rescode == 0));
				loadStatusHide();
				if (rescode == 0) {
					Context context = getContext();
					setFinishActivityCallbackResult(0,
					        context.getString(ResourceHelper.getString(context, "bdp_passport_login")), null);
				}else if(rescode == 95){
                	AccountForbiddenProcessor.showForbiddenDialog(getActivity(), resString, new OnConfirmListener() {
						@Override
						public void onConfirm() {
							onLoginFailure();
						}
					});
                } else {
					ToastUtil.show(getContext(), resString);
                	onLoginFailure();
				}
			}
		});
	}
	

	//安装完成后返回并清理已下载的安装包
	public static class MyInstalledReceiver extends BroadcastReceiver {

		private final WeakReference<LoginBaiduViewNewControllerFt> controllerRef;
		
		public MyInstalledReceiver(LoginBaiduViewNewControllerFt controller) {
			controllerRef = new WeakReference<LoginBaiduViewNewControllerFt>(controller);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (controllerRef == null || controllerRef.get() == null) {
				return;
			}

			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// For package broadcasts the data string has the Android form "package:<name>"; an
				// empty value ends handling here.
				String packageName = intent.getDataString();
				if (TextUtils.isEmpty(packageName) || !packageName.contains("")) {
					return;
				}
				// cleanupKkInstall does nothing unless the install page is the current page, so
				// installs seen on other pages only reach the success event below.
				controllerRef.get().cleanupKkInstall();
				
				Hashtable<String, String> data = new Hashtable<String, String>();
				data.put("actionname", "login_kk_install_success");
				AnalyticsLogger.log("", data);
				ActionTracker.getInstance(context).track("login_kk_install_success");
			}
		}
    }
	
	/**
	 * Only checks that something exists at the path; it does not check whether that is a regular
	 * file.
	 */
	private Boolean hasSavedFile(String fileName) {
		File file = new File(fileName);
		if(file.exists()){
			return true;
		}
		return false;
	}
	
	/**
	 * Logs the click, then stops with a toast if the app is not available, and stops again if
	 * checkWxPayInstalled has opened an install or update dialog. Only after both checks does it
	 * request authorization.
	 */
	private void startWeixinLogin() {
		
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "login_weixin_click");
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("login_weixin_click");
		
		if(!AppUtils.isWeixinAvilible(getActivity())){
			Hashtable<String, String> data1 = new Hashtable<String, String>();
			data1.put("actionname", "weixin_not_installed");
			AnalyticsLogger.log("", data1);
			ActionTracker.getInstance(getActivity()).track("weixin_not_installed");
			ToastUtil.show(getActivity(), getActivity().getString(ResourceHelper.getString(getContext(), "bdp_game_need_install_wx")));
			return ;
		}
		if (checkWxPayInstalled()) {
			return ;
		}
		BDPWXPaySDK.auth(getActivity(), "", new IAuthCallback() {
			
			@Override
			public void onCallback(int resultCode, final String resultDes, String authCode, String token) {
				// The loading dialog is shown as soon as the auth callback arrives. Codes 1, 2 and
				// 3 hide it at once, and code 0 hides it in the login callback.
				loadStatusShow(ResourceHelper.getString(getActivity(), "bdp_amazing_loading"));
				Logger.debug("result","resultCode===" + resultCode);
		        Logger.debug("result","resultDes===" + resultDes);
		        // Only whether an auth code is present is logged, never its value.
		        Logger.debug("result","authCode===" + (TextUtils.isEmpty(authCode) ? "" : "***"));
				switch (resultCode) {
				case 2:
				case 1:
					loadStatusHide();
					// Codes 1 and 2 run the plugin check again, which can offer the install or
					// update dialog.
					checkWxPayInstalled();
					break;
				case 3:
					loadStatusHide();
					break;
				case 0:
					// Code 0 exchanges the auth code for an SDK login. Success passes the returned
					// LoginUser to a VisitorBindFlow, and 95 opens the forbidden dialog with a
					// confirm action that does nothing.
					PassportApi.loginByAuthCode(getActivity(), authCode, new ICallback<Object>() { /*微信登录回调*/
			
						@Override
						public void onCallback(int resultCode, String resultDesc, Object resultModel) {
							Logger.debug("result","resultCode===" + resultCode);
					        Logger.debug("result","resultDesc===" + resultDesc);
					        loadStatusHide();
							if (resultCode == 0) {
							    Hashtable<String, String> data = new Hashtable<String, String>();
				        		data.put("actionname", "login_weixin_success");
				        		AnalyticsLogger.log("", data);
				        		
				        		Hashtable<String, String> data1 = new Hashtable<String, String>();
				        		data1.put("actionname", "login_success");
				        		AnalyticsLogger.log("", data1);
				        		ActionTracker.getInstance(getActivity()).track("login_weixin_success");
				        		ActionTracker.getInstance(getActivity()).track("login_success");
								
								new VisitorBindFlow(getViewControllerManager(), (LoginUser) resultModel).startFlow();
							} else if (resultCode == 95) {
								AccountForbiddenProcessor.showForbiddenDialog(getActivity(), resultDesc, new OnConfirmListener() {
									@Override
									public void onConfirm() {
										
									}
								});
							} else {
								ToastUtil.show(getContext(), resultDesc);
							}
						}
					});
					break;
				}
			}
		});
	}
	
	
	/**
	 * Returns true only when it has shown the install or update dialog, and the callers then stop.
	 * Example: installed versionCode 3 with config "5" gives the update dialog and true; config
	 * "3" falls through to false; config "abc" throws in parseInt, shows an error toast and
	 * returns false. False always lets the caller continue to auth.
	 */
	private boolean checkWxPayInstalled() {
		if (AppUtils.isAppInstalled(getActivity(), "com.baidu.platformsdk.wxpay")) {
			int versionCode = AppUtils.getVersionCode(getActivity(), "com.baidu.platformsdk.wxpay");
			String bdLiteVersion = ProtocolConfig2.getInstance().getPluginVersion();
			if (TextUtils.isEmpty(bdLiteVersion)) {
				ToastUtil.show(getActivity(), getActivity().getString(ResourceHelper.getString(getActivity(), "bdp_request_data_error")));
				return false;
			} else {
				try {
					// A non-numeric plugin version throws NumberFormatException, which the catch
					// below turns into a toast and a false result.
					int remoteVersion = Integer.parseInt(bdLiteVersion);
					if (remoteVersion > versionCode) {
						String bdhelpHint = getActivity().getString(ResourceHelper.getString(getActivity(), "bdp_game_need_update_bdhelp"));  
						String wxUpdate = getActivity().getString(ResourceHelper.getString(getActivity(), "bdp_paycenter_weixin_app_update"));
						
						showUpdateConfirm(bdhelpHint, wxUpdate);
						
						Hashtable<String, String> data = new Hashtable<String, String>();
		        		data.put("actionname", "login_update");
		        		AnalyticsLogger.log("", data);
		        		ActionTracker.getInstance(getActivity()).track("login_update");
						return true;
					}
				} catch (Exception e) {
					ToastUtil.show(getActivity(), getActivity().getString(ResourceHelper.getString(getActivity(), "bdp_request_data_error")));
					return false;
				}
			}
		} else {
			String bdhelpHint = getActivity().getString(ResourceHelper.getString(getActivity(), "bdp_game_need_install_bdhelp"));  
			String wxInstall = getActivity().getString(ResourceHelper.getString(getActivity(), "bdp_paycenter_weixin_app_install"));
			
			showUpdateConfirm(bdhelpHint, wxInstall);

			Hashtable<String, String> data = new Hashtable<String, String>();
    		data.put("actionname", "login_install");
    		AnalyticsLogger.log("", data);
    		ActionTracker.getInstance(getActivity()).track("login_install");
			return true;
		}
	    return false;
	}

	/**
	 * 提示安装或更新支付插件
	 * 
	 * @param exp 提示内容
	 * @param okValue 确认按钮文字
	 */
	private void showUpdateConfirm(String exp, String okValue) {

		Activity activity = getActivity();
        if (activity.isFinishing()) {
            return;
        }
        
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        
        confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setContent(exp);
        confirmDialog.setButtonA(activity.getString(ResourceHelper.getString(activity, "bdp_paycenter_alipay_cancel")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();			
                		Hashtable<String, String> data = new Hashtable<String, String>();
                		data.put("actionname", "login_install_cancel");
                		AnalyticsLogger.log("", data);
                		ActionTracker.getInstance(getActivity()).track("login_install_cancel");
                    }
                });
        confirmDialog.setButtonB(okValue,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        //插件下载
                        startPluginDownload();
                            
                		Hashtable<String, String> data = new Hashtable<String, String>();
                		data.put("actionname", "login_install_begin");
                		AnalyticsLogger.log("", data);
                		ActionTracker.getInstance(getActivity()).track("login_install_begin");
                		
                		Hashtable<String, String> data1 = new Hashtable<String, String>();
                		data1.put("actionname", "login_install_success");
                		AnalyticsLogger.log("", data1);
                		ActionTracker.getInstance(getActivity()).track("login_install_success");
                    }
                });
        
        confirmDialog.show();
	}
	
	/**
	 * 下载支付插件
	 */
	private void startPluginDownload() {
		String downloadUrl = ProtocolConfig2.getInstance().getPluginDownloadUrl();
		if (TextUtils.isEmpty(downloadUrl)) {
			ToastUtil.show(getActivity(), "插件下载地址不合法!");
			return;
		}
		pluginDownloader = new ApkDownloader(getContext(), null);
		pluginDownloader.startPlugDownload(downloadUrl, new PluginDownloadCallback(this, PluginDownloadCallback.TYPE_UPDATE));
	}
	
	/**
	 * Follows the same steps as startWeixinLogin (availability check, plugin check, auth,
	 * result-code switch). It uses qqAuth instead, and its login step sends both the auth code and
	 * the token to loginByThirdParty.
	 */
	private void startQqLogin() {
		
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("actionname", "login_qq_click");
		AnalyticsLogger.log("", data);
		ActionTracker.getInstance(getActivity()).track("login_qq_click");
		
		if(!AppUtils.isQQClientAvailable(getActivity())){
			Hashtable<String, String> data1 = new Hashtable<String, String>();
			data1.put("actionname", "qq_not_installed");
			AnalyticsLogger.log("", data1);
			ActionTracker.getInstance(getActivity()).track("qq_not_installed");
			ToastUtil.show(getActivity(), getActivity().getString(ResourceHelper.getString(getContext(), "bdp_game_need_install_qq")));
			return ;
		}
		if (checkWxPayInstalled()) {
			return ;
		}
		BDPWXPaySDK.qqAuth(getActivity(), "qq", new IAuthCallback() {
			
			@Override
			public void onCallback(int resultCode, final String resultDes, String authCode, String token) {
				loadStatusShow(ResourceHelper.getString(getActivity(), "bdp_amazing_loading"));
				Logger.debug("result","resultCode===" + resultCode);
		        Logger.debug("result","resultDes===" + resultDes);
		        Logger.debug("result","authCode===" + (TextUtils.isEmpty(authCode) ? "" : "***"));
		        // Like the auth code, the token is logged only as present or absent.
		        Logger.debug("result","token===" + (TextUtils.isEmpty(token) ? "" : "***"));
				switch (resultCode) {
				case 2:
				case 1:
					loadStatusHide();
					checkWxPayInstalled();
					break;
				case 3:
					loadStatusHide();
					break;
				case 0:
					PassportApi.loginByThirdParty(getActivity(), authCode, token, new ICallback<Object>() { /*QQ登录回调*/
			
						@Override
						public void onCallback(int resultCode, String resultDesc, Object resultModel) {
							Logger.debug("result","resultCode===" + resultCode);
					        Logger.debug("result","resultDesc===" + resultDesc);
					        loadStatusHide();
							if (resultCode == 0) {
								Hashtable<String, String> data = new Hashtable<String, String>();
				        		data.put("actionname", "login_qq_success");
				        		AnalyticsLogger.log("", data);
								
				        		Hashtable<String, String> data1 = new Hashtable<String, String>();
				        		data1.put("actionname", "login_success");
				        		AnalyticsLogger.log("", data1);
				        		ActionTracker.getInstance(getActivity()).track("login_qq_success");
				        		ActionTracker.getInstance(getActivity()).track("login_success");
				        		
								new VisitorBindFlow(getViewControllerManager(), (LoginUser) resultModel).startFlow();
							} else if (resultCode == 95) {
								AccountForbiddenProcessor.showForbiddenDialog(getActivity(), resultDesc, new OnConfirmListener() {
									@Override
									public void onConfirm() {
										
									}
								});
							} else {
								ToastUtil.show(getContext(), resultDesc);
							}
						}
					});
					break;
				}
			}
		});
	}
	
	//注册安装广播
	private void registerInstallReceiver() {

		if (getActivity() == null) {
			return;
		}
		
		if (installReceiver == null) {
			installReceiver = new MyInstalledReceiver(this);
		}
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");
		getActivity().registerReceiver(installReceiver, filter);
	}
	
	/**
	 * Acts only on the install page: onBackPressed stops the download and returns to the default
	 * page, then the downloaded file at the save path is deleted, and any deletion error is
	 * ignored.
	 */
	private void cleanupKkInstall() {
		if (loginMode == LOGIN_K_INSTALL) {
			this.onBackPressed();
			try {
				FileDeleter.deletePath(ApkDownloader.getWkSavePath());
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	/**
	 * Needs both the receiver and the activity; if the receiver was never created, nothing is
	 * unregistered.
	 */
	private void unregisterInstallReceiver() {
		if (installReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(installReceiver);
		}
	}
	
	@Override
	protected void onDestory() {
		super.onDestory();
		unregisterInstallReceiver();
	}
	

}
