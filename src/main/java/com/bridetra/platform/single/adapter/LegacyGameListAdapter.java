/*
 * Binds the same game items as the other list adapter, but to an older row layout with only an
 * icon, a title and a player-count label. Each new row is inflated against the parent and then
 * forced to full width and a 75 dp height. Recycled rows reuse a ViewHolder kept in the view's
 * tag, and every call refills title, icon and count from the item at that position.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ImageLoaderManager;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LegacyGameListAdapter extends BaseAdapter {
    private Context context ;
    private LayoutInflater inflater;
    private List<DKPointerGameData> gameList;
    /**
     * Logs under GameListAdapter's simple name, so lines from both adapters share one tag.
     */
    private Logger logger = Logger.getLogger(GameListAdapter.class.getSimpleName());
    public LegacyGameListAdapter(Context context, List<DKPointerGameData> gameList){
        this.context = context;
        this.gameList = gameList;
        inflater = LayoutInflater.from(context);
    }

    class ViewHolder {
        ImageView icon ;
        TextView title;
        TextView numText ;
    }

    @Override
    public int getCount() {
        return gameList.size();
    }

    @Override
    public Object getItem(int position) {
        return gameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null ;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflating against the parent without attaching makes the inflater generate layout
            // parameters, which is why getLayoutParams below returns an object that can be edited.
            view = inflater.inflate(ResourceHelper.getLayout(context, "dk_exit_recommend_game_item_old"),parent ,false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT ;
            // Height comes from PhoneUtil.dpToPx for 75 dp while width fills the parent; both
            // override whatever the layout XML declared.
            params.height = PhoneUtil.dpToPx(context,75.0F);
            view.setLayoutParams(params);
            holder.icon = (ImageView) view.findViewById(ResourceHelper.getId(context, "dk_recommend_game_icon"));
            holder.title = (TextView) view.findViewById(ResourceHelper.getId(context,"dk_recommend_game_title"));
            holder.numText = (TextView) view.findViewById(ResourceHelper.getId(context,"dk_recommend_game_num_tv"));
            view.setTag(holder);
        }else{
            view = convertView ;
            holder = (ViewHolder) view.getTag();
        }
        /*
         * Data binding here
         */
        DKPointerGameData data = gameList.get(position);
        logger.debug("------exit dialog common game info is ---"+data.toString());
        holder.title.setText(data.getGameTitle());
        // Only the small icon is requested; with no network or no loader, no image request is made
        // for this row.
        if(NetworkState.isNetworkAvailable()){
            ImageLoader loader = ImageLoaderManager.getInstance().getImageLoader();
            if( loader != null){
                loader.displayImage(data.getGameImgUrl(), holder.icon);
            }
        }
        try{
            // Same scaling as the other adapter: 1,200,000,000 becomes 120,000 then 12, shown with
            // 亿; 80,000 becomes 8, shown with 万.
            int downloadNum = data.getDownloadNum()/10000 ;
            int yiNum = downloadNum/10000 ;
            if(yiNum>0){
                holder.numText.setText(yiNum+"亿人在玩");
            }else if(downloadNum>0){
                holder.numText.setText(downloadNum+"万人在玩");
            }else{
                if(data.getDownloadNum() > 1000){
                    holder.numText.setText(data.getDownloadNum()+"人在玩");
                }else{
                    // Counts at or below 1000 are swapped for a random value stored back into the
                    // item, so the item keeps it after this bind.
                    int rand = AppInfoUtil.getRandomDownloadNum();
                    data.setDownloadNum(rand);
                    holder.numText.setText(rand+"人在玩");
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return view ;
    }
}
