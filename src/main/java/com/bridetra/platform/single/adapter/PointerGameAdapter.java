/*
 * Binds game entries to list rows showing an icon, a title, a download count and an action button,
 * reusing rows through a PointerViewHolder stored in each row's tag. The backing list is never
 * null because setList replaces null with an empty list. Icons load through the shared ImageLoader
 * only while the network is available. The download count is shortened to units of 亿 or 万, and
 * small counts are replaced by a random number that is saved back into the entry. Button taps pass
 * the row position to the OnItemClickListener, if one is set.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ImageLoaderManager;
import com.bridetra.platform.single.util.Logger;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PointerGameAdapter extends BaseAdapter {
	private Logger logger = Logger.getLogger(PointerGameAdapter.class.getSimpleName());
	private LayoutInflater inflater;
	private Context context;
    private List<DKPointerGameData> list;
    private OnItemClickListener listener;
    class PointerViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView countView;
        ImageButton actionButton;
    }
    
	public PointerGameAdapter(Context context,List<DKPointerGameData> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Goes through setList so a null list becomes an empty one.
		setList(list);
	}

    public List<DKPointerGameData> getList() {
        return list;
    }

    public void setList(List<DKPointerGameData> list) {
        this.list = list == null ? new ArrayList<DKPointerGameData>() : list;
    }

    @Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view;
        PointerViewHolder viewHolder;

		if (convertView == null) {
            viewHolder = new PointerViewHolder();
            view = inflater.inflate(ResourceHelper.getLayout(this.context, "dk_suspension_item"), null);
            // The number view is hidden once at inflation; recycled rows keep it hidden because
            // nothing in this adapter shows it again.
            view.findViewById(ResourceHelper.getId(this.context, "dk_suspension_num_tv")).setVisibility(View.GONE);
            viewHolder.iconView = (ImageView)view.findViewById(ResourceHelper.getId(this.context, "dk_suspension_item_iv"));
            viewHolder.titleView = (TextView)view.findViewById(ResourceHelper.getId(this.context, "dk_suspension_item_tv"));
            viewHolder.countView = (TextView)view.findViewById(ResourceHelper.getId(this.context, "dk_suspension_item_describe_tv"));
            viewHolder.actionButton = (ImageButton)view.findViewById(ResourceHelper.getId(this.context, "dk_suspension_item_ib"));
			view.setTag(viewHolder);
		} else {
            viewHolder = (PointerViewHolder) convertView.getTag();
			view = convertView;
		}
		DKPointerGameData item = list.get(position);
		logger.debug("------exit dialog common game info is ---"
				+ item.toString());

		viewHolder.titleView.setText(item.getGameTitle());


        // Images load only when NetworkState.isNetworkAvailable() returns true; otherwise a recycled row
        // keeps its previous icon.
        if (NetworkState.isNetworkAvailable()) {
			ImageLoader imageLoader = ImageLoaderManager.getInstance().getImageLoader();
			// The loader can be null, in which case the icon is left as it is.
			if (imageLoader != null) {
				imageLoader.displayImage(item.getGameImgUrl(),
                        viewHolder.iconView);
			}
		}


        // Integer division picks the unit. 250,000,000 gives wan 25000 and yi 2, shown as 2亿.
        // 45,000 gives wan 4 and yi 0, shown as 4万. 19,999 truncates to 1万. 5,000 gives wan 0 and
        // is shown exactly.
        try {
            int wan = item.getDownloadNum() / 10000;
            int yi = wan / 10000;
            if (yi > 0) {
                viewHolder.countView.setText(yi + "亿次下载");
            } else {
                if (wan > 0) {
                    viewHolder.countView.setText(wan + "万次下载");
                } else {
                    // Counts of 1000 or less, including zero and negatives, are replaced by a
                    // random count.
                    if(item.getDownloadNum() >1000){
                        viewHolder.countView.setText(item.getDownloadNum() + "次下载");
                    }else{
                        int randomNum = AppInfoUtil.getRandomDownloadNum();
                        // Saving the random count into the entry lets a later bind show the same
                        // number as long as it exceeds 1000; otherwise the next bind draws again.
                        item.setDownloadNum(randomNum);
                        viewHolder.countView.setText(randomNum + "次下载");
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

		// The listener captures this bind's final position, so a recycled button reports the row
		// it now shows.
		viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener !=  null){
                    listener.onItemClick(position);
                }
			}
		});
		
		return view;
	}
	
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
