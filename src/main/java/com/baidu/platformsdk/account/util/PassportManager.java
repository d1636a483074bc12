/*
 * Starts the passport SDK's web registration and login flows, in portrait or horizontal form. Each
 * outcome is reported through the AccountCallback's onCallback2: code 0 with the result message on
 * success, or -1001 with the message on failure, always with a null third argument. Portrait
 * registration and login configure the passport title bar after starting their flow; horizontal
 * login does not.
 */
package com.baidu.platformsdk.account.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.platformsdk.account.AccountCallback;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.PassportViewManager;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.TitleBtnCallback;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.dto.WebRegDTO;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passport SDK封装管理类，注册/登录接口都封装在这里
 */
public class PassportManager {

	/**
	 * Passed to the SDK by both login flows; registration does not use it.
	 */
	private Context context;
	/**
	 * The only request code that onActivityResult reacts to.
	 */
	private static final int REQUEST_CODE_LOGIN = 1002;
	public static final String TAG = "PassportSDKManager";
	private ProgressDialog progressDialog;
	/**
	 * May be null; every outcome handler checks it before calling.
	 */
	private AccountCallback callback = null;

	public PassportManager(Context context, AccountCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * The given string becomes the registration type in the request sent to the SDK.
	 */
	public void startRegister(String register) {
		PassportSDK passport = PassportSDK.getInstance();

		WebRegDTO dto = new WebRegDTO();
		dto.regType = register;
		passport.startRegister(new WebAuthListener() {
			@Override
			public void onSuccess(SapiResult sapiResult) {
				// The cast assumes the SDK delivers a WebAuthResult to this listener; any other
				// SapiResult subtype would raise ClassCastException.
				handleSuccess((WebAuthResult) sapiResult);
			}

			@Override
			public void beforeSuccess(SapiAccount sapiAccount) {
				// Only logs; registration is reported to the callback from onSuccess, not here.
				com.baidu.sapi2.utils.Log.i(TAG, "login beforeSuccess()");
			}

			public void handleSuccess(WebAuthResult result) {
				com.baidu.sapi2.utils.Log.i(TAG, "login onSuccess()", String.format("注册成功（%d:%s）", result.getResultCode(), result.getResultMsg()), "account type", result.accountType);
				if(callback != null){
					// Success is reported as code 0 with the SDK's result message.
					callback.onCallback2(0, result.getResultMsg(), null);
				}
			}

			@Override
			public void onFailure(SapiResult sapiResult) {
				handleFailure((WebAuthResult) sapiResult);
			}

			public void handleFailure(WebAuthResult result) {
				com.baidu.sapi2.utils.Log.i(TAG, "login onFailed()", String.format("登录失败（%d:%s）", result.getResultCode(), result.getResultMsg()));
				if(callback != null){
					// Every registration failure maps to the single code -1001, and the SDK
					// message is passed along as given.
					callback.onCallback2(-1001, result.getResultMsg(), null);
				}
			}

		}, dto);
		// Called after startRegister has been issued, so the title configuration is applied to the
		// flow just started.
		configPassportView();
	}
	
	public void onAccountTypeChanged(String accoutType){
		
	}
	
	/**
	 * Both branches make the same call, so this always delegates to login with the given type and
	 * no extra parameters.
	 */
	public void loginWithType(String type) {
		if(PassportApi.PLATFORM_TYPE_FALLBACK == 0) {
			this.login(type, null);
		} else {
			this.login(type, null);
		}
	}

	/**
	 * Caller-supplied params are appended after the fixed social-login extra, so the extras always
	 * contain at least that one entry.
	 */
	public void login(String userType, List<com.baidu.sapi2.dto.PassNameValuePair> params) {
		PassportSDK passport = PassportSDK.getInstance();
		WebLoginDTO dto = new WebLoginDTO();
		dto.loginType = userType;
		// A null config leaves the SDK to use its own login settings.
		dto.config = null;
		dto.extraParams.add(com.baidu.sapi2.SapiWebView.EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN);
		if (params != null) {
			dto.extraParams.addAll(params);
		}
		// statExtra carries a small JSON object, serialized and then URL-encoded; if put throws
		// JSONException, statExtra stays unset and login still starts.
		JSONObject statObject = new JSONObject();
		try {
			statObject.put("testkey1", "testValue1");
			dto.statExtra = URLEncoder.encode(statObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		passport.startLogin(context, new WebAuthListener() {
			@Override
			public void onSuccess(SapiResult sapiResult) {
				handleSuccess((WebAuthResult) sapiResult);
			}

			public void handleSuccess(WebAuthResult result) {
				// The session is read again after success only to log its user name; the callback
				// receives just the result message.
				SapiAccount session = SapiAccountManager.getInstance().getSession();
				String uname = session.username;
				com.baidu.sapi2.utils.Log.i(TAG, "login onSuccess()", String.format("登录成功（%d:%s）", result.getResultCode(), result.getResultMsg()), "account type",
						result.accountType, "登录方式", result.getLoginType(), "登录username=", uname);
				
				if(callback != null){
					callback.onCallback2(0, result.getResultMsg(), null);
				}
			}

			@Override
			public void onFailure(SapiResult sapiResult) {
				handleFailure((WebAuthResult) sapiResult);
			}

			public void handleFailure(WebAuthResult result) {
				com.baidu.sapi2.utils.Log.i(TAG, "login onFailed()", String.format("登录失败（%d:%s）", result.getResultCode(), result.getResultMsg()));
				
				if(callback != null){
					callback.onCallback2(-1001, result.getResultMsg(), null);
				}
			}
		}, dto);
		// As in registration, the title bar is configured after the flow has been started.
		configPassportView();
	}

	/**
	 * Builds the same request as login but starts the horizontal-screen flow, and it does not call
	 * configPassportView.
	 */
	public void startHorizontalLogin(String userType, List<com.baidu.sapi2.dto.PassNameValuePair> params) {
		PassportSDK passport = PassportSDK.getInstance();
		WebLoginDTO dto = new WebLoginDTO();
		dto.loginType = userType;
		dto.config = null;
		dto.extraParams.add(com.baidu.sapi2.SapiWebView.EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN);
		if (params != null) {
			dto.extraParams.addAll(params);
		}
		JSONObject statObject = new JSONObject();
		try {
			statObject.put("testkey1", "testValue1");
			dto.statExtra = URLEncoder.encode(statObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		passport.startHorizontalScreenLogin(context, new WebAuthListener() {
			@Override
			public void onSuccess(SapiResult sapiResult) {
				handleSuccess((WebAuthResult) sapiResult);
			}

			public void handleSuccess(WebAuthResult result) {
				SapiAccount session = SapiAccountManager.getInstance().getSession();
				String uname = session.username;
				com.baidu.sapi2.utils.Log.i(TAG, "login onSuccess()", String.format("登录成功（%d:%s）", result.getResultCode(), result.getResultMsg()), "account type",
						result.accountType, "登录方式", result.getLoginType(), "登录username=", uname);
				if(callback != null){
					callback.onCallback2(0, result.getResultMsg(), null);
				}
			}

			@Override
			public void onFailure(SapiResult sapiResult) {
				handleFailure((WebAuthResult) sapiResult);
			}

			public void handleFailure(WebAuthResult result) {
				com.baidu.sapi2.utils.Log.i(TAG, "login onFailed()", String.format("登录失败（%d:%s）", result.getResultCode(), result.getResultMsg()));
				
				if(callback != null){
					callback.onCallback2(-1001, result.getResultMsg(), null);
				}
			}
		}, dto);
	}
	
	
	/**
	 * Applies a default TitleViewModule and installs title-button handlers that do nothing except
	 * return false for both buttons.
	 */
	private void configPassportView() {
		PassportViewManager passportManager = PassportViewManager.getInstance();
		PassportViewManager.TitleViewModule titleViewModule = new PassportViewManager.TitleViewModule();
		
		passportManager.configTitle(titleViewModule);

		passportManager.setTitleBtnCallback(new TitleBtnCallback() {

			/* 左上角点击 */
			@Override
			public boolean onLeftBtnClick() {
				return false;
			}

			/* 右上角点击 */
			@Override
			public boolean onRightClick() {
				return false;
			}
		});
	}
	
	/**
	 * Shows a fixed long toast only when the result is RESULT_OK and the request code equals
	 * REQUEST_CODE_LOGIN; all other results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_LOGIN) {
				Toast.makeText(activity, "爱奇艺帐号打通成功", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void dismissProgress(Activity activity) {
		if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
	}
	
	
}
