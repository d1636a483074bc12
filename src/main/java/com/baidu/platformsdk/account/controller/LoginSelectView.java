/*
 * Inflates a login-choice layout and hands it out through getView. A click on its user-login row
 * is forwarded to the LoginSelectListener set from outside. That listener must be set before the
 * row can be tapped, because the click handler calls it without a null check.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.analytics.AnalyticsTags;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;

public class LoginSelectView implements View.OnTouchListener {
    private View btnUserLogin;
    private LinearLayout userLoginLayout;

    private LinearLayout btnGuestLogin;
    private LoginSelectListener loginSelectListener;

    private ViewController controller;

    private boolean initFlag;

    public LoginSelectView(ViewController controller, boolean initFlag) {
        this.controller = controller;
        this.initFlag = initFlag;
        initViews();
    }

    /**
     * Builds the view tree from the named layout resource, then looks up the two rows inside it,
     * then binds listeners. The lookups must come first, because bindListeners calls methods on
     * both rows directly.
     */
    private void initViews() {
        Context ctx = controller.getContext();
        btnUserLogin = LayoutInflater.from(ctx).inflate(
                ResourceHelper.getLayout(ctx, "bdp_controller_account_login_select"), null);

        userLoginLayout = (LinearLayout) btnUserLogin.findViewById(ResourceHelper.getId(ctx, "btnUserLogin"));
        btnGuestLogin = (LinearLayout) btnUserLogin.findViewById(ResourceHelper.getId(ctx, "btnGuestLogin"));

        bindListeners();
    }

    private void bindListeners() {
        // onTouch returns false, so the touch is not consumed and the click listener below still
        // fires.
        userLoginLayout.setOnTouchListener(this);
        userLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginSelectListener.onUserLoginSelected();
            }
        });
        btnGuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void doLogin(PassportInfo info) {
        TagRecorder.onTag(controller.getActivity(), AnalyticsTags.getTag(7));

        controller.loadStatusShow(ResourceHelper.getString(controller.getContext(), "bdp_dialog_loading_login"));

        PassportApi.loginWithAutoLoginToken(controller.getContext(), info.getDisplayName(), info.getToken(), new ICallback<Object>() {
            @Override
            public void onCallback(int status, String tip, Object data) {
                controller.loadStatusHide();
            }
        });
    }

    /**
     * The constructor already calls initViews, so this rebuild runs only if the root view was
     * cleared; otherwise the same view instance is returned on every call.
     */
    public View getView() {
        if (btnUserLogin == null) {
            initViews();
        }
        return btnUserLogin;
    }

    public void setOnLoginSelectListener(LoginSelectListener listener) {
        loginSelectListener = listener;
    }

    public interface LoginSelectListener {
        void onUserLoginSelected();
        
        void onGuestLoginSelected();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
