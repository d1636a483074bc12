/*
 * Custom view for the policy agreement: it inflates a layout with an HTML-capable text area plus
 * reject and confirm buttons, and passes each press to a single registered listener. The owner
 * sets the text, registers the listener, and calls onDestroy when done; after that the setters do
 * nothing and presses are dropped.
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

public class MSDKPolicyLayout extends RelativeLayout {


    private Button mPolicyConfirmBtn;
    private RelativeLayout mPolicyLayout;
    private Activity mContext;
    private OnClickListener mListener;
    private TextView mPolicyContentTV;
    private Button mPolicyRejectBtn;

    public MSDKPolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPolicyLayout(context);
    }

    public MSDKPolicyLayout(Context context) {
        super(context);
        initPolicyLayout(context);
    }

    private void initPolicyLayout(final Context context) {
        // Requires an Activity context, since the cast throws otherwise; the field is also passed
        // to the log calls as their context.
        mContext = (Activity) context;
        // With this as root and attached, inflate returns this view, so mPolicyLayout refers to
        // the widget itself.
        mPolicyLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.msdk_policy_layout, this);
        mPolicyContentTV = (TextView) mPolicyLayout.findViewById(R.id.msdk_policy_content_tv);
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyContentTV.setClickable(false);

        mPolicyRejectBtn = (Button) mPolicyLayout.findViewById(R.id.msdk_policy_reject_btn);
        mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press is logged and passed on only while a listener exists; before
                // registration or after onDestroy, it is dropped silently.
                if (mListener != null) {
                    MSDKPolicyLog.d(mContext, "MSDKPolicyActivity", "PolicyLayout - Reject Button Click");
                    mListener.onRejectBtnClick();
                }
            }
        });
        mPolicyConfirmBtn = (Button) mPolicyLayout.findViewById(R.id.msdk_policy_confirm_btn);
        mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    MSDKPolicyLog.d(mContext, "MSDKPolicyActivity", "PolicyLayout - Confirm Button Click");
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPolicyLayout = null;
        mPolicyContentTV = null;
        mPolicyRejectBtn = null;
        mPolicyConfirmBtn = null;
    }

    public void setLayoutVisibility(int visible) {
        if (mPolicyLayout != null) {
            mPolicyLayout.setVisibility(visible);
        }
    }

    /**
     * Package-private and takes the nested interface, so it overloads View.setOnClickListener
     * rather than replacing it; the last listener set is the one used.
     */
    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setPolicyContent(CharSequence content) {
        if (mPolicyContentTV != null) {
            mPolicyContentTV.setText(content);
        }
    }

    /**
     * Html.fromHtml turns the markup into styled text with link spans, which the movement method
     * set in initPolicyLayout makes tappable.
     */
    public void setPolicyContentWithHtml(String content) {
        setPolicyContent(Html.fromHtml(content));
    }

    public interface OnClickListener {
        void onRejectBtnClick();

        void onConfirmBtnClick();
    }
}
