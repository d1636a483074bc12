/*
 * Base class for a screen: subclasses supply onCreateView and optional hooks, and everything else
 * forwards to the owning ViewControllerManager, which owns the activity, the back stack, the
 * loading dialog and the result. The view is built lazily on the first getView and then reused, so
 * leaving a screen and coming back keeps its widgets and their state. The manager sets the bundle
 * only when the screen is shown forward.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One screen of a ViewControllerManager: it builds its view once, is told when it is shown
 * (first = shown by showNext*, false = come back to by showPrevious), and reaches the manager for
 * navigation, the loading state and the activity's result.
 */
public abstract class ViewController {

    /**
     * Set once in the constructor; a controller belongs to exactly one manager.
     */
    protected ViewControllerManager manager;
    private View view;
    private Bundle bundle;

    public ViewController(ViewControllerManager manager) {
        this.manager = manager;
    }

    /**
     * Called only once per controller, from getView, with the manager's activity.
     */
    protected abstract View onCreateView(Activity activity);

    protected void onInitView(Activity activity, View view) {
    }

    /**
     * args is whatever the showNext* or showPrevious caller passed and may be null; on a return,
     * getBundle still holds the bundle from the first show.
     */
    protected void onResume(boolean first, Bundle args) {
    }

    /**
     * Return true to consume the back key; false lets the manager pop its stack or report that the
     * activity should close.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The manager calls this when the screen is replaced without stacking, popped past or released
     * by destroy.
     */
    protected void onDestory() {
    }

    View getView() {
        // Built on first use only, so onInitView runs a single time even across many shows.
        if (view == null) {
            view = onCreateView(getActivity());
            onInitView(getActivity(), view);
        }
        return view;
    }

    void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Context getContext() {
        return manager.getActivity();
    }

    public Activity getActivity() {
        return manager.getActivity();
    }

    public ViewControllerManager getViewControllerManager() {
        return manager;
    }

    /**
     * Resolves the string from the activity's resources, then shows it in the one loading dialog
     * the manager shares among all screens.
     */
    public void loadStatusShow(int resId) {
        loadStatusShow(getContext().getString(resId));
    }

    public void loadStatusShow(String text) {
        manager.showLoading(text);
    }

    public void loadStatusHide() {
        manager.hideLoading();
    }

    /** Lays the screen out again for the window's current size. */
    protected void onScreenOrientationChanged() {
        if (view != null) {
            view.requestLayout();
        }
    }

    /**
     * The current screen is pushed and stays alive, so showPrevious can bring it back unchanged.
     */
    public void showNextFromController(ViewController next, Bundle args) {
        manager.showNext(next, args);
    }

    public void showNextWithoutStackFromController(ViewController next, Bundle args) {
        manager.showNextWithoutStack(next, args);
    }

    public boolean showPrevious(Bundle args) {
        return manager.showPrevious(args);
    }

    public boolean canGoBack() {
        return manager.canGoBack();
    }

    public void finishActivityFromController() {
        manager.finishActivity();
    }

    public void setFinishActivityCallbackResult(int code, String desc, Object data) {
        manager.setFinishActivityCallbackResult(code, desc, data);
    }

    public void setActivityCallbackResult(int code, String desc, Object data) {
        manager.setActivityCallbackResult(code, desc, data);
    }
}
