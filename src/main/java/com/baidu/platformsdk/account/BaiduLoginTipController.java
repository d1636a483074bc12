/*
 * Shows a tip screen with a title, a content text and one OK button, all from the layout
 * bdp_view_controller_account_tip_baidu_login. Tapping OK calls the listener given to
 * setOnOkClickListener, or does nothing if none was set.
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
 * 百度帐号登录提示界面
 */
public class BaiduLoginTipController extends ViewController {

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
    private TipOkListener okListener;

    public BaiduLoginTipController(ViewControllerManager manager, String title, String content) {
        super(manager);

        this.title = title;
        // Null or empty content leaves the field null, which a TextView shows as empty text.
        if (!TextUtils.isEmpty(content)) {
            // Turns each two-character backslash-n into a real line break, so content holding a
            // literal backslash and n between two words shows on two lines.
            this.content = content.replace("\\n", "\n");
        }
    }

    @Override
    protected View onCreateView(Activity context) {
        View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "bdp_view_controller_account_tip_baidu_login"),
                null);

        titleView = (TextView) view.findViewById(ResourceHelper.getId(context, "txtTitle"));
        contentView = (TextView) view.findViewById(ResourceHelper.getId(context, "txtContent"));

        okButton = (TextView) view.findViewById(ResourceHelper.getId(context, "txtOk"));

        return view;
    }

    @Override
    protected void onInitView(Activity context, View view) {
        titleView.setText(title);
        contentView.setText(content);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setOnOkClickListener may be called before
                // or after the view is built.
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
