/*
 * Shows a tip screen with a title, a content text and one OK button, all from the layout
 * bdp_view_controller_account_tip_upgrade_done. setOkText can replace the button label, and
 * tapping OK calls the listener given to setOnOkClickListener, or does nothing if none was set.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * 帐号绑定完成提示界面
 */
public class UpgradeDoneTipController extends ViewController {
    /**
     * Callback for the OK tap; the screen itself does nothing else on that tap.
     */
    public interface TipOkListener {
        public void onOk();
    }

    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private String title;
    private String content;
    /**
     * Optional OK label; null or empty keeps the label from the layout.
     */
    private String okText;
    private TipOkListener okListener;

    public UpgradeDoneTipController(ViewControllerManager manager, String title, String content) {
        super(manager);

        this.title = title;
        // Each two-character backslash-n becomes a real line break; null or empty content stays
        // null and shows as empty text.
        if (!TextUtils.isEmpty(content)) {
            this.content = content.replace("\\n", "\n");
        }
    }

    /**
     * Must be called before the view is initialised, since onInitView applies the label once and
     * later calls only change this field.
     */
    public void setOkText(String text) {
        okText = text;
    }

    @Override
    protected View onCreateView(Activity context) {
        View view = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayout(context, "bdp_view_controller_account_tip_upgrade_done"), null);

        titleView = (TextView) view.findViewById(ResourceHelper.getId(context, "txtTitle"));
        contentView = (TextView) view.findViewById(ResourceHelper.getId(context, "txtContent"));
        okButton = (TextView) view.findViewById(ResourceHelper.getId(context, "txtOk"));

        return view;
    }

    @Override
    protected void onInitView(Activity context, View view) {
        titleView.setText(title);
        contentView.setText(content);
        // Example: with okText null the button keeps the layout's text; with "Done" it shows Done.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set before or after the view is
                // built.
                if (okListener != null) {
                    okListener.onOk();
                }
            }
        });

        super.onInitView(context, view);
    }

    public void setOnOkClickListener(TipOkListener listener) {
        okListener = listener;
    }
}
