/*
 * Collects identity details and submits them through the shared requester. The activity acts as
 * its own network listener, so the reply lands in onNetResponse or onNetResponseErr.
 */
package com.bridetra.platform.single.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.pojos.AntiAddictionManager;
import com.bridetra.platform.single.service.PreventAddicteController;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.SharedUtil;

/**
 * 实名认证: the title and notice of the last certification reply (156), then name, ID card
 * number and phone, sent with request 161. Once the server accepts them the user counts as
 * verified (fcmauthstate 1), the limit screen closes and the play-time service starts again;
 * a refusal shows the server's message, or a plain failure notice where the reply has none.
 */
public class DKVerifyActivity extends BaseActivity implements INetListener {
	/**
	 * Shows the saved notice first, then input or server errors in its place.
	 */
	private TextView hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayout(this, "dk_dialog_verify"));
		PreferenceUtil pref = PreferenceUtil.getInstance(this);
		TextView titleView = (TextView) findViewById(ResourceHelper.getId(this, "dkverify_title"));
		hintView = (TextView) findViewById(ResourceHelper.getId(this, "dkverify_hint"));
		final EditText nameInput = (EditText) findViewById(ResourceHelper.getId(this, "dkverify_name"));
		final EditText idCardInput = (EditText) findViewById(ResourceHelper.getId(this, "dkverify_idcard"));
		final EditText phoneInput = (EditText) findViewById(ResourceHelper.getId(this, "dkverify_phone"));
		// An empty saved title keeps the layout's own text.
		if (!TextUtils.isEmpty(pref.getString("title"))) {
			titleView.setText(pref.getString("title"));
		}
		// The notice defaults to an empty string when none was saved.
		hintView.setText(pref.getString("comment", ""));
		findViewById(ResourceHelper.getId(this, "dkverify_commit")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so a field of only spaces counts as empty.
				String name = nameInput.getText().toString().trim();
				String idCard = idCardInput.getText().toString().trim();
				String phone = phoneInput.getText().toString().trim();
				// All three fields are required; nothing is sent while any one is empty.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(phone)) {
					hintView.setText(ResourceHelper.getString(DKVerifyActivity.this, "dk_verify_fill_all"));
					return;
				}
				// Disabled so one tap sends one request. Only the error path turns it back on; the
				// success path closes the screen.
				v.setEnabled(false);
				NetManagerHolder.getRequester().sendRequest(
						"https://sdk-api.example/standalone/uploadUserIdentityInformation", 161,
						RequestBuilder.getInstance().buildIdentityRequest(name, idCard, phone), DKVerifyActivity.this);
			}
		});
	}

	@Override
	public void onNetResponse(int requestTag, BaseResponse response, int requestId) {
		// Any reply delivered here counts as acceptance, and the response body is not read. The
		// verified state is written in three places before the limit screen closes.
		SharedUtil.getInstance(this).saveInt("fcmauthstate", 1);
		SharedUtil.getInstance(this).saveInt("isRealNameAuth1", 1);
		PreferenceUtil.getInstance(this).putString("isRealNameAuth", "1");
		AntiAddictionManager.getInstance().closePrevtActivity();
		// The play-time service starts again with this activity as its context, and then the
		// screen closes.
		PreventAddicteController.getInstance().start(this);
		finish();
	}

	@Override
	public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorMsg) {
		// Re-enabled so the player can correct the fields and send again.
		findViewById(ResourceHelper.getId(this, "dkverify_commit")).setEnabled(true);
		// A null or empty server message falls back to the local failure string.
		if (TextUtils.isEmpty(errorMsg)) {
			hintView.setText(ResourceHelper.getString(this, "dk_verify_failed"));
		} else {
			hintView.setText(errorMsg);
		}
	}

	@Override
	public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {
	}

	@Override
	public void onDownLoadStatus(DownLoadStatus status, int requestId) {
	}

	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
}
