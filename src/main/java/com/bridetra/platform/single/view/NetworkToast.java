/*
 * Holds the context, text, duration and view set beforehand; display then builds a fresh Toast
 * with that view on each call. setup and setView must both run before display.
 */
package com.bridetra.platform.single.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with the SDK's own view ("dk_networktoast", a TextView that takes the text), shown
 * for about the given time.
 */
public class NetworkToast {
	private Context context;
	private String text;
	private long duration;
	private View view;

	public void setup(Context context, String text, long durationMs) {
		this.context = context;
		this.text = text;
		this.duration = durationMs;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void display() {
		Toast toast = new Toast(context);
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		toast.setView(view);
		// A duration over 2000 ms shows long; 2000 ms or less shows short.
		toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
