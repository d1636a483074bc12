/*
 * Gate screen shown before the game starts: it shows a policy agreement and, once the user agrees,
 * forwards to SplashActivity with the launch intent's extras. Agreement is stored as the boolean
 * MSDK_POLICY_ALLOWED in the private MSDK_POLICY_PREFERENCES file. On later launches, onCreate
 * finds it set and moves on at once, without waiting for input. Rejecting closes the activity
 * without storing anything, so the question is asked again next time.
 */
package com.dalnovik.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.dalnovik.kwxmj.baidu.R;
import com.dalnovik.splash.SplashActivity;
import com.dalnovik.utils.ScreenUtils;

public class MSDKPolicyActivity extends Activity {
    /**
     * Assigned only in initPermissionLayout and otherwise left null, which onDestroy allows for.
     */
    MSDKPermissionLayout mPermissionlayout;
    // 协议授权布局文件
    MSDKPolicyLayout mPolicyLayout;

    /**
     * Swaps the policy view for the permission view; its confirm button leads on to the splash
     * screen without touching the stored agreement.
     */
    private void initPermissionLayout() {
        MSDKPolicyLog.i(this, "MSDKPolicyActivity", "initPermissionLayout");
        if (mPolicyLayout != null) {
            mPolicyLayout.setVisibility(View.INVISIBLE);
        }
        mPermissionlayout = (MSDKPermissionLayout) findViewById(R.id.msdk_perimission_layout);
        mPermissionlayout.setVisibility(View.VISIBLE);

        mPermissionlayout.setOnClickListener(new MSDKPermissionLayout.OnClickListener() {

            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyLog.i(MSDKPolicyActivity.this, "MSDKPolicyActivity", "initPermissionLayout - user click confirm button");

                navigateTargetActivity(true);
            }
        });
        String permissionContent = readFromHtml(MSDKPolicyActivity.this, "msdk_permission_content.html");
        mPermissionlayout.setPermissionContentWithHtml(permissionContent);
    }

    private void initPolicyLayout() {
        MSDKPolicyLog.i(this, "MSDKPolicyActivity", "initPolicyLayout");
        mPolicyLayout = (MSDKPolicyLayout) findViewById(R.id.msdk_policy_layout);
        mPolicyLayout.setOnClickListener(new MSDKPolicyLayout.OnClickListener() {

            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyLog.i(MSDKPolicyActivity.this, "MSDKPolicyActivity", "initPolicyLayout - user click confirm button");

                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                        "MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE).edit();
                editor.putBoolean("MSDK_POLICY_ALLOWED", true);
                // apply() writes to disk asynchronously, but the in-memory value is updated at
                // once, so a read in this process sees true right away.
                editor.apply();

                navigateTargetActivity(false);
            }

            @Override
            public void onRejectBtnClick() {
                MSDKPolicyLog.i(MSDKPolicyActivity.this, "MSDKPolicyActivity", "initPolicyLayout - user click reject button");
                // Clearing the layout's references before finishing means any further button
                // presses are dropped.
                mPolicyLayout.onDestroy();
                finish();
            }
        });
        String policyContent = readFromHtml(MSDKPolicyActivity.this, "msdk_policy_content.html");
        mPolicyLayout.setPolicyContentWithHtml(policyContent);
    }

    private void navigateTargetActivity(boolean isFirstRun) {
        Intent intent = new Intent(MSDKPolicyActivity.this, SplashActivity.class);
        // putExtras(Intent) copies only the launching intent's extras bundle, not its action or
        // data.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishing removes this gate from the back stack, so Back from the splash screen does not
        // return here.
        this.finish();
    }

    private String readFromHtml(Context context, String name) {
        MSDKPolicyLog.d(context, "MSDKPolicyActivity", "readFromHtml with filename: " + name);
        return MSDKPolicyHelper.readFileFromAssets(context, name);
    }

    /**
     * Acts only when agreement is already stored, skipping straight ahead; otherwise the policy
     * view built by initPolicyLayout stays on screen. The default of false means a first run, or
     * one after app data is cleared, shows the policy.
     */
    private void shouldShowPolicyLayout() {
        MSDKPolicyLog.i(this, "MSDKPolicyActivity", "shouldShowPolicyLayout");
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MSDK_POLICY_PREFERENCES",
                Context.MODE_PRIVATE);
        boolean isAllowed = sharedPref.getBoolean("MSDK_POLICY_ALLOWED", false);
        MSDKPolicyLog.d(this, "MSDKPolicyActivity", "policy allowed: " + isAllowed);
        if (isAllowed) {
            MSDKPolicyLog.d(this, "MSDKPolicyActivity", "shouldShowPolicyLayout - all permission already granted");
            navigateTargetActivity(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	ScreenUtils.fitDisplay(this);
        setContentView(R.layout.activity_msdk_policy);
        // The policy layout is wired before the stored flag is checked, so it exists even on runs
        // that skip ahead at once.
        initPolicyLayout();
        shouldShowPolicyLayout();
		//适配分辨率
		ScreenUtils.fitUi(this);
    }

    @Override
    protected void onDestroy() {
        MSDKPolicyLog.i(this, "MSDKPolicyActivity", "onDestroy");
        // The child layouts drop their listener and view references, cutting the link from their
        // button handlers back to this activity.
        super.onDestroy();
        if (mPolicyLayout != null) {
            mPolicyLayout.onDestroy();
        }
        if (mPermissionlayout != null) {
            mPermissionlayout.onDestroy();
        }
        mPolicyLayout = null;
        mPermissionlayout = null;
    }
}
