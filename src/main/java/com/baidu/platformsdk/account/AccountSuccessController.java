/*
 * Shows a confirmation screen after an account action. It inflates a layout and logs a "bind_end"
 * event when the view is initialised. When the controller is resumed by a request, it fills four
 * text views from the Bundle passed in. Both the close image and the OK button end the hosting
 * activity. The four public key constants are the Bundle keys a caller must use to supply the
 * title, account, tip and remark text.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ActionTracker;

import java.util.Hashtable;

public class AccountSuccessController extends ViewController {

    private TextView mTitleText;
    private ImageView mBackImg;
    private TextView mAccountText;
    private TextView mTipText;
    private TextView mRemarkText;
    private Button mOkButton;
    /**
     * Bundle keys read in onResume. A key that is absent makes getString return null, and setting
     * null on a TextView leaves it showing empty text.
     */
    public static final String ACCOUNT_KEY = "bundle_key_account";
    public static final String TIP_KEY = "bundle_key_tip";
    public static final String TITLE_KEY = "bundle_key_title";
    public static final String REMARK_KEY = "bundle_key_remark";

    public AccountSuccessController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Views are found by resource name through ResourceHelper rather than by generated ids.
        // The fields are assigned here for use in onInitView and onResume, so those methods rely
        // on onCreateView having run first.
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout(getContext(), "bdp_view_controller_account_success_tip"), null);
        mTitleText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtTitle"));
        mBackImg = (ImageView) view.findViewById(ResourceHelper.getId(getContext(), "imgClose"));
        mAccountText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtAccount"));
        mTipText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtTip"));
        mRemarkText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "txtRemark"));
        mOkButton = (Button) view.findViewById(ResourceHelper.getId(getContext(), "btnOk"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // The same action name goes to both the analytics logger and the action tracker, once per
        // view initialisation.
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("actionname", "bind_end");
        AnalyticsLogger.log("sdkvdetail", table);
        ActionTracker.getInstance(getActivity()).track("bind_end");
        mBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
        super.onInitView(activity, view);
    }

    @Override
    protected void onResume(boolean fromRequest, Bundle data) {
        // Texts are replaced only when the resume comes from a request that carries data. Any
        // other resume keeps whatever was shown before.
        if (fromRequest && data != null) {
            mTitleText.setText(data.getString(TITLE_KEY));
            mAccountText.setText(data.getString(ACCOUNT_KEY));
            mTipText.setText(data.getString(TIP_KEY));
            mRemarkText.setText(data.getString(REMARK_KEY));
        }
        super.onResume(fromRequest, data);
    }
}
