/*
 * Shows a styled dialog with a content text and cancel and ok buttons, built from layout, id and
 * style resources looked up by name at runtime. The constructor inflates the view, so the three
 * view fields are set before any public setter runs. Clicks on either button go through onClick to
 * one optional listener. Each show call re-applies a fixed 278dp width with a height that wraps
 * the content. The title, close and button-text setters have empty bodies and change nothing.
 */
package com.baidu.platformsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DisplayUtils;

public class TipsDialog extends Dialog implements View.OnClickListener {

	private OnTipsClickListener tipsClickListener;
	
	private TextView contentText;
	private View cancelButton;
	private View okButton;
	
	public TipsDialog(Context context) {
		super(context, ResourceHelper.getStyle(context, "bdp_dialog_style"));
		initView(context);
	}

	protected void initView(Context context) {
		View layout = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayout(context, "bdp_tips_dialog"), null);
        contentText = ((TextView) layout.findViewById(ResourceHelper.getId(context, "bdpContentText")));
        cancelButton = layout.findViewById(ResourceHelper.getId(context, "btnCancel"));
        cancelButton.setOnClickListener(this);
        okButton = layout.findViewById(ResourceHelper.getId(context, "bdpOk"));
        okButton.setOnClickListener(this);
        setContentView(layout);
	}
	
	@Override
	public void onClick(View view) {
		// With no listener set, taps on either button are ignored, and this method never dismisses
		// the dialog itself.
		if (tipsClickListener == null)
			return;
		
		if (view == cancelButton) {
			tipsClickListener.onCancelClick();
		} else if (view == okButton) {
			tipsClickListener.onOkClick();
		}
	}
		
	@Override
	public void show() {
		super.show();
		adjustWidth();
	}
	
	public void adjustWidth() {
	    // 278 is in dp and is converted to pixels for the current screen density.
	    this.getWindow().setLayout(DisplayUtils.dip2px(getContext(), 278), WindowManager.LayoutParams.WRAP_CONTENT);
	}

	// The layout has no title view, so this does nothing.
	public void setTitleText(String title) {
	}
	
	public void setContentText(String content) {
		contentText.setText(content);
	}
	
	public void setOnTipsClickListener(final OnTipsClickListener listener) {
		tipsClickListener = listener;
	}
	
	// Not supported by this dialog; does nothing.
	public void setCloseEnabled(boolean enabled) {
	}

	// Not supported by this dialog; does nothing.
	public void setOkText(String ok) {
	}
	
	// Not supported by this dialog; does nothing.
	public void setCancelText(String cancel) {
	}
	
	
	/**
	 * Tells the host which of the two buttons was tapped; whether the dialog closes is up to the
	 * implementer.
	 */
	public static interface OnTipsClickListener {
		public void onCancelClick();
		
		public void onOkClick();
	}

}
