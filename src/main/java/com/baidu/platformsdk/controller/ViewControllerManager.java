/*
 * The visible controller is kept in current, and the screens behind it in a LinkedList used as a
 * stack, pushing and popping at its head. showNext keeps the old screen for back navigation,
 * showNextWithoutStack destroys it instead, and showPrevious destroys the current screen and
 * re-shows the popped one. The result fields start at RESULT_CANCEL and are exposed through the
 * getters once a screen sets them.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.LinkedList;

/**
 * Shows one ViewController at a time in a container of the host activity, with a back stack,
 * a loading dialog and the result the activity hands back when it finishes.
 */
public class ViewControllerManager {

    /** The result when the user leaves before any screen has set one. */
    public static final int RESULT_CANCEL = -1;

    private final Activity activity;
    private final ViewGroup container;
    private final LinkedList<ViewController> stack = new LinkedList<ViewController>();
    private ViewController current;
    private ProgressDialog loading;

    private int resultCode = RESULT_CANCEL;
    private String resultDesc;
    private Object resultData;

    public ViewControllerManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showNext(ViewController next, Bundle args) {
        if (current != null) {
            // The replaced screen keeps its built view, so showPrevious restores it without
            // rebuilding.
            stack.push(current);
        }
        show(next, args, true);
    }

    public void showNextWithoutStack(ViewController next, Bundle args) {
        if (current != null) {
            // Destroyed instead of stacked, and the stack below is left as is, so back skips this
            // screen and goes to the one before it.
            current.onDestory();
        }
        show(next, args, true);
    }

    public boolean showPrevious(Bundle args) {
        if (stack.isEmpty()) {
            return false;
        }
        // current is non-null here because a screen is only pushed while another is current, and
        // destroy clears current and the stack together.
        current.onDestory();
        show(stack.pop(), args, false);
        return true;
    }

    public boolean canGoBack() {
        return !stack.isEmpty();
    }

    private void show(ViewController next, Bundle args, boolean first) {
        hideSoftInput();
        current = next;
        if (first) {
            // Only forward shows replace the bundle; a screen reached by back keeps the bundle
            // from its first show and gets the new args only through onResume.
            next.setBundle(args);
        }
        View view = next.getView();
        // Leaves the container holding exactly one child, the new screen's view.
        container.removeAllViews();
        // A reused view may still have a parent, and ViewGroup.addView throws for a child that
        // already has one, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        next.onResume(first, args);
    }

    /** Back key: the screen first, then the stack; false when the activity should close. */
    public boolean onBackPressed() {
        if (current != null && current.onBackPressed()) {
            return true;
        }
        // With an empty stack this returns false, which tells the caller to let the activity
        // close.
        return showPrevious(null);
    }

    public void hideSoftInput() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    void showLoading(String text) {
        // Nothing is shown once the activity is finishing, since a dialog attached to a window
        // that is going away can throw.
        if (activity.isFinishing()) {
            return;
        }
        if (loading == null) {
            // Created on first use and reused; not cancelable, so the back key cannot dismiss it
            // while a request is running.
            loading = new ProgressDialog(activity);
            loading.setCancelable(false);
        }
        loading.setMessage(text);
        loading.show();
    }

    void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void setActivityCallbackResult(int code, String desc, Object data) {
        resultCode = code;
        resultDesc = desc;
        resultData = data;
    }

    public void setFinishActivityCallbackResult(int code, String desc, Object data) {
        setActivityCallbackResult(code, desc, data);
        // The result is stored before finish, so it is already in place when the activity ends.
        finishActivity();
    }

    public void finishActivity() {
        // Dismissed first so the dialog does not stay attached to the closing activity's window.
        hideLoading();
        activity.finish();
    }

    /** Lets every screen on the stack go, when the activity ends. */
    public void destroy() {
        hideLoading();
        if (current != null) {
            current.onDestory();
            current = null;
        }
        // Each stacked screen gets onDestory exactly once, and the stack ends empty, so a second
        // destroy does nothing further.
        while (!stack.isEmpty()) {
            stack.pop().onDestory();
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public Object getResultData() {
        return resultData;
    }
}
