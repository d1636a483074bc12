/*
 * Builds a white, vertical dialog in code, styled by the "bdp_dialog_style" resource. It holds a
 * title line, a content text and a horizontal row of buttons. The title and both buttons start
 * gone and become visible only when setTitleText, setButtonA or setButtonB is called. The content
 * text always takes its place, and it stays empty until setContent is called. The constructor must
 * create the button row before it calls addButton. Subclasses can put more buttons in that row
 * through addButton and setButton.
 */
package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DisplayUtils;

/**
 * Dialog with a title (hidden until set), a text and up to two buttons, each shown once it is set.
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleText;
    private final TextView contentText;
    private final Button buttonA;
    private final Button buttonB;
    /**
     * Protected so that subclasses can add their own buttons through addButton, each taking an
     * equal weighted share of this row.
     */
    protected final LinearLayout buttons;

    public ConfirmDialog(Context context) {
        super(context, ResourceHelper.getStyle(context, "bdp_dialog_style"));
        // 16 dp are converted to pixels once, and the result pads the root on all sides and the
        // content text above and below.
        int pad = DisplayUtils.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        titleText = new TextView(context);
        titleText.setTextColor(0xFF333333);
        // GONE, not INVISIBLE, so an unset title takes no vertical space.
        titleText.setVisibility(View.GONE);
        root.addView(titleText);
        contentText = new TextView(context);
        contentText.setTextColor(0xFF333333);
        contentText.setPadding(0, pad, 0, pad);
        root.addView(contentText);
        buttons = new LinearLayout(context);
        root.addView(buttons);
        // The buttons row is assigned two lines earlier because addButton adds into it; calling
        // addButton first would fail with a NullPointerException.
        buttonA = addButton();
        buttonB = addButton();
        setContentView(root);
    }

    /**
     * Each button gets width 0 and weight 1, so the visible buttons split the row evenly: one
     * visible button fills it, two get half each. A gone button takes no share.
     */
    protected Button addButton() {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Calling this again on the same button replaces its text and listener. A button once shown is
     * never hidden again by this class.
     */
    protected static void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String title, float size) {
        titleText.setText(title);
        // The size is read in sp, so 18 gives 18 sp, scaled by the user's font setting.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Only the text changes here; the content view is never hidden, so an unset content leaves an
     * empty padded line.
     */
    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setButtonA(String text, View.OnClickListener listener) {
        setButton(buttonA, text, listener);
    }

    public void setButtonB(String text, View.OnClickListener listener) {
        setButton(buttonB, text, listener);
    }
}
