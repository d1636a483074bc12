/*
 * Connects the Aria download engine to the SDK: static entry points start, pause, look up and
 * install downloads by game ID, and a single TaskListener, registered with Aria when the eagerly
 * created singleton is constructed, receives the task callbacks. Each callback first pushes a
 * mapped state and a percent to the registered WebViews through a JavaScript call, gated by
 * setEnabled. It then forwards the raw task to listeners registered under hash-code keys, on the
 * main thread. WebViews are held weakly and dropped once collected, and stored DownloadEntity
 * rows, queried by gameID, supply the state and progress used for bundles and installers.
 */
package com.bridetra.platform.single.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTask;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.util.EventTracker;
import com.bridetra.platform.single.util.Logger;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.sdk.download.DownloadWapper;
import com.bridetra.sdk.download.IDownloadCallback;
import com.bridetra.sdk.download.ui.DKDownloadManagerActivity;
import com.bridetra.sdk.download.utils.PackageUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于下载管理
 */
public class DownloadManager {
	private static final String TAG = "DKDownload";
	/**
	 * Event codes passed to dispatchTaskEvent, one per listener callback; they are not the raw
	 * entity states that mapState translates.
	 */
	public static final int STATE_PRE = 0;
	public static final int STATE_TASK_PRE = 1;
	public static final int STATE_TASK_ADD = 2;
	public static final int STATE_TASK_START = 3;
	public static final int STATE_TASK_RESUME = 4;
	public static final int STATE_TASK_STOP = 5;
	public static final int STATE_TASK_CANCEL = 6;
	public static final int STATE_TASK_FAIL = 7;
	public static final int STATE_TASK_COMPLETE = 8;
	public static final int STATE_TASK_RUNNING = 9;
	public static final int STATE_TASK_CHECKING = 10;
	public static final int STATE_TASK_INSTALLED = 11;
	/**
	 * Created when the class initializes, so the constructor and its listener registration run on
	 * whichever thread first touches DownloadManager.
	 */
	private static DownloadManager instance = new DownloadManager();
	/**
	 * Weak references let registered views be collected; dispatchProgress prunes cleared entries.
	 */
	private List<WeakReference<WebView>> webViews = new ArrayList<WeakReference<WebView>>();
	/**
	 * Keyed by the decimal hash-code string that registerListener returns; a caller needs that key
	 * to remove its listener.
	 */
	private HashMap<String, Aria.DownloadSchedulerListener> listeners = new HashMap<String, Aria.DownloadSchedulerListener>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private DownloadManager() {
		// Off the main thread, registration is posted to the main looper and the constructor then
		// does a timed wait of at most 500 ms on this object; the posted runnable does not notify,
		// so the wait ends on timeout or interruption, and registration may still be pending when
		// construction finishes.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// taskListener is declared further down, but Java runs field initializers
					// before the constructor body, so it is already set here.
					Aria.download(SdkManager2.getInstance().getAppContext()).addSchedulerListener(taskListener);
				}
			});
            try {
                synchronized (this) {
                    wait(500);
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        } else {
			Aria.download(SdkManager2.getInstance().getAppContext()).addSchedulerListener(taskListener);
		}
	}
	/**
	 * Gates only the WebView pushes in dispatchProgress; listener dispatch runs whatever its
	 * value. It defaults to false.
	 */
	private boolean enabled;
	public static DownloadManager getInstance() {
		return instance;
	}

	public static void registerWebView(WebView view) {
		getInstance().addWebView(view);
	}

	private void addWebView(WebView view) {
		// There is no duplicate check, so registering the same view twice gives two entries and
		// two JavaScript calls per event.
		webViews.add(new WeakReference<>(view));	
	}

	public static void unregisterWebView(WebView view) {
		getInstance().removeWebView(view);
	}

	private void removeWebView(WebView view) {
		// Walks backward so that removing an entry does not shift the indices still to be visited,
		// and every entry that refers to the view is removed. A null argument drops all views.
		if (view != null) {
			for (int i = webViews.size() - 1; i >= 0; i--) {
				if (webViews.get(i).get() == view) {
					webViews.remove(i);
				}
			}
		} else {
			webViews.clear();
		}

	}

	public static String registerListener(Aria.DownloadSchedulerListener listener) {
		return getInstance().putListener(listener);
	}

	private String putListener(Aria.DownloadSchedulerListener listener) {
		String key;
		// A null listener gives an empty key and is not stored. Because the key is the hash code,
		// registering the same listener again returns the same key and keeps one entry, and two
		// listeners with equal hash codes share one slot, with the later one replacing the
		// earlier.
		if (listener == null) {
			key = "";
		} else {
			key = "" + listener.hashCode();
		}
		if (!TextUtils.isEmpty(key)) {
			listeners.put("" + listener.hashCode(), listener);
		}
		return key;
	}

	public static void removeListener(String id) {
		getInstance().removeListenerById(id);
	}

	private void removeListenerById(String id) {
		// Null or empty ids are ignored, and an unknown id leaves the map unchanged.
		if (!TextUtils.isEmpty(id)) {
			listeners.remove(id);
		}
	}

	/**
	 * The callback is passed through to DownloadWapper; the overload without one passes null.
	 */
	public static void download(Context ctx, String downloadUrl, String fileName, String icon, String fileSize, String gameID, String packageName, IDownloadCallback callback) {
		getInstance().doDownload(ctx, downloadUrl, fileName, icon, fileSize, gameID, packageName, callback);
	}

	/*   下载*/
	public static void download(Context ctx, String downloadUrl, String fileName, String icon, String fileSize, String gameID, String packageName) {

		getInstance().doDownload(ctx, downloadUrl, fileName, icon, fileSize, gameID, packageName, null);
	}

	private void doDownload(Context ctx, String downloadUrl, String fileName, String icon, String fileSize, String gameID, String packageName, IDownloadCallback callback) {
		Logger.i("downLoad  native");
		// Falls back to the SDK application context; if that is also missing, a stack trace is
		// printed and nothing is downloaded.
		if (ctx == null) {
			ctx = SdkManager2.getInstance().getAppContext();
		}
		if (ctx == null) {
			new Throwable().printStackTrace();
			return;
		}
		//兼容老的没有加.apk的链接
		try {
			// Any exception from here on, such as from a null directory, a null fileName or a
			// non-numeric fileSize, is caught below and only printed, so no download starts.
			File downloadDir = ctx.getExternalFilesDir("/Download/");
			// The name goes inside the directory; ".apk" is appended only when it is missing.
			StringBuilder filePath = new StringBuilder(downloadDir.getPath()).append(File.separator);
			if (fileName.endsWith(".apk")) {
				filePath.append(fileName);
			} else {
				filePath.append(fileName + ".apk");
			}
			// Rejects names that leave the download directory. Canonical paths resolve ".."
			// segments, so a fileName of "../x" gives a target outside basePath and the method
			// returns, while "game" becomes Download/game.apk inside it and passes.
			String basePath = downloadDir.getCanonicalPath();
			String targetPath = new File(filePath.toString()).getCanonicalPath();
			if (!targetPath.startsWith(basePath)) {
				Logger.i("downLoad  invalid file name");
				return;
			}
			String fileSizeM = "";
			if (!TextUtils.isEmpty(fileSize)) {
				// Divides by 1024 twice, so "10485760" becomes "10.0"; a null or empty fileSize
				// leaves an empty string.
				fileSizeM = "" + (Float.parseFloat(fileSize) / 1024 / 1024);
			}
			// The path built above is passed as it is; the canonical form serves only for the
			// check.
			DownloadWapper.startDownLoad(ctx, downloadUrl, filePath.toString(), packageName, icon, fileName, gameID, "1.0.0", fileSizeM, "", null, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*     暂停*/
	public static void pauseDownload(Context ctx, String gameid) {

		getInstance().pauseTask(ctx, gameid);
	}

	private void pauseTask(Context ctx, String gameId) {
		if (ctx == null) {
			ctx = SdkManager2.getInstance().getAppContext();
		}
		if (ctx == null) {
			return;
		}
		// Pausing goes through the stored entity's download URL, because Aria loads the task by
		// URL; an unknown gameId does nothing.
		DownloadEntity entity = findEntity(gameId);
		if (entity != null) {
			Aria.download(ctx).load(entity.getDownloadUrl()).pause();
		}
	}

	/**
	 * 获取游戏下载状态
	 */
	public static boolean fillBundle(String packageName, String gameID, Bundle bundle) {
		return getInstance().fillBundleState(packageName, gameID, bundle);
	}

	private boolean fillBundleState(String packageName, String gameID, Bundle bundle) {
		DownloadEntity entity = findEntity(gameID);
		int percent = 0;
		// Besides a found entity, the entity's stored gameID must equal the argument; otherwise
		// the method returns false and leaves the bundle untouched.
		if (gameID != null && entity != null && gameID.equals(entity.getGameID())) {
			if (entity.getFileSize() != 0) {
				// Gives an integer percent, for example 512 of 2048 becomes 51200 / 2048 = 25; a
				// zero size leaves percent at 0 and so never divides by zero.
				percent = (int) (entity.getCurrentProgress() * 100 / entity.getFileSize());
			}
			// The bundle gets the mapState result, not the raw entity state.
			bundle.putInt("state", mapState(entity.getState()));
			bundle.putInt("percent", percent);
			bundle.putLong("progress", entity.getCurrentProgress());
			bundle.putLong("total", entity.getFileSize());
			return true;
		}
		return false;
	}

	/*   获取未下载完成应用列表*/
	public static List<DownloadEntity> getUncompleteDownloads() {
		// Any Exception is printed and any other Throwable is swallowed; either way the caller
		// gets null instead of an exception.
		try {
			return getInstance().queryUncompleteDownloads();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return null;
	}

	private List<DownloadEntity> queryUncompleteDownloads() {
		return Aria.download(SdkManager2.getInstance().getAppContext()).getEntityUncompleteAndUnInstalled();
	}

	/*
      调用系统安装器安装apk
   */
	public static void openInstaller(String gameID) {
		// Without an entity no intent is built; otherwise the stored download path is opened with
		// the package-archive MIME type.
		DownloadEntity entity = findEntity(gameID);
		if (entity != null) {
			Context appContext = SdkManager2.getInstance().getAppContext();
			File apk = new File(entity.getDownloadPath());
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// Needed because the activity is started from the application context rather than from
			// an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(PackageUtil.getUriFromFile(apk, intent, appContext), "application/vnd.android.package-archive");
			appContext.startActivity(intent);
		}
	}

	/*
       启动游戏
    */
	public static void launchGame(String packagename) {
		Context appContext = SdkManager2.getInstance().getAppContext();
		// A null package does nothing. A package without a launch intent, for example one that is
		// not installed, gets a short toast from a string resource instead.
		if (packagename != null) {
			PackageManager pm = appContext.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packagename);
			if (intent != null) {
				appContext.startActivity(intent);
			} else {
				Toast.makeText(appContext, ResourceHelper.getString(appContext, "dk_txt_game_installed"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*
   查找实体
    */
	public static DownloadEntity findEntity(String gameID) {
		// The Aria handle obtained here is discarded, and only the stored-entity query below gives
		// the result; callers treat null as no match.
		Aria.download(SdkManager2.getInstance().getAppContext());
		return DownloadEntity.findData(DownloadEntity.class, "gameID=?", gameID);
	}

	public static void deleteEntity(String gameID) {
		// Removes stored rows whose gameID matches, using the same column filter as findEntity.
		DownloadEntity.deleteData(DownloadEntity.class, "gameID=?", gameID);
	}

	public static void addTask(Context context, String packageName, String filePath, String iconUrl, String gameId
			, String fileSize, String downloadUrl, String versionCode, String versionName, String md5, String orignalUrl) {
		getInstance().addTaskInternal(context, packageName, filePath, iconUrl, gameId, fileSize, downloadUrl, versionCode, versionName, md5, orignalUrl);
	}

	private void addTaskInternal(Context context, String packageName, String filePath, String iconUrl, String gameId
			, String fileSize, String downloadUrl, String versionCode, String versionName, String md5, String orignalUrl) {
		// Builds the entity from the arguments and lets DownloadWapper start it; unlike
		// doDownload, the caller supplies the file path directly and nothing checks it.
		DownloadEntity entity = new DownloadEntity();
		entity.setDownloadUrl(downloadUrl);
		entity.setDownloadPath(filePath);
		entity.setOrignalUrl(orignalUrl);
		entity.setVersionCode(versionCode);
		entity.setIconUrl(iconUrl);
		entity.setGameID(gameId);
		entity.setPackageName(packageName);
		entity.setMd5(md5);
		DownloadWapper.startDownLoad(context, entity);
	}

	/**
	 * 显示下载管理界面
	 */
	public synchronized static void openDownloadManager(Context ctx) {
		// Opens on page 0.
		openDownloadManager(ctx, 0);
	}

	public synchronized static void openDownloadManager(Context context, int page) {
		// The tracking event is recorded before the activity starts, and each call passes new
		// UpgradePageView and HotPageView instances.
		EventTracker.getInstance(context).track("downmanager");
		DKDownloadManagerActivity.startDownloadManager(context, true, page, new UpgradePageView(), new HotPageView());
	}

	private void dispatchProgress(String gameID, int state, int percent) {
		// WebViews receive the mapState value, so a raw 7 or 9 is sent as 3.
		state = mapState(state);
		if (!enabled) {
			return;
		}
		if (webViews.size() > 0) {
			// Iterates from the end so that removing a collected reference does not skip the entry
			// after it.
			for (int i = webViews.size() - 1; i >= 0; i--) {
				WeakReference<WebView> wview = webViews.get(i);
				if (wview != null && wview.get() != null) {
					callJsProgress(wview.get(), gameID, state, percent);
				} else {
					webViews.remove(i);
				}
			}
		}
	}

	/**
	 * The int percent widens to float and is divided by 100, so 45 is sent as roughly 0.45 inside
	 * a one-element JSON array of gameid, state and progress.
	 */
	private void callJsProgress(final WebView view, String gameId, int status, float progress) {
		if (view == null) {
			return;
		}

		JSONObject resultJson = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		String jsonstr = null;
		try {
			resultJson.put("gameid", gameId);
			resultJson.put("state", status);
			resultJson.put("progress", progress / 100);
			jsonArray.put(resultJson);
			jsonstr = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.i("2callbackJS  state = " + status + " jsonstr = " + jsonstr);
		final String callbackJson = jsonstr;
		// WebView calls belong on the main thread, so the script call is posted there; the view is
		// held strongly until the runnable runs.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl("javascript:sys.updateProgress(" + callbackJson + ")");
			}
		});
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The one listener that the constructor registers with Aria; all Aria task events enter
	 * through it.
	 */
	private DownloadManager.TaskListener taskListener = new TaskListener();

	/**
	 * Always delivers on the main thread, re-posting itself when called from elsewhere. This means
	 * listeners added or removed from the main thread are not changed during iteration.
	 */
	private void dispatchTaskEvent(final DownloadTask task, final int event) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatchTaskEvent(task, event);
				}
			});
			return;
		}
		// Every event constant has a case here; any other value is ignored.
		switch (event) {
			case STATE_PRE:
				for (String key : listeners.keySet()) {
					listeners.get(key).onPre(task);
				}
				break;
			case STATE_TASK_PRE:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskPre(task);
				}
				break;
			case STATE_TASK_ADD:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskAdd(task);
				}
				break;
			case STATE_TASK_COMPLETE:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskComplete(task);
				}
				break;
			case STATE_TASK_INSTALLED:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskInstalled(task);
				}
				break;
			case STATE_TASK_RUNNING:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskRunning(task);
				}
				break;
			case STATE_TASK_START:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskStart(task);
				}
				break;
			case STATE_TASK_RESUME:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskResume(task);
				}
				break;
			case STATE_TASK_STOP:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskStop(task);
				}
				break;
			case STATE_TASK_CANCEL:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskCancel(task);
				}
				break;
			case STATE_TASK_FAIL:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskFail(task);
				}
				break;
			case STATE_TASK_CHECKING:
				for (String key : listeners.keySet()) {
					listeners.get(key).onTaskChecking(task);
				}
				break;
		}
	}

	public static boolean installIfDownloaded(Context context, DownloadEntity entity) {
		// Installation starts only when the raw entity state is 3 and the file still exists; the
		// result tells whether it started.
		if (entity != null && entity.getState() == 3) {
			File file = new File(entity.getDownloadPath());
			if (file.exists()) {
				PackageUtil.installApk(context, entity.getDownloadPath());
				return true;
			}
		}
		return false;
	}

	/**
	 * Each callback pushes the entity state and the task percent to WebViews, then forwards the
	 * task under the matching event code; onTaskPre skips the WebView push and calls the base
	 * implementation instead.
	 */
	private class TaskListener extends Aria.DownloadSchedulerListener{
		@Override
		public void onPre(DownloadTask task) {
			Log.d(TAG,task.getDownloadEntity().getFileName()+"download onPre");
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_PRE);
		}

		@Override
		public void onTaskPre(DownloadTask task) {
			super.onTaskPre(task);
			dispatchTaskEvent(task, STATE_TASK_PRE);
		}

		@Override
		public void onTaskAdd(DownloadTask task) {
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_ADD);
		}

		@Override
		public void onTaskStart(DownloadTask task) {
			Log.d(TAG,task.getDownloadEntity().getFileName()+"download start");
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_START);
		}

		@Override
		public void onTaskResume(DownloadTask task) {
			Log.d(TAG,task.getDownloadEntity().getFileName()+"download resume");
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_RESUME);
		}

		@Override
		public void onTaskStop(DownloadTask task) {
			Log.d(TAG,task.getDownloadEntity().getFileName()+"download stop");
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_STOP);
		}

		@Override
		public void onTaskCancel(DownloadTask task) {
			Log.d("xxxxDKDownload",task.getDownloadEntity().getFileName()+"download cancle");
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_CANCEL);
		}

		@Override
		public void onTaskFail(DownloadTask task) {
			Log.d(TAG,task.getDownloadEntity().getFileName()+"download fail");
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_FAIL);
		}

		@Override
		public void onTaskComplete(DownloadTask task) {
			Log.d(TAG,task.getDownloadEntity().getFileName()+"download complete");
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_COMPLETE);
		}

		@Override
		public void onTaskRunning(DownloadTask task) {
 			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_RUNNING);
		}

		@Override
		public void onTaskChecking(DownloadTask task) {
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_CHECKING);
		}

		@Override
		public void onTaskInstalled(DownloadTask task) {
			DownloadEntity entity = task.getDownloadEntity();
			dispatchProgress(entity.getGameID(), entity.getState(), task.getPercent());
			dispatchTaskEvent(task, STATE_TASK_INSTALLED);
		}
	}

	/**
	 * Translates a raw entity state into the value sent to WebViews and bundles: 3 becomes 1, 1
	 * becomes 0, 7 or 9 become 3, 5 stays 5, 6 becomes 4, and 2, 10, 21 or 22 become 2; any other
	 * value, 0 included, gives -1.
	 */
	public static int mapState(int state) {
		int result = -1;
		if (state == 3) {
			result = 1;
		} else if (state == 1) {
			result = 0;
		} else if (state == 7 || state == 9) {
			result = 3;
		} else if (state == 5) {
			result = 5;
		} else if (state == 6) {
			result = 4;
		} else if (state == 2 || state == 10 || state == 21 || state == 22) {
			result = 2;
		}
		return result;
	}
}
