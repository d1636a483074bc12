/*
 * Bridges a callback-based caller to startActivityForResult. The caller parks an ActivityInvoker
 * in a static field, and this activity takes it in onCreate, opens the target with its own extras
 * and turns the result into one callback. The invoker survives configuration changes through the
 * retained instance.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the invoker's activity for a result and hands that result to the invoker's callback.
 */
public class AssistActivity extends Activity {

    private static ActivityInvoker invoker;
    private ActivityInvoker current;

    public static synchronized void setInvoker(ActivityInvoker activityInvoker) {
        invoker = activityInvoker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (AssistActivity.class) {
            Object retained = getLastNonConfigurationInstance();
            // A recreation after a configuration change keeps its invoker; otherwise the parked
            // one is taken and cleared, so it serves one activity.
            current = retained instanceof ActivityInvoker ? (ActivityInvoker) retained : invoker;
            invoker = null;
        }
        // With no invoker (nothing parked, or a restart after the process died), the activity ends
        // without any callback.
        if (current == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Recreated: the target is open already and its result still comes here.
            return;
        }
        Intent intent = new Intent(this, current.target);
        intent.putExtras(getIntent());
        startActivityForResult(intent, 1);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return current;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. A null intent gives an empty description, and extraData
        // is always null.
        current.callback.onCallback(resultCode, data == null ? "" : data.getStringExtra("result_desc"), null);
        finish();
    }
}
