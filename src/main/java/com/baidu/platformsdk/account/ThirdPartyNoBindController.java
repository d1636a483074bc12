/*
 * Shows a notice screen with a close image and an OK button. Closing returns to the previous
 * controller when there is one, and otherwise ends the hosting activity. OK picks the next screen
 * from PassportApi.getPlatformType: type 1 leads to AccountStateListener, and any other value
 * leads to LoginBaiduViewNewControllerFt. The chosen controller is then shown through
 * showNextWithoutStackFromController.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;

public class ThirdPartyNoBindController extends ViewController {
    private ImageView mCloseImg;
    private Button mOkButton;

    public ThirdPartyNoBindController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayout(activity, "bdp_view_controller_account_third_party_no_bind"),
                null);
        mCloseImg = (ImageView) view.findViewById(ResourceHelper.getId(activity, "imgClose"));
        mOkButton = (Button) view.findViewById(ResourceHelper.getId(activity, "btnOk"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPrevious reports whether a previous controller could be shown. Only when it
                // returns false is the activity finished instead.
                if (!ThirdPartyNoBindController.this.showPrevious(null)) {
                    ThirdPartyNoBindController.this.finishActivityFromController();
                }
            }
        });
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewController controller;
                // The platform type is read again on each tap rather than cached, so the target
                // screen follows its current value.
                int type = PassportApi.getPlatformType(getContext());
                if (type != 1) {
                    controller = new LoginBaiduViewNewControllerFt(getViewControllerManager());
                } else {
                    controller = new AccountStateListener(getViewControllerManager());
                }
                ThirdPartyNoBindController.this.showNextWithoutStackFromController(controller, null);
            }
        });

    }
}
