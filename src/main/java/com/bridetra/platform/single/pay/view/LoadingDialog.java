/*
 * Untitled loading dialog whose content is inflated from the "dk_custom_progress" layout, looked
 * up by name through ResourceHelper. Both constructors store the context before running initView,
 * because initView inflates with it. showMessage sets the message text and then shows the dialog.
 */
package com.bridetra.platform.single.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;

public class LoadingDialog extends Dialog {
    public static final int THEME_NONE = 0;
    public static final int THEME_FULL = 1;
    private TextView mTvmsg;
    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    /**
     * requestWindowFeature must come before setContentView, because Android rejects window
     * features requested after content is added. The transparent background drawable leaves only
     * the inflated layout visible, centred vertically.
     */
    public void initView() {
        View v = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "dk_custom_progress"), null);
        mTvmsg = (TextView) v.findViewById(ResourceHelper.getId(context, "dk_tv_loading_msg"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    public void showMessage(String msg) {
        mTvmsg.setText(msg);
        show();
    }
}
