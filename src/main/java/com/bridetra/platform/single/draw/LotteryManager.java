/*
 * Runs the lottery screen as a singleton that keeps the current context, callback, dialog and last
 * chances answer between requests. startDraw stores the context and callback and asks for the
 * chances; each chances answer shows or refreshes the one dialog, so its count, history and
 * buttons reflect the latest answer. A draw spends the first chance in the list, reports the award
 * to the callback and queries again; a claim is offered only for history rows with status 0 and is
 * followed by a new query as well. Errors of every request reach the player through the shared
 * Listener.
 */
package com.bridetra.platform.single.draw;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.adapter.HistoryRecordAdapter;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.AwardItem;
import com.bridetra.platform.single.item.LotteryHistoryItem;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.LotteryChancesResponse;
import com.bridetra.platform.single.net.response.LotteryResponse;
import com.bridetra.platform.single.net.response.LotteryResult;
import com.bridetra.platform.single.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The lottery: a dialog with the chances left, a draw button and the awards won so far (claimed
 * from their row). Each draw's award goes to the callback as
 * {"lottery_id":..,"type":..,"des":..}.
 */
public class LotteryManager {
    private static final String URL = "https://gamesdk.m.platform.example/standalone/";
    /**
     * One instance for the app; a second startDraw replaces the context and callback of the first.
     */
    private static LotteryManager instance;
    private Context context;
    private IDKSDKCallBack callback;
    private Dialog dialog;
    /**
     * Set by each chances answer before showDialog runs, and only that answer opens the dialog, so
     * draw always finds it filled.
     */
    private LotteryChancesResponse chances;

    public static synchronized LotteryManager getInstance() {
        if (instance == null) {
            instance = new LotteryManager();
        }
        return instance;
    }

    /** Asks for the chances and history, then shows the lottery dialog. */
    public void startDraw(Context context, IDKSDKCallBack callback) {
        this.context = context;
        this.callback = callback;
        queryChances();
    }

    private void queryChances() {
        NetManagerHolder.getRequester().sendRequest(URL + "getLotteryChances", 48,
                RequestBuilder.getInstance().buildLotteryChancesParams(), new Listener() {
                    @Override
                    public void onNetResponse(int requestTag, BaseResponse response, int requestId) {
                        // The cast is unchecked, so the requester must deliver a
                        // LotteryChancesResponse for tag 48.
                        chances = (LotteryChancesResponse) response;
                        showDialog();
                    }
                });
    }

    private void showDialog() {
        // The dialog and its two button listeners are made once and reused on refreshes; only the
        // count text and the list are redone each time.
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourceHelper.getLayout(context, "dk_draw_dialog"));
            dialog.findViewById(ResourceHelper.getId(context, "dk_draw_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    draw();
                }
            });
            dialog.findViewById(ResourceHelper.getId(context, "dk_draw_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clearing the field makes the next answer build and show a fresh dialog, and
                    // a pending draw answer then skips writing its result text.
                    dialog = null;
                }
            });
        }
        ((TextView) dialog.findViewById(ResourceHelper.getId(context, "dk_draw_chances")))
                .setText(context.getString(ResourceHelper.getString(context, "ads_draw_chances"), chances.getTotal()));
        // A null history becomes an empty list so the adapter always gets a list.
        List<LotteryHistoryItem> history = chances.getHistoryAwards() == null
                ? new ArrayList<LotteryHistoryItem>() : chances.getHistoryAwards();
        // A new adapter on each refresh, so the rows follow the latest answer.
        HistoryRecordAdapter adapter = new HistoryRecordAdapter(context, history);
        adapter.setOnActionClickListener(new HistoryRecordAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(int position, LotteryHistoryItem item) {
                // Only status 0 rows start a claim; clicks on other rows are ignored.
                if (item.getStatus() == 0) {
                    claim(item);
                }
            }
        });
        ((ListView) dialog.findViewById(ResourceHelper.getId(context, "dk_draw_history"))).setAdapter(adapter);
        dialog.show();
    }

    private void draw() {
        // With no chances left a toast is shown and no request is sent.
        if (chances.getChances() == null || chances.getChances().isEmpty()) {
            ToastUtil.show(context, context.getString(ResourceHelper.getString(context, "ads_draw_no_chance")));
            return;
        }
        // The first chance in the list is spent, e.g. chances with ids 7 and 9 draw with chance_id
        // 7.
        NetManagerHolder.getRequester().sendRequest(URL + "lotteryDraw", 49,
                RequestBuilder.getInstance().buildLotteryDrawParams(chances.getChances().get(0).id), new Listener() {
                    @Override
                    public void onNetResponse(int requestTag, BaseResponse response, int requestId) {
                        LotteryResult result = (LotteryResult) response;
                        AwardItem award = result.getAwardItem();
                        // A missing award is reported as type 0 with an empty description.
                        String des = award == null ? "" : award.getDes();
                        if (dialog != null) {
                            ((TextView) dialog.findViewById(ResourceHelper.getId(context, "dk_draw_result"))).setText(des);
                        }
                        if (callback != null) {
                            try {
                                // The callback gets the award as JSON text; if building it fails,
                                // it gets only the description.
                                callback.onResponse(new JSONObject().put("lottery_id", result.getLotteryId())
                                        .put("type", award == null ? 0 : award.getType()).put("des", des).toString());
                            } catch (JSONException e) {
                                callback.onResponse(des);
                            }
                        }
                        // Querying again makes the count and history shown come from the server's
                        // state after the draw.
                        queryChances();
                    }
                });
    }

    private void claim(LotteryHistoryItem item) {
        NetManagerHolder.getRequester().sendRequest(URL + "receiveAward", 50,
                RequestBuilder.getInstance().buildLotteryAwardParams(item.getLotteryId()), new Listener() {
                    @Override
                    public void onNetResponse(int requestTag, BaseResponse response, int requestId) {
                        LotteryResponse result = (LotteryResponse) response;
                        // Result 0 shows the claimed text and any other value the failure text;
                        // either way the chances are reloaded.
                        ToastUtil.show(context, context.getString(ResourceHelper.getString(context,
                                result.getResult() == 0 ? "ads_draw_claimed" : "ads_draw_claim_failed")));
                        queryChances();
                    }
                });
    }

    /** A request's error is told to the player. */
    private abstract class Listener implements INetListener {
        @Override
        public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorMsg) {
            // When showNetError reports it showed nothing, the server's message is shown instead.
            if (!ToastUtil.showNetError(context, requestTag, requestId, errorCode, errorMsg)) {
                ToastUtil.show(context, errorMsg);
            }
        }

        /**
         * Download progress and status never occur for these requests and are ignored.
         */
        @Override
        public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {
        }

        @Override
        public void onDownLoadStatus(DownLoadStatus status, int requestId) {
        }
    }
}
