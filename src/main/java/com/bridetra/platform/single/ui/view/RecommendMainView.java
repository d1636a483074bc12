package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.adapter.PointerGameAdapter;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.view.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * The float window's page: the recommended games (a click downloads one) and, while the lottery
 * is on, its entry.
 */
public class RecommendMainView extends BaseView {
    private final Activity activity;

    public RecommendMainView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void initWithData(Object data) {
        mShowView = (ViewGroup) View.inflate(mContext, ResourceHelper.getLayout(mContext, "dk_recommend_main"), null);
        DKCrossRecommendData recommendData = SdkManager2.getInstance().getRecommendData();
        final List<DKRecommendGameData> games = recommendData == null || recommendData.getCommonGamesList() == null
                ? new ArrayList<DKRecommendGameData>() : recommendData.getCommonGamesList();
        List<DKPointerGameData> rows = new ArrayList<DKPointerGameData>();
        for (DKRecommendGameData game : games) {
            DKPointerGameData row = new DKPointerGameData();
            row.setGameId(game.getGameId());
            row.setGameTitle(game.getGameName());
            row.setGameImgUrl(game.getGameIconUrl());
            try {
                row.setDownloadNum(Integer.parseInt(game.getDownloadNum()));
            } catch (NumberFormatException e) {
                row.setDownloadNum(0);
            }
            rows.add(row);
        }
        PointerGameAdapter adapter = new PointerGameAdapter(mContext, rows);
        adapter.setOnItemClickListener(new PointerGameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SuspendManager.downloadGame(activity, games.get(position), Constants.DOWNLOAD_TYPE_SUSPEND2, null);
            }
        });
        ((ListView) findViewById(ResourceHelper.getId(mContext, "dk_recommend_list"))).setAdapter(adapter);
        View lottery = findViewById(ResourceHelper.getId(mContext, "dk_recommend_lottery"));
        lottery.setVisibility(SdkManager2.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager2.getInstance().registerCallback(new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String s) {
                    }
                });
            }
        });
        findViewById(ResourceHelper.getId(mContext, "dk_recommend_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void updateWithData(EventType type, Object data) {
    }

    @Override
    public void onError(EventType type, int errorCode) {
    }

    @Override
    protected void setViewType() {
        mViewType = ViewType.VT_RecommendMainView;
    }
}
