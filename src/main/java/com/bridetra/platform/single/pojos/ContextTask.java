/*
 * Common entry point for tasks that need an Android Context to run.
 */
package com.bridetra.platform.single.pojos;

import android.content.Context;

public interface ContextTask{
	public void run2(Context context);

}
