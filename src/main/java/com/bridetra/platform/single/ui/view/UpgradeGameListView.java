/*
 * Lists the white-listed packages that have updates, reading each row from WhiteListManager's
 * shared instance. The view subscribes to that manager's state changes when its view is created
 * and unsubscribes on release, refreshing the list on every change. Each row's button goes to
 * bindDownload, with a click that queues the update's APK download.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.net.response.PackageInfoResponse;
import com.bridetra.platform.single.pojos.WhiteListManager;

import java.io.File;

/** The installed white-listed games that have an update, each with its update, pause or install button. */
public class UpgradeGameListView extends GameListView {
    /**
     * Kept in a field so the same instance is passed to add and to remove; a new instance on
     * removal would leave this one registered with the singleton.
     */
    private final WhiteListManager.StateListener stateListener = new WhiteListManager.StateListener() {
        @Override
        public void onStateChanged() {
            refresh();
        }
    };

    public UpgradeGameListView(Activity activity) {
        super(activity);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        WhiteListManager.getInstance().addStateListener(stateListener);
        return super.createView(inflater, container, savedState);
    }

    @Override
    public void release() {
        WhiteListManager.getInstance().removeStateListener(stateListener);
        super.release();
    }

    @Override
    int getCount() {
        // A negative size from the manager is clamped, so the view never reports fewer than zero
        // rows.
        return Math.max(0, WhiteListManager.getInstance().getListSize());
    }

    @Override
    void bindRow(int position, TextView name, TextView info, Button action) {
        final PackageInfoResponse.PackageItem item = WhiteListManager.getInstance().versionList.packages.get(position);
        name.setText(item.appLabel);
        info.setText(item.versionName + " → " + item.version);
        bindDownload(action, item.packageName, item.key, "download_action_update", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The APK goes into activity.getExternalFilesDir("Download") and is named after
                // the item key; for example, key abc gives abc.apk.
                String path = new File(activity.getExternalFilesDir("Download"), item.key + ".apk").getPath();
                DownloadManager.addTask(activity, item.packageName, path, item.iconUrl, item.key, item.pkgSize,
                        item.url, item.versionCode, item.version, item.apkMd5, item.url);
            }
        });
    }
}
