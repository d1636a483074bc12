/*
 * Hands the activity to the network-state helper and then the image loader in one step, so both
 * are ready after this single call.
 */
package com.bridetra.platform.single.core2;

import android.app.Activity;

import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.util.ImageLoaderManager;

/**
 * Sets up, at the SDK's init, the helpers that keep the application context for later use: the
 * network check and the image loader.
 */
public class ActivityBootstrap {
    public static void prepare(Activity activity) {
        NetworkState.init(activity);
        ImageLoaderManager.getInstance().init(activity);
    }
}
