/*
 * Last splash step. It decides whether to ask for runtime permissions and then opens
 * UnityPlayerActivity. onCreate reads a boolean flag from private shared preferences. If the flag
 * is already set, it navigates at once. Otherwise it saves the flag first, then checks the
 * permission list: it navigates if everything is granted, or requests the permissions and
 * navigates from onRequestPermissionsResult whatever the user chose. Because the flag is stored
 * before the request, later launches skip the request even after a denial, until the app data is
 * cleared.
 */
package com.dalnovik.splash;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalnovik.kwxmj.UnityPlayerActivity;
import com.dalnovik.kwxmj.baidu.R;
import com.dalnovik.policy.MSDKPolicyLog;
import com.dalnovik.utils.ScreenUtils;

import java.util.Arrays;

public class SplashPermissionActivity extends Activity {

    private static final String TAG = SplashPermissionActivity.class.getSimpleName();

    /** 声明 请求码 */
    private static final int MSDK_PERMISSION_REQUEST_CODE = 10000;

    /** 请求的权限内容 */
    private final String[] mPermissions = new String[]{
    };

    /** 获取sharepre key */
    private static final String MSDK_PERMISSION_PREFERENCES = "MSDK_PERMISSION_PREFERENCES";
    /**
     * Key of the flag inside the MSDK_PERMISSION_PREFERENCES file; it becomes true as soon as the
     * request branch is taken once.
     */
    private static final String MSDK_PERMISSION_REQUESTED = "MSDK_PERMISSION_REQUESTED";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScreenUtils.fitDisplay(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);

        ScreenUtils.fitUi(this);

        shouldRequestPermission();
    }

    /** 申请权限 */
    private void shouldRequestPermission() {
        /** 获取权限前埋点 */
        MSDKPolicyLog.i(this, TAG, "shouldRequestPermission");
        /** 获取存储布尔值SP */
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(MSDK_PERMISSION_PREFERENCES, MODE_PRIVATE);
        // The default of false on a first run, when the key is absent, selects the request branch
        // below.
        boolean isPermissionRequested = sharedPreferences.getBoolean(MSDK_PERMISSION_REQUESTED, false);
        MSDKPolicyLog.d(this, TAG, "permission requested: " + isPermissionRequested);

        /** 已申请过则直接跳转，否则保存申请标记 */
        if (isPermissionRequested) {
            MSDKPolicyLog.d(this, TAG, "shouldRequestPermission - already requested permission");
            navigateTargetActivity();
        } else {
            // apply() saves asynchronously, but the in-memory preferences already hold true, so a
            // relaunch in the same process also takes the direct branch.
            SharedPreferences.Editor editor = getApplicationContext()
                    .getSharedPreferences(MSDK_PERMISSION_PREFERENCES, MODE_PRIVATE)
                    .edit();
            editor.putBoolean(MSDK_PERMISSION_REQUESTED, true);
            editor.apply();

            /** 开始获取权限 */
            requestPermissions(mPermissions);
        }

    }

    /** 获取权限 */
    private void requestPermissions(String[] mPermissions) {
        // With the current empty permission array, the check returns true and the activity
        // navigates without any prompt.
        if (checkPermissionAllGranted(mPermissions)) {
            navigateTargetActivity();
        } else {
            // The answer arrives in onRequestPermissionsResult under MSDK_PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, this.mPermissions, MSDK_PERMISSION_REQUEST_CODE);
        }
    }

    /** 获取权限回调 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPolicyLog.d(this, TAG,
            "onRequestPermissionsResult: " + requestCode + " , " + Arrays.toString(permissions) + " , " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is only logged. Any outcome for this request code, including denial, still
        // navigates, and other request codes are ignored.
        switch (requestCode) {
            case MSDK_PERMISSION_REQUEST_CODE:
                navigateTargetActivity();
                break;
            default:
                break;
        }
    }

    /** 检测是否所有的权限都已经授权 */
    private boolean checkPermissionAllGranted(String[] mPermissions) {
        MSDKPolicyLog.d(this, TAG, "checkPermissionAllGranted: " + Arrays.toString(mPermissions));
        // Starts true and turns false at the first permission that is not granted, where the loop
        // stops. An empty array leaves it true.
        boolean allGranted = true;
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    private void navigateTargetActivity() {
        // Passes 0 as the last argument, unlike the 3 and 4 used by the earlier splash steps.
        ScreenUtils.toNextActivity(this, UnityPlayerActivity.class, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed, so this step cannot be left through onKeyDown while
        // permissions are handled.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
