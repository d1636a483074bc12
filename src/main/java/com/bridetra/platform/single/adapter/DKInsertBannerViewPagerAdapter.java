/*
 * Supplies a ViewPager with a prepared list of ImageViews, one page per view, and tags each page
 * with the ad entry at the same index converted to a DKRecommendGameData. A tap on a page reads
 * that tag back and returns early if ClickGuard reports a fast click within 500 ms. Otherwise it
 * dispatches on the entry's open type to start a download, open a browser or URL, or register an
 * SDK callback. After any dispatched tap the owning insert dialog, when one was given, is closed.
 * The imageViews and inserts lists are indexed by the same position, so inserts needs at least as
 * many entries as imageViews.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKAdsInsertGameData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKRecommendGameData;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.pojos.GameDownloadHelper;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ClickGuard;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.view.DKInsertBannerDialog;

import java.util.List;

public class DKInsertBannerViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context mContext;
    private List<ImageView> imageViews ;
    private List<DKAdsInsertGameData> inserts;
    /**
     * May be null; onClick checks it before closing the dialog.
     */
    private DKInsertBannerDialog insertDialog;


    public DKInsertBannerViewPagerAdapter(Context mContext,List<ImageView> imageViews,List<DKAdsInsertGameData> inserts, DKInsertBannerDialog insertDialog) {
        this.mContext = mContext;
        this.imageViews = imageViews;
        this.inserts = inserts;
        this.insertDialog = insertDialog;
    }

    @Override
    public Object instantiateItem(View container, int position) {


        // FIT_XY stretches the banner image to fill the whole page regardless of its aspect ratio.
        imageViews.get(position).setScaleType(ImageView.ScaleType.FIT_XY);
        ((ViewPager) container).addView(imageViews.get(position));

        ImageView view = imageViews.get(position);
        // The tag is rebuilt on every instantiation and is what onClick reads; a view without a
        // DKRecommendGameData tag ignores taps.
        view.setTag(toGameData(inserts,position));
        view.setOnClickListener(this);

        return imageViews.get(position);
    }

    /**
     * Copies the insert entry at position, field by field, into a new DKRecommendGameData, the
     * type that onClick and showGame work with.
     */
    private DKRecommendGameData toGameData(List<DKAdsInsertGameData> inserts, int position) {
        DKRecommendGameData commonGameData = new DKRecommendGameData();
        commonGameData.setGameId(inserts.get(position).getAdsgid());
        commonGameData.setGameName(inserts.get(position).getAdsgname());
        commonGameData.setApkName(inserts.get(position).getAdsapkname());
        commonGameData.setGameDownloadUrl(inserts.get(position).getAdsdl());
        commonGameData.setApkSize(inserts.get(position).getAdsapksize());
        // The game icon wins whenever it is non-null, even if empty; only a null value falls back
        // to the ads icon.
        if (inserts.get(position).getGameicon() != null) {
            commonGameData.setGameIconUrl(inserts.get(position).getGameicon());
        } else {
            commonGameData.setGameIconUrl(inserts.get(position).getAdsicon());
        }
        commonGameData.sethDownApkName(inserts.get(position).getHdown_apkname());
        commonGameData.setIsSupportHDown(inserts.get(position).getHdown_flag());
        commonGameData.setGameDesc(inserts.get(position).getDldesc());
        commonGameData.setPackageName(inserts.get(position).getPackagename());
        commonGameData.setAdslottery(inserts.get(position).getAdslottery());
        commonGameData.setPopularize_url(inserts.get(position).getPopularize_url());
        commonGameData.setOpen_type(inserts.get(position).getOpen_type());
        return commonGameData;

    }

    @Override
    public int getCount() {
        // The page count follows imageViews, not inserts, and each position up to count - 1 is
        // also used to index inserts.
        return imageViews.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    /**
     * Only detaches the view from the pager; the ImageView stays in imageViews and is added again
     * by the next instantiateItem for that position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);

    }

    @Override
    public void onClick(View view) {
        if(view.getTag() instanceof DKRecommendGameData){
            // A fast click returns before dispatching, so the dialog stays open.
            if (ClickGuard.isFastClick(500L)) {
                return;
            }
            DKRecommendGameData item = (DKRecommendGameData)view.getTag();
            int open_type = item.getOpen_type();
            // Open types 1, 0 and any unlisted value start a download through showGame; 2 opens
            // the popularize URL in a browser; 3 depends on the cross-recommend data; 4 only
            // registers an SDK callback whose response is ignored.
            switch(open_type) {
                case 1:
                    showGame(item);
                    break;
                case 2:
                    AppInfoUtil.openBrowser(mContext, item.getPopularize_url());
                    break;
                case 3:
                    // With no recommend data this case does nothing, yet the dialog below is still
                    // closed.
                    if(SdkManager2.getInstance().getRecommendData()!=null){
                        DKCrossRecommendData recommendData= SdkManager2.getInstance().getRecommendData();
                        int showtype = recommendData.getSuspendShowType();
                        // Show type 2 opens the su_three_pageurl page; any other show type
                        // downloads the tapped game instead.
                        if (showtype == 2) {
                            AppInfoUtil.openUrl(recommendData.getSu_three_pageurl(),mContext,"su_three_pageurl");
                        } else {
                            showGame(item);
                        }
                    }
                    break;
                case 4:
                    SdkManager2.getInstance().registerCallback(new IDKSDKCallBack() {
                        @Override
                        public void onResponse(String s) {
                            // response is not used here
                        }
                    });

                    break;
                case 0:
                default:
                    showGame(item);
                    break;
            }
            // Runs after every dispatched open type, including the ones that did nothing.
            if(insertDialog !=null) {
                insertDialog.closeInsertDialog();
            }
        }
    }

    private void showGame(DKRecommendGameData gameData){
        GameDownloadHelper gameDownloadHelper= GameDownloadHelper.getInstance();
        // The download is started only when checkDownLoad reports that the game does not
        // already exist.
        boolean exists = gameDownloadHelper.checkDownLoad(mContext, gameData.getGameId(), gameData.getApkName(),
                gameData.getApkSize(),gameData.getPackageName(),gameData.getVersionCode(), Constants.DOWNLOAD_TYPE_INADS);
        if(!exists) {
            // download receives only the context, so the game data has to be stored on the shared
            // helper instance first.
            gameDownloadHelper.setGameData(null, gameData, false);
            gameDownloadHelper.download(mContext);
        }
    }
}
