/*
 * Fills a container supplied by the caller with one row per saved PassportInfo: display name, a
 * delete icon, and a divider. show stores the container and the empty callback, then draws the
 * rows. Tapping delete removes that entry, redraws every row, starts an async passport delete by
 * token, and notifies the delete listener. When no entries remain, the empty callback fires
 * instead of any rows being drawn. The list from the constructor is modified in place.
 */
package com.baidu.platformsdk.account.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DisplayUtils;

import java.util.List;

public class AccountHistoryAdapter {

    private Context context;
    /**
     * The caller's own list object; delete clicks remove entries from it directly.
     */
    private List<PassportInfo> accounts;
    /**
     * Null until show is called; refreshItems uses it, so show must run before anything else
     * draws.
     */
    private ViewGroup container;
    private OnItemClickListener clickListener;
    private OnItemDeleteListener deleteListener;
    private OnEmptyListener emptyListener;

    public AccountHistoryAdapter(Context context, List<PassportInfo> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    private View createItemView(int index, boolean hasDivider) {
        // The listeners capture this object rather than the index, so a delete removes the right
        // entry even after other rows shift.
        final PassportInfo info = accounts.get(index);
        // Inflated with a null parent, so the root layout params from the XML are not applied when
        // the view is added.
        View contentView = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context,
                "bdp_adapter_account_history_list_item"), null);
        TextView accountName = (TextView) contentView.findViewById(ResourceHelper.getId(context,
                "txt_account"));
        accountName.setText(info.getDisplayName());
        ImageView delBtn = (ImageView) contentView.findViewById(ResourceHelper.getId(context, "img_del"));

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the list is updated and redrawn first, then the server delete
                // starts. The listener therefore sees a list that no longer holds info.
                accounts.remove(info);
                refreshItems();
                PassportApi.deletePassportAsync(context, info.getToken());
                if (deleteListener != null) {
                    deleteListener.onItemDelete(info);
                }
            }
        });

        // The last row uses INVISIBLE, not GONE, so its divider space is kept.
        contentView.findViewById(ResourceHelper.getId(context, "v_divider")).setVisibility(hasDivider ? View
                .VISIBLE
                : View.INVISIBLE);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(info);
                }
            }
        });

        return contentView;
    }

    private void refreshItems() {
        // Every refresh throws away all rows and rebuilds them from the list.
        container.removeAllViews();
        container.setBackgroundResource(ResourceHelper.getDrawable(context,
                "bdp_bg_white_border_gray"));
        int paddingH = DisplayUtils.dip2px(context, 15.0F);
        int paddingV = DisplayUtils.dip2px(context, 10.0F);
        container.setPadding(paddingH, paddingV, paddingH, paddingV);
        if (accounts.size() > 0) {
            for (int i = 0; i < accounts.size(); i++) {
                // For example, with 3 accounts, rows 0 and 1 get a divider and row 2 does not.
                boolean hasDivider = i != accounts.size() - 1;
                View itemView = createItemView(i, hasDivider);
                container.addView(itemView);
            }
        } else if (emptyListener != null) {
            emptyListener.onEmpty();
        }
    }

    /**
     * Both arguments are stored before drawing, so a later delete that empties the list still
     * reaches this emptyListener.
     */
    public void show(ViewGroup container, OnEmptyListener emptyListener) {
        this.container = container;
        this.emptyListener = emptyListener;
        refreshItems();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnItemClickListener {
        void onItemClick(PassportInfo info);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(PassportInfo info);
    }

    public interface OnEmptyListener {
        void onEmpty();
    }
}
