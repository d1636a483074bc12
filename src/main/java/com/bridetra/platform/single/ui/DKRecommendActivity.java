/*
 * Hosts the recommend pages. The intent's view type picks the first page, which
 * ViewStackController shows in the layout's container, and back presses go to that controller.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.control.ViewStackController;
import com.bridetra.platform.single.control.ViewType;

/**
 * The recommend pages (game list, web page, upgrades) opened from the float window, shown one at a
 * time by ViewStackController in this activity's container.
 */
public class DKRecommendActivity extends Activity {
    /**
     * The same key that DKContainerActivity reads as its fallback view id.
     */
    public static final String EXTRA_VIEW_TYPE = "sdk_view_id";
    public static final String EXTRA_URL = "url";
    private final ViewStackController controller = new ViewStackController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getLayout(this, "dk_recommend_activity"));
        controller.init(this, (RelativeLayout) findViewById(ResourceHelper.getId(this, "dk_recommend_container")));
        // A missing extra opens the main recommend view.
        int value = getIntent().getIntExtra(EXTRA_VIEW_TYPE, ViewType.VT_RecommendMainView.getValue());
        for (ViewType type : ViewType.values()) {
            // Accepted only inside the range from VT_RecommendMainView to VT_RESEVEDURLView. Any
            // other value, or one matching no ViewType, closes the activity with nothing shown.
            if (type.getValue() == value && value >= ViewType.VT_RecommendMainView.getValue()
                    && value <= ViewType.VT_RESEVEDURLView.getValue()) {
                controller.showView(type, getIntent());
                return;
            }
        }
        finish();
    }

    public ViewStackController getController() {
        return controller;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the controller alone decides what back does.
        controller.onBack();
    }
}
