/*
 * Runs the account upgrade flow over a ViewControllerManager. A tip built from the login context's
 * guide leads to the login page. The upgrade page, in login or register mode, ends by exchanging a
 * session token through PassportApi. On success it either reports the login result at once or
 * first shows a done tip. The fields upgradeView and bduss are shared between the page listeners
 * and the submit logic, so showUpgradeLogin or showUpgradeRegister must run before startUpgrade or
 * submitUpgrade, whose callbacks use upgradeView.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.AccountCallback;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.NetworkUtil;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * 用户升级页控制器
 * 处理打开用户升级页（登录）页，以及确认弹窗，登录页
 */
public class UpgradeFlowController {

    /**
     * submitUpgrade compares the mode only against this value, so MODE_REGISTER, or any other
     * value, takes the loginWithBdussV2 path.
     */
    private static final int MODE_LOGIN = 1;
    private static final int MODE_REGISTER = 2;
    private ViewControllerManager viewManager;
    /**
     * Replaced on every showUpgradeLogin or showUpgradeRegister call, so loading-state calls in
     * later callbacks always act on the most recently shown page.
     */
    private UserUpgradeViewController upgradeView;
    private LoginContext loginContext;
    /**
     * Null at construction, so startUpgrade takes its SMS branch or its toast branch until
     * onUpgradeSuccess stores a token.
     */
    private String bduss;

    public UpgradeFlowController(ViewControllerManager viewManager,
            LoginContext loginContext) {
        this.viewManager = viewManager;
        this.loginContext = loginContext;
        bduss = null;
    }

    /**
     * 显示确认信息
     */
    public void showAccountConfirm() {
        // 登录上下文不为空，获取用户信息
        String title = "", content = "";
        // Either the context or its guide may be null; the tip then shows empty strings for title
        // and content.
        if (null != loginContext && null != loginContext.getGuide()) {
            title = loginContext.getGuide().getTitle();
            content = loginContext.getGuide().getContent();
        }

        BaiduLoginTipController loginTipController =
                new BaiduLoginTipController(viewManager, title, content);
        loginTipController
                .setOnOkClickListener(new BaiduLoginTipController.TipOkListener() {
                    @Override
                    public void onOk() {
                        // Passing true asks for the index reset, which only takes effect when the
                        // login page for platform type 1 is chosen.
                        showLoginView(true);
                    }
                });
        viewManager.showNextWithoutStack(loginTipController, null);
    }

    /**
     * 显示用户升级：登录视图
     */
    public void showUpgradeLogin() {
        // 埋点，进入账号升级页
        TagRecorder.onTag(viewManager.getActivity(),
                AnalyticsTags.getTag(12));

        // A fresh controller is built on each call; the listener below captures this instance
        // through the field, not through a local.
        upgradeView = new UserUpgradeViewController(viewManager);
        upgradeView.setOnUserUpgradeActionListener(
                new UserUpgradeViewController.UpgradeActionListener() {
                    @Override
                    public void onUpgradeSuccess(String tempBduss) {
                        // The token must be stored first because submitUpgrade reads the field
                        // rather than taking it as a parameter.
                        bduss = tempBduss;
                        submitUpgrade(MODE_LOGIN);
                    }

                    @Override
                    public void onFastUpgrade() {
                        startUpgrade(MODE_LOGIN);
                    }
                });
        viewManager.showNext(upgradeView, null);
    }

    /**
     * 显示用户升级：注册视图
     */
    public void showUpgradeRegister() {
        // 埋点，进入账号升级页
        TagRecorder.onTag(viewManager.getActivity(),
                AnalyticsTags.getTag(12));

        // Wired like showUpgradeLogin, except both actions carry MODE_REGISTER, which sends
        // submitUpgrade to loginWithBdussV2.
        upgradeView = new UserUpgradeViewController(viewManager);
        upgradeView.setOnUserUpgradeActionListener(
                new UserUpgradeViewController.UpgradeActionListener() {
                    @Override
                    public void onUpgradeSuccess(String tempBduss) {
                        bduss = tempBduss;
                        submitUpgrade(MODE_REGISTER);
                    }

                    @Override
                    public void onFastUpgrade() {
                        startUpgrade(MODE_REGISTER);
                    }
                });
        viewManager.showNext(upgradeView, null);
    }

    /**
     * 显示确认升级信息
     */
    private void showUpgradeConfirm(String title, String content) {
        UpgradeDoneTipController upgradeDoneController =
                new UpgradeDoneTipController(viewManager, title, content);
        upgradeDoneController
                .setOnOkClickListener(new UpgradeDoneTipController.TipOkListener() {

                    @Override
                    public void onOk() {
                        // Confirming the done tip is what finally reports the login result to the
                        // hosting activity.
                        finishWithLoginResult();
                    }
                });
        viewManager.showNextWithoutStack(upgradeDoneController, null);
    }

