/*
 * Manages game APK downloads for the SDK. Public calls build or look up a GPDownloadItemInput and
 * post it to serviceHandler, which sends it to the download service bound through
 * GPAppManagerDelegate. The service reports back through downloadListener, which records state in
 * GPDownloadManager and posts a gameId message to uiHandler. uiHandler then delivers progress,
 * finish and pause events either to the registered DownloadCallback or, in JS mode, to the WebView
 * as a JavaScript call. The three setters exclude each other. A finished download triggers an
 * install intent and a download-count statistic.
 */
package com.bridetra.platform.single.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.Toast;

import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.gameplus.app.GPAppManagerDelegate;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.gameplus.service.IDownloadInterface;
import com.bridetra.platform.single.gameplus.service.IDownloadListener;
import com.bridetra.platform.single.gameplus.storage.GPDownloadManager;
import com.bridetra.platform.single.gameplus.utils.ApkUtil;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.FileUtil;
import com.bridetra.platform.single.util.Logger;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.sdk.download.utils.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager2 {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static DownloadManager2 instance;
    private DownloadCallback primaryCallback;
    private DownloadCallback secondaryCallback;
    /**
     * When true, uiHandler sends every event to webView through updateJsProgress and ignores both
     * callbacks.
     */
    private boolean jsCallbackMode;
    private Logger logger = Logger.getLogger(DownloadManager2.class
            .getSimpleName());
    /**
     * Shared by notifyInstalled and updateJsProgress; while it is null, both skip their JavaScript
     * calls.
     */
    private WebView webView;

    private DownloadManager2() {
    }

    public static DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }

        return instance;
    }

    /**
     * Clears the other callback and JS mode, so uiHandler delivers events to only one target.
     */
    public void setSecondaryCallback(DownloadCallback callback) {
        secondaryCallback = callback;
        primaryCallback = null;
        jsCallbackMode = false;
    }

    public void setPrimaryCallback(DownloadCallback callback) {
        primaryCallback = callback;
        secondaryCallback = null;
        jsCallbackMode = false;
    }

    /**
     * Passing false also clears both callbacks, which leaves no target; events are then dropped
     * until a callback is set.
     */
    public void setJsCallbackMode(boolean enabled) {
        this.jsCallbackMode = enabled;
        primaryCallback = null;
        secondaryCallback = null;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Runs sys.installedCallback in the page with an object such as
     * {"packageName":"com.example.game"}; does nothing when no WebView has been set.
     */
    public void notifyInstalled(String packageName) {
        if (this.webView != null) {
            this.logger.debug("installedCallback");
            JSONObject jsobj = new JSONObject();
            try {
                jsobj.put("packageName", packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.webView
                    .loadUrl("javascript:sys.installedCallback(" + jsobj.toString() + ")");
        }
    }

    // JS states: 1 finished, 2 downloading, 4 paused
    private Handler uiHandler = new Handler() {
        // A Handler built with no arguments uses the looper of the thread that created the
        // manager, so callbacks and WebView calls run there. msg.obj is always the gameId string,
        // and for progress msg.arg1 holds the whole percent.
        public void handleMessage(Message msg) {
            String gameId = (String) msg.obj;
            switch (msg.what) {
                case MSG_PROGRESS:// download progress
                {
                    int progress;
                    progress = msg.arg1;
                    // updateJsProgress divides by 100, so a progress of 45 reaches the page as
                    // 0.45 with state 2.
                    if (jsCallbackMode) {
                        updateJsProgress(gameId, 2, progress);
                    } else {
                        if (null != primaryCallback) {
                            primaryCallback.onProgress(gameId, progress);
                        }

                        if (null != secondaryCallback) {
                            secondaryCallback.onProgress(gameId, progress);
                        }
                    }
                    break;
                }
                case MSG_FINISH:// 下载完成
                {
                    if (jsCallbackMode) {
                        // A finish is sent to the page as state 1 with 100, which arrives as 1.0.
                        updateJsProgress(gameId, 1, 100F);
                    } else {
                        if (null != primaryCallback) {
                            primaryCallback.onFinish(gameId);
                        }

                        if (null != secondaryCallback) {
                            secondaryCallback.onFinish(gameId);
                        }
                    }
                    break;
                }
                case MSG_PAUSED_NOTIFY:// 下载暂停
                {
                    if (jsCallbackMode) {
                        // A pause is sent as state 4 with progress 0, so the page loses the last
                        // percentage.
                        updateJsProgress(gameId, 4, 0F);
                    } else {
                        if (null != primaryCallback) {
                            primaryCallback.onPause(gameId);
                        }

                        if (null != secondaryCallback) {
                            secondaryCallback.onPause(gameId);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives events from the download service. For remote calls these methods run on a binder
     * thread, so UI work is posted to uiHandler or serviceHandler rather than done here.
     */
    IDownloadListener.Stub downloadListener = new IDownloadListener.Stub() {

        @Override
        public void onDownloadStart(GPDownloadItemInput downloadItem)
                throws RemoteException {

            // Stores the item so later lookups by gameId succeed: the progress state read,
            // pauseDownload, notifyPaused and the MSG_START check.
            GPDownloadManager.getInstance().saveItem(downloadItem);
        }

        public void onDownloadProgress(GPDownloadItemInput downloadItem)
                throws RemoteException {
            long current = downloadItem.getCurrent();
            long total = downloadItem.getTotal();
            // The product is taken before the division so the percent keeps precision, for example
            // 3,000,000 * 100 / 12,000,000 = 25. The long arithmetic keeps the product from
            // overflowing for large files.
            int progress = (int) (current * 100 / total);
            logger.debug(downloadItem.getDisplayName() + "-->downloadProgress-->"
                    + progress + "%-->current:" + current + "-->total:"
                    + total);

            // 下载进度更新数据
            int state = GPDownloadManager.getInstance().getItem(downloadItem.getGameId()).getDlState();
            // pauseDownload writes state 4 before the service stops, and progress events can still
            // arrive after that. Keeping 4 stops those late events from marking a paused item as
            // downloading again; any other state becomes 2.
            if (state != 4) {
                state = 2;
            }
            GPDownloadManager.getInstance().updateItem(downloadItem.getGameId(), null, state, current);

            // Posted rather than delivered directly so callbacks and the WebView run on
            // uiHandler's thread.
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.obj = downloadItem.getGameId();
            msg.arg1 = progress;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onDownloadFinish(GPDownloadItemInput downloadItem)
                throws RemoteException {

            // The MD5 of the finished file is stored with the item alongside the state that the
            // service reported.
            String fileMd5 = FileUtil.getFileMd5(downloadItem
                    .getLocalPath());
            logger.debug(downloadItem.getDisplayName() + "--下载成功！ md5 = "
                    + fileMd5);

            GPDownloadManager.getInstance().updateItem(downloadItem.getGameId(), fileMd5,
                    downloadItem.getDlState(),
                    Long.MIN_VALUE);

            // Install runs on serviceHandler's thread; installDownloadedApk then sends the finish
            // event, so the finish notice follows the install attempt.
            Message msg = serviceHandler.obtainMessage();
            msg.obj = downloadItem;
            msg.what = MSG_INSTALL;
            serviceHandler.sendMessage(msg);
        }

        @Override
        public void onDownloadPause(GPDownloadItemInput downloadItem)
                throws RemoteException {

            logger.debug(downloadItem.getDisplayName() + "--下载暂停！");

            // Writes 4 directly instead of the service's state, matching what pauseDownload
            // writes.
            GPDownloadManager.getInstance().updateItem(downloadItem.getGameId(),
                    null, 4,
                    Long.MIN_VALUE);

            notifyPaused(downloadItem);
        }

        @Override
        public void onDownloadError(GPDownloadItemInput downloadItem)
                throws RemoteException {

            logger.debug(downloadItem.getDisplayName() + "--下载失败！");

            // An error is recorded and reported exactly like a pause, so callbacks and the page
            // cannot tell the two apart.
            GPDownloadManager.getInstance().updateItem(downloadItem.getGameId(),
                    null, 4,
                    Long.MIN_VALUE);

            notifyPaused(downloadItem);
        }
    };

    /**
     * Wraps downloadListener and is passed with every start and pause request sent to the service.
     */
    AidlListener aidlListener = new AidlListener("com.bridetra",downloadListener);
    /**
     * Codes for uiHandler. They overlap in value with the serviceHandler codes below, so each code
     * has meaning only inside its own handler.
     */
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_FINISH = 1;
    private static final int MSG_PAUSED_NOTIFY = 2;

    /**
     * Codes for serviceHandler; msg.obj is always a GPDownloadItemInput for these.
     */
    private static final int MSG_START = 1;
    private static final int MSG_INSTALL = 2;
    private static final int MSG_PAUSE = 3;

    private final Handler serviceHandler = new Handler() {
        public void handleMessage(Message msg) {
            GPDownloadItemInput downloadItem = (GPDownloadItemInput) msg.obj;
            switch (msg.what) {
                case MSG_START: {
                    logger.debug("startDownload packageName = "
                            + downloadItem.getPackageName()
                            + " apkSize = " + downloadItem.getSize());

                    // If a valid APK is already at the item's path and the item is known, finish
                    // is reported and the return skips queueing. An unknown item is downloaded
                    // again even when the file is present.
                    if (isApkReady(downloadItem.getLocalPath())) {
                        if (GPDownloadManager.getInstance().getItem(downloadItem.getGameId()) != null) {
                            notifyFinished(downloadItem);
                            return;
                        }
                    }
                    // Queues the item unless the early return above was taken.
                    sendAddToQueueRequest(downloadItem, aidlListener);
                    break;
                }
                case MSG_INSTALL: {
                    installDownloadedApk(downloadItem);
                    break;
                }
                case MSG_PAUSE: {
                    logger.debug("pauseDownload gameid = " + downloadItem.getGameId());
                    sendPauseRequest(downloadItem, aidlListener);
                    break;
                }
            }
        }
    };

    /**
     * Sends the stored item through the service's download call. If the service is not bound, only
     * a log line results, while the item stays marked 4 locally from pauseDownload.
     */
    private void sendPauseRequest(GPDownloadItemInput downloadItem, AidlListener aidlListener) {
        IDownloadInterface downloadService;
        downloadService = GPAppManagerDelegate.getInstance().getDownloadService();

        if (downloadService != null) {
            logger.debug("pauseDownloadReq 服务绑定成功！");
            try {
                downloadService.download(downloadItem, aidlListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            logger.debug("pauseDownloadReq 服务绑定失败！");
        }
    }

    /**
     * Wraps the single item in a list for downloadBatch. An unbound service drops the request,
     * with only a log line.
     */
    private void sendAddToQueueRequest(GPDownloadItemInput downloadItem, AidlListener aidlListener) {
        IDownloadInterface downloadService;
        downloadService = GPAppManagerDelegate.getInstance().getDownloadService();
        if (downloadService != null) {
            logger.debug("addToDownloadQueue 服务绑定成功！");
            try {
                List<GPDownloadItemInput> downloadItems = new ArrayList<GPDownloadItemInput>();
                downloadItems.add(downloadItem);
                downloadService.downloadBatch(downloadItems, aidlListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            logger.debug("addToDownloadQueue 服务绑定失败！");
        }

    }

    /**
     * Returns silently without a URL, without a package name, or with a size of zero or less. The
     * file goes in the cache directory under toApkFileName(gameId), so gameId "123" becomes
     * ".../123.apk". versionInt is cast to int.
     */
    public void startDownload(String gameName, String gameId,
                              String gameVersion, String iconUrl, String downloadUrl,
                              String packageName, long apkSize, String versionCode,
                              long versionInt) {
        if (downloadUrl == null || packageName == null || apkSize <= 0) {
            return;
        }
        String apkFileName = DownloadUtil.toApkFileName(gameId);
        String apkDownloadPath = DownloadDirs.getInstance(GamePlusAPI.getInstance().getContextInstance()).getCacheDir() + "/" + apkFileName;
        GPDownloadItemInput downloadItem = new GPDownloadItemInput(iconUrl,
                gameId, packageName, gameName, apkFileName,
                apkDownloadPath, (int) versionInt, versionCode,
                downloadUrl, apkSize,
                -1, 0,
                apkSize, null, null, 0, 0,
                0, null, null, 1, "");

        // Both requests are posted 100 ms late, and each one removes the other's pending message.
        // Quick toggling therefore sends only the last request: a start within 100 ms of a pause
        // cancels that pause.
        serviceHandler.removeMessages(MSG_PAUSE);
        Message msg = serviceHandler.obtainMessage();
        msg.what = MSG_START;
        msg.obj = downloadItem;
        serviceHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * The state is set to 4 at once, before the service acts, so progress events arriving
     * meanwhile keep the paused state (see onDownloadProgress). A pause request is posted only if
     * the item is stored.
     */
    public void pauseDownload(String gameid) {
        serviceHandler.removeMessages(MSG_START);

        GPDownloadManager.getInstance().updateItem(gameid, null, 4,
                Long.MIN_VALUE);

        GPDownloadItemInput downloadItem = GPDownloadManager.getInstance()
                .getItem(gameid);
        if (downloadItem != null) {
            Message msg = serviceHandler.obtainMessage();
            msg.what = MSG_PAUSE;
            msg.obj = downloadItem;
            serviceHandler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than an Activity. The URI comes from PackageUtil using the item's stored
     * local path.
     */
    public void installApk(String gameid) {
        logger.debug("installApk gameid = " + gameid);
        GPDownloadItemInput downloadItem = GPDownloadManager.getInstance()
                .getItem(gameid);
        if (downloadItem != null) {
            File apkFile = new File(downloadItem.getLocalPath());
            Intent install = new Intent();
            install.setAction(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context ctx = SdkManager2.getInstance().getAppContext();
            install.setDataAndType(PackageUtil.getUriFromFile(apkFile, install, ctx),
                    "application/vnd.android.package-archive");
            ctx.startActivity(install);
        }
    }

    /**
     * If the package has no launcher intent, for example because it is not installed or has no
     * launcher activity, a short toast with the dk_txt_game_installed resource is shown instead.
     */
    public void launchApk(String packagename) {
        logger.debug("launchApk packagename = " + packagename);
        Context ctx = SdkManager2.getInstance().getAppContext();
        if (packagename != null) {
            Intent launch = ctx.getPackageManager()
                    .getLaunchIntentForPackage(packagename);
            if (launch != null) {
                ctx.startActivity(launch);
            } else {
                Toast.makeText(
                        ctx,
                        ResourceHelper.getString(ctx,
                                "dk_txt_game_installed"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the pause event only while the item is still in GPDownloadManager; a null item or an
     * unknown gameId produces nothing.
     */
    private void notifyPaused(GPDownloadItemInput downloadItem) {
        if (downloadItem == null) {
            return;
        }
        if (GPDownloadManager.getInstance().getItem(downloadItem.getGameId()) != null) {
            Message msg = new Message();
            msg.what = MSG_PAUSED_NOTIFY;
            msg.obj = downloadItem.getGameId();
            this.uiHandler.sendMessage(msg);
        }
    }

    /**
     * Any exception while building or starting the install intent is caught, so the finish event
     * and the statistic below still follow. A null context skips only the activity start.
     */
    private void installDownloadedApk(GPDownloadItemInput downloadItem) {
        if (downloadItem != null) {
            try {
                File apkFile = new File(downloadItem.getLocalPath());
                Intent install = new Intent();
                install.setAction(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Context ctx = SdkManager2.getInstance().getAppContext();
                Uri data = PackageUtil.getUriFromFile(apkFile, install, ctx);
                install.setDataAndType(data,
                        "application/vnd.android.package-archive");
                if (ctx != null) {
                    ctx.startActivity(install);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sent after the install intent, so listeners learn of the finish once the installer has
        // been asked to open.
        notifyFinished(downloadItem);

        // 发送下载成功次数
        if (SdkManager2.getInstance().getAppContext() != null) {
            // A missing package name is reported as an empty string so the report call always gets
            // a value.
            String packageName = downloadItem.getPackageName() == null ? ""
                    : downloadItem.getPackageName();
            StatisticsReporter.getInstance().report(
                    "download_num", "pkgname", packageName, 1);
        } else {
            // Without an app context, the count is recorded as pending instead of being reported.
            AppInfoUtil.recordPendingStat("download_num");
        }
    }

    /**
     * Posts only the gameId; uiHandler chooses the callbacks or the page from its current mode.
     */
    private void notifyFinished(GPDownloadItemInput downloadItem) {
        Message msg = new Message();
        msg.what = MSG_FINISH;
        msg.obj = downloadItem.getGameId();
        this.uiHandler.sendMessage(msg);
    }

    /**
     * Returns true only for a non-empty path to an existing, non-empty file that also passes
     * ApkUtil.checkApk. Zero-length partial files therefore never count as ready.
     */
    private boolean isApkReady(String path) {
        if (DKStringUtil.isEmpty(path)) {
            return false;
        }
        File apkFile = new File(path);
        if (apkFile.exists() && apkFile.length() > 0) {
            if (ApkUtil.checkApk(path, GamePlusAPI.getInstance().getContextInstance())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends a one-element array such as [{"gameid":"123","state":2,"progress":0.45}] to
     * sys.updateProgress. progress arrives as a percent and is scaled to a fraction between 0 and
     * 1.
     */
    private void updateJsProgress(final String gameId, final int downloadState,
                                  float progress) {
        if (webView != null) {
            JSONObject jsobj = new JSONObject();
            JSONArray jsarray = new JSONArray();
            String jsonStr = null;

            progress = progress / 100F;
            try {
                jsobj.put("gameid", gameId);
                jsobj.put("state", downloadState);
                jsobj.put("progress",
                        progress);
                jsarray.put(jsobj);
                jsonStr = jsarray.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            logger.debug("3callbackJS  state = "
                    + downloadState + " jsonstr = " + jsonStr);
            webView.loadUrl("javascript:sys.updateProgress("
                    + jsonStr + ")");
        }
    }
}
