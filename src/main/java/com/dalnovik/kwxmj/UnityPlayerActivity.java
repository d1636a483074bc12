/*
 * Hosts a Unity player as the whole content view and passes the Android lifecycle, memory,
 * configuration, focus and input callbacks on to it. Most lifecycle and result callbacks also go
 * to the shared Utils singleton. The player is created only if Utils.getInstance().onCreate()
 * returns true; otherwise mUnityPlayer stays null, which is why each player call below checks for
 * null first. Utils gets this activity through setActivity before its onCreate runs.
 */
package com.dalnovik.kwxmj;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dalnovik.utils.ScreenUtils;
import com.dalnovik.utils.Utils;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{
    /**
     * Null until onCreate gets past the Utils check; protected, so subclasses reach the same
     * player.
     */
    protected UnityPlayer mUnityPlayer;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Window features such as FEATURE_NO_TITLE must be requested before any content is set, so
    	// that request comes ahead of setContentView below.
    	ScreenUtils.fitDisplay(this);
    	//设置为无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	  super.onCreate(savedInstanceState);
          getWindow().setFormat(PixelFormat.RGBX_8888);
          
          Utils.getInstance().setActivity(this);
      	// If Utils refuses start-up, onCreate returns with no player and no content view, and
      	// every later callback skips the player work.
      	if (!Utils.getInstance().onCreate()) {
			return;
		}
      	mUnityPlayer = new UnityPlayer(this);
          setContentView(mUnityPlayer);
          // Focus goes to the player view so that key events are dispatched to it.
          mUnityPlayer.requestFocus();

          //适配分辨率
  		  ScreenUtils.fitUi(this);
    }
    
    
	 @Override
	    protected void onNewIntent (Intent intent) {
	    	// Replacing the stored intent makes later getIntent() calls return this newest intent
	    	// rather than the launch intent.
	    	super.setIntent(intent);
	    	Utils.getInstance().onNewIntent(intent);
	    }
    
    @Override protected void onDestroy ()
    {
        // The player is shut down before the activity's own teardown, and Utils is told last.
        if (mUnityPlayer != null)
            mUnityPlayer.quit();
        super.onDestroy();
        Utils.getInstance().onDestroy();
    }
    
    @Override 
    protected void onPause()
    {
        super.onPause();
        if (mUnityPlayer != null)
            mUnityPlayer.pause();
        Utils.getInstance().onPause();
    }
    
    @Override 
    protected void onResume()
    {
        super.onResume();
        if (mUnityPlayer != null)
            mUnityPlayer.resume();
        Utils.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.getInstance().onActivityResult(requestCode, resultCode, data);
	}

    @Override
	protected void onStart() {
		super.onStart();
		Utils.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Utils.getInstance().onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.getInstance().onStop();
	}

	@Override
	public void onBackPressed()
	{
		// Utils gets the first chance at Back; when it returns true, the default action of
		// finishing the activity is skipped.
		if (Utils.getInstance().onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Utils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        if (mUnityPlayer != null)
            mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is passed on as low memory; lighter trim levels are
        // ignored here.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null)
            mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null)
            mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events never reach onKeyDown or onKeyUp, so they are handed to the
        // player here; all other keys go through normal dispatch to the overrides below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Key and motion input goes to Unity, and its return value decides whether the event counts as
     * consumed. Without a player, keys take their default handling.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)      { return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onKeyUp(keyCode, event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)    { return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : super.onKeyDown(keyCode, event); }
    /**
     * With no player, touch and generic motion return false, so the event counts as unhandled.
     */
    @Override public boolean onTouchEvent(MotionEvent event)           { return mUnityPlayer != null && mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)   { return mUnityPlayer != null && mUnityPlayer.injectEvent(event); }
}
