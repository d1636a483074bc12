/*
 * Hosts the passport flows in one activity. show() parks the caller's callback in a static field
 * and starts the activity; onCreate takes it and mounts the first controller in a
 * ViewControllerManager; onDestroy reports whatever result the controllers left in the manager.
 * Back presses and activity results go to the controllers first.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.FrameLayout;

import com.baidu.platformsdk.account.AccountStateListener;
import com.baidu.platformsdk.account.AccountUpgradeController;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.ModifyPasswordController;
import com.baidu.platformsdk.account.SelectAccountViewController;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.ProtocolConfig2;

/**
 * Hosts the passport screens. The flow in the intent picks the first screen; when the activity
 * ends, the result the screens set goes to the callback given to show().
 */
public class LoginActivity extends Activity {

    /**
     * Lets the current screen receive the results of activities it starts; only one listener is
     * held.
     */
    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static final int FLOW_LOGIN = 0;
    public static final int FLOW_GUEST_TO_FULL_MEMBER = 1;
    public static final int FLOW_MODIFY_PASSWORD = 2;

    private static final String KEY_FLOW = "login_activity_flow";
    private static final String KEY_ACCOUNT_TYPE = "login_activity_account_type";

    /**
     * Static hand-over between show() and onCreate; a second show() before the first activity is
     * created replaces the earlier callback.
     */
    private static ICallback<Object> pendingCallback;

    private ICallback<Object> callback;
    private ViewControllerManager manager;
    private OnActivityResultListener onActivityResultListener;

    public static void show(Context context, int flow, int accountType, ICallback<Object> callback) {
        synchronized (LoginActivity.class) {
            pendingCallback = callback;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(KEY_FLOW, flow);
        intent.putExtra(KEY_ACCOUNT_TYPE, accountType);
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        synchronized (LoginActivity.class) {
            // Taken and cleared under the same lock as show(), so one callback goes to one
            // activity.
            callback = pendingCallback;
            pendingCallback = null;
        }
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        manager = new ViewControllerManager(this, container);

        Bundle args = null;
        ViewController root;
        // An unknown or missing flow falls to the login branch.
        switch (getIntent().getIntExtra(KEY_FLOW, FLOW_LOGIN)) {
            case FLOW_GUEST_TO_FULL_MEMBER:
                // The account type defaults to 1 if the extra is missing; show() always sets it.
                root = new AccountUpgradeController(manager, getIntent().getIntExtra(KEY_ACCOUNT_TYPE, 1));
                break;
            case FLOW_MODIFY_PASSWORD:
                root = new ModifyPasswordController(manager);
                // The password screen gets the user from PassportApi as a parcelable argument; the
                // other flows pass no arguments.
                args = new Bundle();
                args.putParcelable("bundle_key_user", PassportApi.getModifyPasswordUser());
                break;
            default:
                // The guest switch of the server's guest config offers the guest start screen;
                // otherwise the login view type picks the login screen, as the screens do.
                if (TextUtils.equals(ProtocolConfig2.getInstance().getSupportGuest(), "1")) {
                    root = new SelectAccountViewController(manager);
                } else if (PassportApi.getPlatformType(this) != 1) {
                    root = new LoginBaiduViewNewControllerFt(manager);
                } else {
                    root = new AccountStateListener(manager);
                }
                break;
        }
        manager.showNext(root, args);
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        this.onActivityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dropped when no screen has registered a listener.
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The manager gets the back press first; only when it returns false does it end the
        // activity itself.
        if (!manager.onBackPressed()) {
            manager.finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is torn down before reporting; its result code, text and data are read
        // afterwards.
        manager.destroy();
        super.onDestroy();
        if (callback != null) {
            ICallback<Object> done = callback;
            // Cleared before the call, so the callback runs at most once.
            callback = null;
            done.onCallback(manager.getResultCode(), manager.getResultDesc(), manager.getResultData());
        }
    }
}
