/*
 * Puts SDK views straight onto a host game's activity and sends their clicks onward. The float
 * button and the banner are plain views added over the activity's content root. The singleton
 * remembers the last of each, so showing one again first takes the old one off. Float clicks start
 * DKRecommendActivity with a view type, plus a page URL for the reserved page. Banner clicks
 * either open a browser or build a DKRecommendGameData and hand it to downloadGame, which leaves
 * the rest to GameDownloadHelper. Shows and clicks are reported to StatisticsReporter.
 */
package com.bridetra.platform.single.suspend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.item.DKAdsBannerGameData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.pojos.GameDownloadHelper;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.ImageLoaderManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The float window over the game (opens the recommend page), the reserved page and the banner ad.
 */
public class SuspendManager {
    /**
     * Made lazily under the class lock by getInstance; the views it remembers belong to whichever
     * activity last received them.
     */
    private static SuspendManager instance;
    /**
     * The last float button and banner added. A banner closed by its cross stays referenced here,
     * and remove skips it because it has no parent.
     */
    private View suspension;
    private View banner;

    public static synchronized SuspendManager getInstance() {
        if (instance == null) {
            instance = new SuspendManager();
        }
        return instance;
    }

    /** The float window with the recommend data the SDK holds. */
    public void showSuspension(Activity activity) {
        // With no recommend data held, the overload below returns without adding anything.
        showSuspension(activity, SdkManager2.getInstance().getRecommendData());
    }

    /** Puts the float button on the activity; a click opens the recommend page (or show type 2's page). */
    public void showSuspension(final Activity activity, final DKCrossRecommendData data) {
        if (activity == null || data == null) {
            return;
        }
        // Takes off any previous float button first, so repeated calls keep at most one.
        remove(suspension);
        TextView button = new TextView(activity);
        button.setId(ResourceHelper.getId(activity, "dk_suspension_float"));
        button.setText(ResourceHelper.getString(activity, "ads_suspension_text"));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_suspension_float_bg"));
        // A 48 dp square pinned to the top-left corner: at density 2.0 this is 96 by 96 pixels.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        addToActivity(activity, button, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.getInstance().report("suspension_click", "", "", 1);
                // Only show type 2 with a non-empty page URL goes to the reserved page. Type 2
                // with a null or empty URL falls back to the recommend main view, like every other
                // type.
                if (data.getSuspendShowType() == 2 && data.getSu_three_pageurl() != null
                        && !data.getSu_three_pageurl().equals("")) {
                    showReservedPage(activity, data.getSu_three_pageurl());
                } else {
                    open(activity, ViewType.VT_RecommendMainView, null);
                }
            }
        });
        suspension = button;
    }

    /** Opens url in the recommend activity's page view. */
    public void showReservedPage(Activity activity, String url) {
        open(activity, ViewType.VT_RESEVEDURLView, url);
    }

    /** Shows the banner at the bottom of the activity; a click downloads its game, the cross closes it. */
    public void showBanner(final Activity activity, final DKAdsBannerGameData data, boolean isLandscape) {
        if (activity == null || data == null) {
            return;
        }
        // Replaces any banner still attached, even one on a different activity.
        remove(banner);
        final FrameLayout frame = new FrameLayout(activity);
        frame.setId(ResourceHelper.getId(activity, "dk_banner_view"));
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder stays until the loader fetches ban_icon; with no loader or no icon URL
        // it is never replaced.
        image.setImageResource(ResourceHelper.getDrawable(activity, "insert_normal"));
        ImageLoader loader = ImageLoaderManager.getInstance().getImageLoader();
        if (loader != null && data.getBan_icon() != null) {
            loader.displayImage(data.getBan_icon(), image);
        }
        frame.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(activity);
        close.setId(ResourceHelper.getId(activity, "dk_banner_close"));
        close.setText("×");
        close.setTextColor(0xFFFFFFFF);
        close.setBackgroundColor(0x80000000);
        // The cross sits top-right over the image, which fills the whole frame.
        frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
        float density = activity.getResources().getDisplayMetrics().density;
        // Landscape banners take half the screen width, e.g. 1200 px on a 2400 px wide display;
        // otherwise -1, which is MATCH_PARENT. The height is 60 dp, 120 px at density 2.0.
        int width = isLandscape ? activity.getResources().getDisplayMetrics().widthPixels / 2 : -1;
        addToActivity(activity, frame, new FrameLayout.LayoutParams(width, (int) (60 * density),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        banner = frame;
        // Reported on every call that adds a banner, not only the first.
        StatisticsReporter.getInstance().report("banner_show", "", "", 1);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(frame);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is taken off before either branch runs.
                remove(frame);
                // Open type 2 sends the player to popularize_url in a browser and skips the
                // download.
                if (data.getOpen_type() == 2) {
                    AppInfoUtil.openBrowser(activity, data.getPopularize_url());
                    return;
                }
                DKRecommendGameData game = new DKRecommendGameData();
                game.setGameId(data.getBan_gid());
                game.setGameName(data.getBan_gname());
                // Prefers game_icon and falls back to the banner image URL when it is null.
                game.setGameIconUrl(data.getGame_icon() != null ? data.getGame_icon() : data.getBan_icon());
                game.setGameDownloadUrl(data.getBan_dl());
                game.setApkName(data.getBan_apkname());
                game.setApkSize(data.getBan_apksize());
                game.setPackageName(data.getPackagename());
                game.setGameDesc(data.getDldesc());
                // No callback is passed: the banner is already gone, so nothing is left to close.
                downloadGame(activity, game, Constants.DOWNLOAD_TYPE_ADS_1, null);
            }
        });
    }

    /** Starts game's download unless it is installed, downloaded or running already. */
    public static void downloadGame(Context context, DKRecommendGameData game, int type, SuspendCallback callback) {
        GameDownloadHelper helper = GameDownloadHelper.getInstance();
        // checkDownLoad decides whether anything happens; only a false result leads to a download.
        if (!helper.checkDownLoad(context, game.getGameId(), game.getApkName(), game.getApkSize(),
                game.getPackageName(), game.getVersionCode(), type)) {
            // download takes only a context, so the game and callback must be stored in the helper
            // first.
            helper.setGameData(callback, game, false);
            helper.download(context);
        }
    }

    private static void open(Activity activity, ViewType type, String url) {
        // Each call starts a new DKRecommendActivity, which finishes on a type outside its range.
        // The URL extra is null for the main view.
        Intent intent = new Intent(activity, DKRecommendActivity.class);
        intent.putExtra(DKRecommendActivity.EXTRA_VIEW_TYPE, type.getValue());
        intent.putExtra(DKRecommendActivity.EXTRA_URL, url);
        activity.startActivity(intent);
    }

    /**
     * Adds the view to android.R.id.content, the activity's content root, so it floats above the
     * game's own layout.
     */
    private static void addToActivity(Activity activity, View view, FrameLayout.LayoutParams params) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
    }

    private static void remove(View view) {
        // A no-op for null or for a view with no parent, so it may be called on a view that was
        // already removed.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
