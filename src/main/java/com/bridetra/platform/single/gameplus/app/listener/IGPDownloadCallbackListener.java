/*
 * Callback interface whose single method receives a GPDownloadedAppInfo describing a finished
 * download.
 */
package com.bridetra.platform.single.gameplus.app.listener;

import com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo;

public interface IGPDownloadCallbackListener {
    /** Told of one GamePlus download that has finished. */
    void onGPDownloadFinished(GPDownloadedAppInfo info);
}
