/*
 * Base for download pages. It inflates a list layout and registers a download listener that
 * redraws every row on any task event. Subclasses supply the rows through getCount and bindRow.
 * bindDownload turns DownloadManager's state for one game into the row button's label and action,
 * and release unregisters the listener.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.download.DownloadManager;

/**
 * A page of games, one row each with a name, a line of detail and an action button, redrawn when
 * a download moves on.
 */
abstract class GameListView {
    /** Download states as DownloadManager.fillBundle gives them. */
    static final int DL_COMPLETE = 1;
    static final int DL_RUNNING = 2;

    protected final Activity activity;
    private LinearLayout list;
    private View empty;
    /**
     * The key from the latest createView, which release needs to unregister; a second createView
     * overwrites it.
     */
    private String listenerKey;

    GameListView(Activity activity) {
        this.activity = activity;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // A null inflater falls back to the activity's own.
        if (inflater == null) {
            inflater = activity.getLayoutInflater();
        }
        View view = inflater.inflate(ResourceHelper.getLayout(activity, "download_game_list"), container, false);
        list = (LinearLayout) view.findViewById(ResourceHelper.getId(activity, "download_game_list"));
        empty = view.findViewById(ResourceHelper.getId(activity, "download_game_empty"));
        // Every task event, for any game, redraws the whole list.
        listenerKey = DownloadManager.registerListener(new Aria.DownloadSchedulerListener() {
            @Override
            public void onTaskRunning(DownloadTask task) {
                refresh();
            }

            @Override
            public void onTaskStop(DownloadTask task) {
                refresh();
            }

            @Override
            public void onTaskFail(DownloadTask task) {
                refresh();
            }

            @Override
            public void onTaskComplete(DownloadTask task) {
                refresh();
            }

            @Override
            public void onTaskInstalled(DownloadTask task) {
                refresh();
            }
        });
        return view;
    }

    public void loadData() {
        refresh();
    }

    /** Redraws every row. */
    public void refresh() {
        // Does nothing until createView has found the list.
        if (list == null) {
            return;
        }
        // Rows are rebuilt from scratch each time, so bindRow always receives freshly inflated
        // views.
        list.removeAllViews();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            View row = activity.getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "download_game_item"), list, false);
            bindRow(i, (TextView) row.findViewById(ResourceHelper.getId(activity, "download_game_name")),
                    (TextView) row.findViewById(ResourceHelper.getId(activity, "download_game_info")),
                    (Button) row.findViewById(ResourceHelper.getId(activity, "download_game_action")));
            list.addView(row);
        }
        // The empty view shows only when getCount returns 0.
        empty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    public void release() {
        // Without this call the listener stays registered after the page is gone.
        DownloadManager.removeListener(listenerKey);
    }

    /** Sets the button for the game's download: install once fetched, pause while running, else start. */
    void bindDownload(Button action, String packageName, final String gameId, String startText, View.OnClickListener start) {
        Bundle state = new Bundle();
        DownloadManager.fillBundle(packageName, gameId, state);
        // A bundle without a "state" key reads as -1 and falls through to the start branch.
        if (state.getInt("state", -1) == DL_COMPLETE) {
            action.setText(text("download_action_install"));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager.openInstaller(gameId);
                }
            });
        } else if (state.getInt("state", -1) == DL_RUNNING) {
            // For example, percent 42 shows "42% " followed by the pause text; a missing percent
            // shows 0%.
            action.setText(state.getInt("percent") + "% " + text("download_action_pause"));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager.pauseDownload(activity, gameId);
                }
            });
        } else {
            action.setText(text(startText));
            // Any other state shows startText and uses the caller's own listener.
            action.setOnClickListener(start);
        }
    }

    protected String text(String name) {
        // name is a string resource name: it is looked up to an id, then to the text.
        return activity.getString(ResourceHelper.getString(activity, name));
    }

    abstract int getCount();

    /**
     * Called for positions 0 to getCount() - 1 on each refresh.
     */
    abstract void bindRow(int position, TextView name, TextView info, Button action);
}
