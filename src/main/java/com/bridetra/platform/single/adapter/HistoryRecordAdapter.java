/*
 * Binds lottery history records to list rows, reusing inflated rows through a HistoryViewHolder
 * kept as each row's tag. Each row shows the record title and a time line whose label prefix is
 * chosen by status. It also shows an action button whose text, color and background are chosen by
 * status and, for status 0, by type. Button taps go to the listener set with
 * setOnActionClickListener, along with the row position and the record.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bridetra.platform.single.item.LotteryHistoryItem;
import com.baidu.platformsdk.resource.ResourceHelper;

import java.util.List;

public class HistoryRecordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<LotteryHistoryItem> records;
	/**
	 * Null until setOnActionClickListener is called; taps are dropped while it is null.
	 */
	private OnActionClickListener listener;
	
	/**
	 * Caches the three child views found once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	class HistoryViewHolder {
		TextView titleView;
		TextView validTimeView;
		Button actionButton;
	}
	
	public HistoryRecordAdapter(Context context,List<LotteryHistoryItem> records) {
		this.context = context;
		this.records = records;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		HistoryViewHolder viewHolder = null;
		
		// A new row is inflated and its views are looked up by resource name; a recycled row gets
		// its holder back from the tag set here.
		if(convertView == null) {
			viewHolder = new HistoryViewHolder();
			view = inflater.inflate(ResourceHelper.getLayout(context, "dk_draw_historyrecord_listitem"), null);
			
			viewHolder.titleView = (TextView) view.findViewById(ResourceHelper.getId(context, "id_tv_title"));
			viewHolder.validTimeView = (TextView) view.findViewById(ResourceHelper.getId(context, "id_tv_validtime"));
			viewHolder.actionButton = (Button) view.findViewById(ResourceHelper.getId(context, "id_btn_exe"));
			
			view.setTag(viewHolder);
		}else {
			viewHolder = (HistoryViewHolder) convertView.getTag();
			view = convertView;
			Log.d("adapter", "convertView id:" + convertView.hashCode());
		}
		
		final LotteryHistoryItem item = records.get(position);
		viewHolder.titleView.setText(item.getTitle());
		
		// Status 0 and 1 each have their own label prefix; 2 and any other value use the third
		// one.
		switch (item.getStatus()) {
		case 0:
			viewHolder.validTimeView.setText("有效期:" + item.getValidTime());
			break;
		case 1:
			viewHolder.validTimeView.setText("领奖时间:" + item.getValidTime());
			break;
		case 2:
		default:
			viewHolder.validTimeView.setText("失效期:" + item.getValidTime());
			break;
		}
		
		// Status 0 with type 5 gets the same blue view-style button as status 1, while other
		// status-0 types get the orange variant. Status 2 clears the text and shows a time-passed
		// image as the background instead.
		switch (item.getStatus()) {
		case 0:
			if(item.getType() == 5) {
				viewHolder.actionButton.setText("查看");
				viewHolder.actionButton.setTextColor(Color.parseColor("#448bdc"));
				viewHolder.actionButton.setBackgroundResource(ResourceHelper.getDrawable(context, "dk_draw_historyrecord_btn_selector"));
			}else {
				viewHolder.actionButton.setText("领取");
				viewHolder.actionButton.setTextColor(Color.parseColor("#f88a21"));
				viewHolder.actionButton.setBackgroundResource(ResourceHelper.getDrawable(context, "dk_draw_historyrecord_btn_selector"));
			}
			break;
		case 1:
			viewHolder.actionButton.setText("查看");
			viewHolder.actionButton.setTextColor(Color.parseColor("#448bdc"));
			viewHolder.actionButton.setBackgroundResource(ResourceHelper.getDrawable(context, "dk_draw_historyrecord_btn_selector"));
			break;
		case 2:
			viewHolder.actionButton.setText(null);
			viewHolder.actionButton.setBackgroundResource(ResourceHelper.getDrawable(context, "dk_draw_icon_timepassed"));
		default:
			break;
		}
		
		// A fresh listener is set on each bind so the final position and item it captures always
		// match the row now shown, even on a recycled button.
		viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is read at tap time, so a listener set after the rows were bound still
				// receives taps.
				if(null != listener){
					listener.onActionClick(position, item);
				}
			}
		});
		
		return view;
	}
	
	public interface OnActionClickListener {
		public void onActionClick(int position,LotteryHistoryItem item);
	}
	
	public void setOnActionClickListener(OnActionClickListener listener) {
		this.listener = listener;
	}

}
