/*
 * Builds a white popup holding one TextView with an icon on its left, shows it as a drop-down
 * below anchor, and returns it so the caller can dismiss it. A tap on the item first dismisses the
 * popup and then passes the tap to listener.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-line menu shown under a view: an icon and a text that run the listener when tapped.
 */
public class PopupHelper {
    public static PopupWindow showPopup(Context context, int iconResId, String text, View anchor,
                                        final View.OnClickListener listener) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        item.setCompoundDrawablePadding(PhoneUtil.dpToPx(context, 8));
        int pad = PhoneUtil.dpToPx(context, 10);
        item.setPadding(pad, pad, pad, pad);
        LinearLayout content = new LinearLayout(context);
        content.setBackgroundColor(Color.WHITE);
        content.addView(item);
        // The popup takes the anchor's width once the anchor is laid out; an anchor not yet
        // measured, with width 0, lets the popup wrap its content instead. The last argument makes
        // the popup focusable, so it takes focus while it is shown.
        final PopupWindow popup = new PopupWindow(content, anchor.getWidth() > 0 ? anchor.getWidth()
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set and outside touches on, a tap outside the popup dismisses it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so anything the listener opens
                // does not have this popup left on top of it.
                popup.dismiss();
                listener.onClick(v);
            }
        });
        popup.showAsDropDown(anchor);
        return popup;
    }
}
