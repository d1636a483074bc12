/*
 * Shows the first login choice: sign in with an existing account or continue as a guest. The
 * account button hands off to LoginBaiduViewNewControllerFt through the manager's
 * showNextWithoutStack. The guest button shows a loading state and calls
 * PassportApi.guestAutoLogin. On result code 0 it sets the finish result to 0 and a login message;
 * otherwise it shows the returned description. Each step is reported to ActionTracker, and
 * onBackPressed consumes a press only while isSwitched is set, resetting the title and icon
 * through showBaiduLogin.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtil;

public class SelectAccountViewController extends ViewController {

    private TextView titleText;
    private ImageView closeButton;
    private ImageView titleIcon;
    private LinearLayout userLoginButton;
    private LinearLayout guestLoginButton;

    /**
     * Starts false. Being private, it is set true only by show91Login and showBridetraLogin and
     * reset by showBaiduLogin.
     */
    private boolean isSwitched;

    public SelectAccountViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResourceHelper
                .getLayout(activity, "bdp_view_select_account_login"), null);
        titleText = (TextView) view.findViewById(ResourceHelper.getId(activity, "txtTitle"));
        titleIcon = (ImageView) view.findViewById(ResourceHelper.getId(activity, "img_top"));
        closeButton = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
        userLoginButton = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "btnUserLogin"));
        guestLoginButton = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "btnGuestLogin"));
        // Tracked each time the view is inflated, before any button is pressed.
        ActionTracker.getInstance(getActivity()).track("start_login");

        return view;
    }

    @Override
    protected void onResume(boolean firstResume, Bundle arguments) {
        if (firstResume) {
            onScreenOrientationChanged();
        }
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // 现有账号登录
        userLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionTracker.getInstance(getActivity()).track("start_login_account");
                // No arguments are passed to the next controller.
                manager.showNextWithoutStack(new LoginBaiduViewNewControllerFt(manager), null);
            }
        });
        // 游客登录
        guestLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionTracker.getInstance(getActivity()).track("start_login_guest");
                // The loading state goes up before the request and comes down in the callback on
                // both outcomes.
                loadStatusShow(ResourceHelper.getString(getContext(), "bdp_dialog_loading_login"));
                PassportApi.guestAutoLogin(getContext(), new ICallback<Object>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Object data) {
                        Context context = getContext();
                        // Result code 0 means success. The callback's data object is ignored, and
                        // setFinishActivityCallbackResult receives code 0, the login message and
                        // null data.
                        if (resultCode == 0) {
                            ActionTracker.getInstance(getActivity()).track("guest_set");
                            setFinishActivityCallbackResult(
                                    0, context.getString(ResourceHelper.getString(context, "bdp_passport_login")), null);
                        } else {
                            // On failure the screen stays open and shows the description returned
                            // by the passport call.
                            ToastUtil.show(getContext(), resultDesc);
                        }
                        loadStatusHide();
                    }
                });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), AnalyticsTags.getTag(96));
                finishActivityFromController();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The press is not consumed unless a 91 or Bridetra title is showing, so otherwise the
        // manager handles back.
        if (isSwitched) {
            showBaiduLogin();
            return true;
        }
        return false;
    }

    private void showBaiduLogin() {
        getViewControllerManager().hideSoftInput();
        isSwitched = false;
        // Only the title and icon change; this controller swaps no view.
        titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_login_title_baidu_long"));
        titleIcon.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_login_baidu"));
    }

    private void show91Login() {
        getViewControllerManager().hideSoftInput();

        isSwitched = true;
        titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_login_title_91"));
        titleIcon.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_login_switch_91_nor"));
    }

    private void showBridetraLogin() {
        getViewControllerManager().hideSoftInput();

        isSwitched = true;
        titleText.setText(ResourceHelper.getString(getContext(), "bdp_account_login_title_dk"));
        titleIcon.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_login_switch_bridetra_nor"));
    }
}
