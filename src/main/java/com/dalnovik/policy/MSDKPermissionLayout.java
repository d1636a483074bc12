/*
 * Custom view that inflates a permission notice with an HTML-capable text area and a single
 * confirm button, and reports the button press to one registered listener. The owner sets the text
 * through setPermissionContentWithHtml, registers a listener, and calls onDestroy to drop the
 * references; after that each setter quietly does nothing.
 */
package com.dalnovik.policy;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.kwxmj.baidu.R;

public class MSDKPermissionLayout extends RelativeLayout {

    private Button mPermissionConfirmBtn;
    private RelativeLayout mPermissionLayout;
    private Activity mContext;
    private OnClickListener mListener;
    private TextView mPermissionContentTV;

    public MSDKPermissionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayout(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    private void initPermissionLayout(final Context context) {
        // The cast means this view can only be built with an Activity context; any other context
        // throws ClassCastException.
        mContext = (Activity) context;
        // Inflating with this as root and attached returns the root, so mPermissionLayout is this
        // view itself, and setLayoutVisibility hides the whole widget.
        mPermissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.msdk_permission_layout,
                this);
        mPermissionContentTV = (TextView) findViewById(R.id.msdk_permission_content_tv);
        // Links in the HTML text stay tappable through the movement method, while the text view
        // itself is marked not clickable.
        mPermissionContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mPermissionContentTV.setClickable(false);

        mPermissionConfirmBtn = (Button) mPermissionLayout.findViewById(R.id.msdk_permission_confirm_btn);
        mPermissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", "PermissionLayout - Confirm Button Click");
                // A press before a listener is set, or after onDestroy, is logged and then
                // ignored.
                if (mListener != null) {
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPermissionLayout = null;
        mPermissionContentTV = null;
        mPermissionConfirmBtn = null;
    }

    public void setConfirmBtnVisible(int visible) {
        if (mPermissionConfirmBtn != null) {
            mPermissionConfirmBtn.setVisibility(visible);
        }
    }

    public void setLayoutVisibility(int visible) {
        if (mPermissionLayout != null) {
            mPermissionLayout.setVisibility(visible);
        }
    }

    /**
     * Package-private and separate from View.setOnClickListener because it takes the nested
     * interface; only one listener is kept, and a later call replaces it.
     */
    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setPermissionContent(CharSequence content) {
        if (mPermissionContentTV != null) {
            mPermissionContentTV.setText(content);
        }
    }

    public void setPermissionContentWithHtml(String content) {
        setPermissionContent(Html.fromHtml(content));
    }

    public interface OnClickListener {
        void onConfirmBtnClick();
    }
}
