/*
 * Builds a title-less dialog from the dk_exit_dialog layout and looks up each view by name through
 * ResourceHelper. The game list appears only when the cross-recommend data is present, its exit
 * flag is non-zero and it holds at least one game; otherwise the list is hidden. Clicking a game
 * copies its fields into a DKRecommendGameData and starts a download through SuspendManager.
 * Confirm dismisses the dialog and reports success to the callback.
 */
package com.bridetra.platform.single.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.adapter.GameListAdapter;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.Constants;

import java.util.List;

/**
 * The exit dialog: the recommended games (when the data says to show them; a click downloads
 * one), exit, which answers the game's callback, and cancel, which keeps the game.
 */
public class DKExitDialog extends Dialog {

    public DKExitDialog(final Activity activity, DKCrossRecommendData data, final IDKSDKCallBack callback) {
        super(activity);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getLayout(activity, "dk_exit_dialog"));
        ListView list = (ListView) findViewById(ResourceHelper.getId(activity, "dk_exit_game_list"));
        // games is final so the click listener can read it; when data is null, games stays null
        // and the list is hidden.
        final List<DKPointerGameData> games = data == null ? null : data.getPointerGameData();
        if (data != null && data.getFlagShowExitData() != 0 && games != null && games.size() > 0) {
            list.setAdapter(new GameListAdapter(activity, games));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list that was handed to the adapter, so it maps
                    // straight to a game.
                    DKPointerGameData game = games.get(position);
                    DKRecommendGameData item = new DKRecommendGameData();
                    item.setGameId(game.getGameId());
                    item.setGameName(game.getGameTitle());
                    item.setGameIconUrl(game.getGameImgUrl());
                    item.setGameDownloadUrl(game.getGameDownloadUrl());
                    item.setApkName(game.getApkName());
                    item.setApkSize(game.getApkSize());
                    item.setPackageName(game.getPackageName());
                    item.setVersionCode(game.getVersionCode());
                    item.setGameDesc(game.getDldesc());
                    // The dialog stays open after a game is clicked; nothing here dismisses it.
                    SuspendManager.downloadGame(activity, item, Constants.DOWNLOAD_TYPE_AGAME_1, null);
                }
            });
            // The list-shown event is reported once for each dialog built with a visible list,
            // with a count of 1.
            StatisticsReporter.getInstance().report("exit_list_show", "", "", 1);
        } else {
            list.setVisibility(View.GONE);
        }
        findViewById(ResourceHelper.getId(activity, "dk_exit_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the game's exit handling runs
                // without the dialog open; with a null callback, the dialog just closes.
                dismiss();
                if (callback != null) {
                    callback.onResponse("Exit : success");
                }
            }
        });
        findViewById(ResourceHelper.getId(activity, "dk_exit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and never calls the callback.
                dismiss();
            }
        });
    }
}
