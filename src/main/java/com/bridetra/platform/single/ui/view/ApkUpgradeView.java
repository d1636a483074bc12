package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.view.BaseView;

/**
 * The upgrade page of the recommend activity.
 */
public class ApkUpgradeView extends BaseView {
    private final Activity activity;

    public ApkUpgradeView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void initWithData(Object data) {
        mShowView = (ViewGroup) View.inflate(mContext, ResourceHelper.getLayout(mContext, "dk_recommend_upgrade"), null);
        findViewById(ResourceHelper.getId(mContext, "dk_recommend_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void updateWithData(EventType type, Object data) {
    }

    @Override
    public void onError(EventType type, int errorCode) {
    }

    @Override
    protected void setViewType() {
        mViewType = ViewType.VT_ApkUpgradeManagerView;
    }
}
