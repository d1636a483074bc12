/*
 * Decides how a visitor login is completed. When ProtocolConfig2 reports binding off, startFlow
 * saves the login record in the background, updates the ProtocolContext user and sets a success
 * result on the activity. When binding is on, it shows the bind controller with a listener that
 * routes that screen's two actions to bindAccount and bindWithPassword. bindAccount checks the
 * account locally, asks PassportApi.rebindUserName for a code and reports back through
 * onVerifyCodeSent. bindWithPassword shows a loading status, calls bindAccountNoUpdate and on
 * success hands the result to onLoginResult, which shows a guide tip or closes the activity. The
 * controller field is set in show, which must run before either bind method.
 */
package com.baidu.platformsdk.account;

import android.os.Bundle;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.AsyncCall;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.ProtocolConfig2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.AccountNameUtils;
import com.baidu.platformsdk.utils.InputTextUtil;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.concurrent.Callable;

public class VisitorBindFlow {

    private ViewControllerManager viewManager;
    private LoginUser loginUser;
    /**
     * Set in show and used by both bind callbacks to report back; it stays null when binding is
     * disabled.
     */
    private NotBaiduBindController notBaiduController;

    public VisitorBindFlow(ViewControllerManager viewManager, LoginUser currentLoginUser) {
        this.viewManager = viewManager;
        this.loginUser = currentLoginUser;
    }

    public void startFlow() {
        if (ProtocolConfig2.getInstance().isBindEnabled()) {
            show();
        } else {
            bindCurrentUser();
            ProtocolContext.getInstance().updateLoginUser(viewManager.getActivity(), loginUser);
            // Reports code 0 with the login text as the activity's result, without showing any
            // bind screen.
            viewManager.setFinishActivityCallbackResult(0,
                ResUtil.getString(viewManager.getActivity(), "bdp_passport_login"), null);
        }
    }

    private void show() {
        notBaiduController = new NotBaiduBindController(viewManager);
        notBaiduController.setOnConvert2BaiduActionListener(new NotBaiduBindController.Convert2BaiduActionListener() {
            @Override
            public boolean onConvert(String account) {
                return bindAccount(account);
            }

            @Override
            public boolean onConvertWithPassword(String account, String password,
                                                 String verifyCode) {
                return bindWithPassword(account, password, verifyCode);
            }
        });
        // The listener returns each PassportApi call's boolean, so the controller learns whether a
        // request started.
        viewManager.showNextWithoutStack(notBaiduController, null);
    }

    private boolean bindAccount(final String account) {
        // Phone and email are the only accepted forms. Anything else toasts a wrong-account
        // message and returns false, which leaves the controller's get-code button enabled.
        final boolean isPhone = AccountNameUtils.isPhone(account);
        boolean isMail = InputTextUtil.isEmail(account);
        if (!isPhone && !isMail) {
            ToastUtil.show(viewManager.getActivity(), ResourceHelper.getString(viewManager.getActivity(),
                    "bdp_account_visitor_bind_wrong_account"));
            return false;
        }

        // The callback captures the account and isPhone as they were sent, so the controller
        // stores exactly that text as its bound account.
        return PassportApi.rebindUserName(viewManager.getActivity(), account,
                loginUser.getAccessToken(), new ICallback<Void>() {
                    @Override
                    public void onCallback(int code, String message,
                                           Void result) {
                        notBaiduController.onVerifyCodeSent(code, message, isPhone, account);
                    }
                });
    }

    private boolean bindWithPassword(String account, String password, String verifyCode) {
        // Shown before the request; the callback hides it after either outcome.
        notBaiduController.loadStatusShow(null);
        return PassportApi.bindAccountNoUpdate(viewManager.getActivity(), account,
                verifyCode, password, loginUser.getAccessToken(),
                new ICallback<Object>() {
                    @Override
                    public void onCallback(int code, String message, Object loginResult) {
                        if (code == 0) {
                            onLoginResult(loginResult);
                        } else {
                            // A failure records an analytics tag and toasts the server message,
                            // leaving the bind screen open for another attempt.
                            TagRecorder.onTag(viewManager.getActivity(), AnalyticsTags.getTag(18));
                            ToastUtil.show(viewManager.getActivity(), message);
                        }
                        notBaiduController.loadStatusHide();
                    }
                });
    }

    private void onLoginResult(Object loginResult) {
        TagRecorder.onTag(viewManager.getActivity(), AnalyticsTags.getTag(17));

        BDPlatformPassportContext context = BDPlatformPassportContext.getInstance();
        LoginUser currentUser = context.getLoginUser();

        if (null != currentUser) {
            currentUser.setBaiduBDUSS(null);
        }
        // Only a LoginContext with a guide leads to the tip screen. A null result, any other type,
        // or a context without a guide closes the activity.
        if (loginResult != null && loginResult instanceof LoginContext) {
            LoginContext loginContext = (LoginContext) loginResult;
            if (loginContext.getGuide() != null) {
                UpgradeDoneTipController controller =
                        new UpgradeDoneTipController(viewManager,
                                loginContext.getGuide().getTitle(),
                                loginContext.getGuide().getContent());
                controller.setOkText(ResUtil.getString(viewManager.getActivity(),
                        "bdp_account_visitor_bind_tip_ok_not_baidu"));
                controller.setOnOkClickListener(new UpgradeDoneTipController.TipOkListener() {
                    @Override
                    public void onOk() {

                        TagRecorder.onTag(viewManager.getActivity(), AnalyticsTags.getTag(2));

                        Bundle bundle = new Bundle();
                        // Platform type 0 opens the login controller, and 1 opens
                        // AccountStateListener with bundle index 0. Any other value leaves the tip
                        // screen where it is.
                        int accountType = PassportApi.getPlatformType(viewManager.getActivity());
                        switch (accountType) {
                            case 0:
                                viewManager.showNextWithoutStack(new LoginBaiduViewNewControllerFt(viewManager), null);
                                break;
                            case 1:
                                bundle.putInt("bundle_key_index", 0);
                                viewManager.showNextWithoutStack(new AccountStateListener(viewManager), bundle);
                                break;
                            default:

                                break;
                        }
                    }
                });
                viewManager.showNextWithoutStack(controller, null);
            } else {
                viewManager.finishActivity();
            }
        } else {
            viewManager.finishActivity();
        }
    }

    private void bindCurrentUser() {
        // Stores the login record off the UI thread
        new AsyncCall<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Saves the loginUser captured at construction, running inside the Callable handed
                // to AsyncCall.
                ProtocolContext.getInstance().saveLoginRecord(viewManager.getActivity(), loginUser);

                return null;
            }
        }, null).execute();
    }
}
