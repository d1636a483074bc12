/*
 * Shows a network error screen whose only button stops PreventAddicteController and then ends the
 * game process. The most recently created instance is kept in sInstance, and key events are
 * reported as unhandled.
 */
package com.bridetra.platform.single.view;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.bridetra.platform.single.listener.CompletionListener;
import com.bridetra.platform.single.service.PreventAddicteController;
import com.bridetra.platform.single.ui.BaseActivity;
import com.dalnovik.utils.AppUtil;
import com.baidu.platformsdk.resource.ResourceHelper;

public class NetworkErrorActivity extends BaseActivity {

	private CompletionListener callback;
	public static NetworkErrorActivity sInstance;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("majia", "show");
		sInstance = this;
		setContentView(ResourceHelper.getLayout(this, "dk_dialog_network_error"));
		Button restButton = (Button) findViewById(ResourceHelper.getId(this, "dkfcm_action"));

		// The label is set in code, replacing whatever the layout gives the button, and the button
		// is made visible once wired.
		restButton.setText("休息一下");
		restButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The controller is stopped with this activity before AppUtil ends the process, so
				// the stop runs while the process is still alive.
				PreventAddicteController.getInstance().stop(NetworkErrorActivity.this);
				exitApp();
			}
		});
		restButton.setVisibility(View.VISIBLE);

	}

	

	private void exitApp() {
		AppUtil.exitGameProcess(this);
	}

	public void setCallback(CompletionListener callback) {
		this.callback = callback;
	}

	/**
	 * Always reports the key as not handled.
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

}
