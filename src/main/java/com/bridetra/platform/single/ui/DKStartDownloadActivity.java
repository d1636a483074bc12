/*
 * Confirmation screen for a recommended game passed in the intent as a serialized
 * DKRecommendGameData; confirming hands the game to GameDownloadHelper and closes.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.pojos.GameDownloadHelper;

/**
 * Asks before a recommended game is downloaded: its name and description, download or cancel.
 */
public class DKStartDownloadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DKRecommendGameData game = (DKRecommendGameData) getIntent()
                .getSerializableExtra("intent_data_dk_down_load_game_data");
        // Without game data the screen closes before any layout is set.
        if (game == null) {
            finish();
            return;
        }
        setContentView(ResourceHelper.getLayout(this, "download_start"));
        ((TextView) findViewById(ResourceHelper.getId(this, "download_start_name"))).setText(game.getGameName());
        ((TextView) findViewById(ResourceHelper.getId(this, "download_start_info"))).setText(game.getGameDesc());
        findViewById(ResourceHelper.getId(this, "download_start_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameDownloadHelper helper = GameDownloadHelper.getInstance();
                // No callback is stored. The game must be set before startDownload, which receives
                // only the activity.
                helper.setGameData(null, game, false);
                helper.startDownload(DKStartDownloadActivity.this);
                // Closes straight after starting; the download itself is left to
                // GameDownloadHelper.
                finish();
            }
        });
        findViewById(ResourceHelper.getId(this, "download_start_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the screen; nothing is stored in the helper.
                finish();
            }
        });
    }
}
