package com.bridetra.platform.single.util;

import android.app.Activity;
import android.app.Dialog;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.view.DKExitDialog;
import com.bridetra.platform.single.view.DKInsertBannerDialog;

/**
 * The SDK's screens and dialogs that are up now, and the dialogs it builds.
 */
public class CurrentViewRegistry {
    /** The last insert banner built. */
    public static DKInsertBannerDialog insertDialog;
    /** True while an insert banner is shown, so a second one is not. */
    public static boolean isInsertShowing;

    /** The exit dialog with data's recommended games; exit answers callback. */
    public static Dialog createDialog(Activity activity, DKCrossRecommendData data, IDKSDKCallBack callback) {
        return new DKExitDialog(activity, data, callback);
    }
}
