/*
 * Lists the recommend data's common games in rows. getCount and bindRow both read the list afresh
 * from SdkManager2 through games(), so each row reflects the data held at bind time. A game
 * installed at its version code or later gets an open button that launches it. Any other game goes
 * to bindDownload, with a click that starts a download tagged DOWNLOAD_TYPE_BOUTIQUE.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Constants;

import java.util.Collections;
import java.util.List;

/** The recommended games, each with its download, pause, install or open button. */
public class HotGameListView extends GameListView {

    public HotGameListView(Activity activity) {
        super(activity);
    }

    /**
     * No recommend data, or no common games list, yields an empty list, so the view shows zero
     * rows instead of failing.
     */
    private List<DKRecommendGameData> games() {
        DKCrossRecommendData data = SdkManager2.getInstance().getRecommendData();
        if (data == null || data.getCommonGamesList() == null) {
            return Collections.emptyList();
        }
        return data.getCommonGamesList();
    }

    @Override
    int getCount() {
        return games().size();
    }

    @Override
    void bindRow(int position, TextView name, TextView info, Button action) {
        final DKRecommendGameData game = games().get(position);
        name.setText(game.getGameName());
        // A null or empty description shows as blank text.
        info.setText(TextUtils.isEmpty(game.getGameDesc()) ? "" : game.getGameDesc());
        // Example: a required version code of 10 with 12 installed gives the open button; 9
        // installed, or nothing installed, falls to the download branch.
        if (AppInfoUtil.isInstalled(activity, game.getPackageName(), game.getVersionCode())) {
            action.setText(text("download_action_open"));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager.launchGame(game.getPackageName());
                }
            });
        } else {
            bindDownload(action, game.getPackageName(), game.getGameId(), "download_action_download", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuspendManager.downloadGame(activity, game, Constants.DOWNLOAD_TYPE_BOUTIQUE, null);
                }
            });
        }
    }
}
