package com.bridetra.platform.single.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog whose content a subclass builds in onCreateView when it is first shown; setDialogWidth
 * then sizes its window.
 */
public abstract class BaseDialog extends Dialog {

	protected Context context;

	public BaseDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(onCreateView(LayoutInflater.from(context)));
		setDialogWidth();
	}

	protected abstract View onCreateView(LayoutInflater inflater);

	public void setDialogWidth() {
	}
}