    /**
     * 显示登录视图
     * 
     * @param resetCurrentIndex
     *      是否重置当前操作索引。true 是，false 否。
     */
    private void showLoginView(boolean resetCurrentIndex) {
        Bundle extras = new Bundle();
        ViewController loginController;

        // 按登录界面类型选择登录页
        if (PassportApi.getPlatformType(viewManager.getActivity()) != 1) {
            loginController = new LoginBaiduViewNewControllerFt(viewManager);
        } else {
            loginController = new AccountStateListener(viewManager);

            if (resetCurrentIndex) {
                // Only written when a reset is requested; with false the bundle passed on stays
                // empty.
                extras.putInt("bundle_key_index", 0);
            }
        }

        viewManager.showNextWithoutStack(loginController, extras);
    }

    /**
     * 开始快速升级
     */
    private void startUpgrade(final int mode) {
        // 埋点，快速升级
        TagRecorder.onTag(viewManager.getActivity(),
                AnalyticsTags.getTag(13));

        // Three cases are tried in order. No token but SMS is possible: show loading and run the
        // passport task. A token is present: submit directly. No token and no SMS: only log and
        // toast. For example, bduss null with canSendSms false reaches the last branch, and a
        // non-empty bduss reaches the second whatever canSendSms returns.
        if (TextUtils.isEmpty(bduss) && NetworkUtil.canSendSms(viewManager.getActivity())) {
            upgradeView.loadStatusShow(ResourceHelper.getString(viewManager.getActivity(),
                    "bdp_dialog_loading_upgrading"));

            AccountCallback accountCallback = new AccountCallback(viewManager.getActivity()) {

                @Override
                protected void onFailure(Context context, int resultCode, String resultMessage) {
                    ToastUtil.show(context, resultMessage);
                    // The failure path hides the loading text shown above; the success path hands
                    // control to onUpgradeRetry.
                    upgradeView.loadStatusHide();
                }

                @Override
                protected void onSuccess(Context context) {
                    onUpgradeRetry(mode);
                }
            };

            PassportApi.startTask(viewManager.getActivity(), accountCallback);

        } else if (!TextUtils.isEmpty(bduss)) {
            submitUpgrade(mode);
            Logger.debug(getClass(), "bduss is not null.");
        } else {
            Logger.debug(getClass(), "can't send sms.");
            ToastUtil.show(viewManager.getActivity(), ResourceHelper.getString(
                    viewManager.getActivity(),
                    "bdp_account_upgrade_fast_can_not_send_sms"));
        }
    }

    private void onUpgradeRetry(int mode) {
    }

    /**
     * 执行用户升级
     */
    private void submitUpgrade(final int mode) {

        // Success needs both status 0 and a LoginContext payload; any other combination shows the
        // message as a toast.
        ICallback callback = new ICallback<Object>() {
            @Override
            public void onCallback(int statusCode, String message, Object data) {
                if ((statusCode == 0)
                        && (data instanceof LoginContext)) {
                    LoginContext context = (LoginContext) data;
                    // 埋点，升级成功
                    TagRecorder.onTag(viewManager.getActivity(),
                            AnalyticsTags.getTag(14));
                    // Without a guide the result is reported immediately; with one, reporting
                    // waits until the done tip is confirmed.
                    if (context.getGuide() == null) {
                        finishWithLoginResult();
                    } else {
                        showUpgradeConfirm(context.getGuide().getTitle(), context.getGuide().getContent());
                    }
                } else {
                    // Only codes of 1000 or more record the failure tag. For example, 1002 is
                    // tagged and toasted, while 500 is only toasted.
                    if (statusCode >= 1000) {
                        // 埋点，升级失败
                        TagRecorder.onTag(viewManager.getActivity(),
                                AnalyticsTags.getTag(15));
                    }
                    ToastUtil.show(viewManager.getActivity(), message);
                }
                // Runs after every outcome, so the loading state started by the page or by
                // startUpgrade is always cleared.
                upgradeView.loadStatusHide();
            }
        };

        // The mode chosen by the page's listener decides which passport login call exchanges the
        // stored token.
        if (mode == MODE_LOGIN) {
            PassportApi.loginWithContextBduss(viewManager.getActivity(), loginContext, bduss, callback);
        } else {
            PassportApi.loginWithBdussV2(viewManager.getActivity(), loginContext, bduss, callback);
        }
    }

    /**
     * 以登录返回结果回调
     */
    private void finishWithLoginResult() {
        Context context = viewManager.getActivity();
        // Sends result code 0, a message resolved from the bdp_passport_login resource and null
        // data to the manager as the activity's finish result.
        viewManager.setFinishActivityCallbackResult(0,
                context.getString(ResourceHelper.getString(context, "bdp_passport_login")),
                null);
    }
}
