/*
 * Keeps the list of packages the server wants tracked, together with their update data, and
 * publishes a state as that list is fetched. init clears both lists and sends the pending apk list
 * as request 299. Its response fills serverList, attaching each item's downloaded apk md5, and if
 * any items came back, a version check built from serverList is sent as request 300. That response
 * replaces versionList and deletes download entries whose record state is 5. Each step goes
 * through setState, which updates the static state, may fire the single StateCallback and posts
 * onStateChanged to every listener on the main thread.
 */
package com.bridetra.platform.single.pojos;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTask;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.storage.GPDownloadManager;
import com.bridetra.platform.single.gameplus.utils.ApkUtil;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.PackageInfoResponse;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhiteListManager implements INetListener, ContextTask {
    /**
     * 初始化
     */
    public final static int STATE_START = 0;
    public final static int STATE_LIST_RECEIVED = 1;
    /**
     * Set when request 299 fails, returns null or its items cannot be processed.
     */
    public final static int STATE_LIST_SENT = 2;    //发送失败
    /**
     * Set just before request 300 is sent.
     */
    public final static int STATE_LIST_FAILED = 3;    //正在请求版本更新
    public final static int STATE_READY = 4;    //列表已就绪
    public final static int STATE_ERROR = 5;    //版本更新失败
    /**
     * Never stored in state; setState only fires the callback for it.
     */
    public final static int STATE_CHANGED = 6;  //列表需要改变
    public final static int STATE_NONE = -1;    //未开启
    /**
     * Static, so it is shared by every caller. It stays STATE_NONE until the first request starts,
     * and getListSize and containsPackage read it.
     */
    public static int state = STATE_NONE;
    private static WhiteListManager instance;

    public PackageInfoResponse serverList;  //服务器传回的packageinfo
    public PackageInfoResponse versionList; //服务器传回的跟本地版本比较后的packageinfo
    /**
     * Body of request 299: the apk list from SdkManager2, or an empty array when that list is
     * null.
     */
    public JSONArray pendingArray;
    private Context context = null;
    private StateCallback stateCallback;
    /**
     * Each setState call notifies these on the main thread, in the order they were added.
     */
    private List<StateListener> stateListeners;
    private Logger logger = Logger.getLogger(WhiteListManager.class.getSimpleName());

    private WhiteListManager() {
        serverList = new PackageInfoResponse();
        versionList = new PackageInfoResponse();
        stateCallback = null;
        //监听器集合
        stateListeners = new ArrayList<>();
        // Registered once, so the singleton receives install events from the moment it is created.
        registerDownloadListener();
    }

    public static WhiteListManager getInstance() {
        if (instance == null) {
            instance = new WhiteListManager();
        }
        return instance;
    }

    public int getListSize() {
        // Returns -1 rather than 0 while the list is not ready, so callers can tell "not loaded"
        // apart from "empty".
        if (state != STATE_READY && state != STATE_CHANGED) {
            return -1;
        }
        return versionList.packages.size();
    }

    public boolean containsPackage(String pkg) {
        // Matches only in STATE_READY; in every other state the answer is false even if
        // versionList holds items. pkg must be non-null.
        if (state == STATE_READY) {
            for (PackageInfoResponse.PackageItem item : versionList.packages) {
                if (pkg.equals(item.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void init(Context context) {
        this.context = context;
        // Clearing both lists before the request keeps a repeated init from carrying over old
        // items.
        serverList.packages.clear();
        versionList.packages.clear();
        if (SdkManager2.getInstance().apkList == null) {
            pendingArray = new JSONArray();
        } else {
            pendingArray = SdkManager2.getInstance().apkList;
        }
        getInstance().requestWhiteList(pendingArray, this);
    }

    @Override
    public void onDownLoadStatus(DownLoadStatus status, int requestId) {
    }

    @Override
    public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {

    }

    // 299: 白名单请求, 300: 版本更新请求
    @Override
    public void onNetResponse(int what, BaseResponse baseResponse, int requestId) {
        if (what == 299) {
            PackageInfoResponse response = (PackageInfoResponse) baseResponse;
            if (response != null) {
                try {
                    //获取需要监听的游戏/软件，添加到serverList中
                    PackageInfoResponse.PackageItem item;
                    for (int i = 0; i < response.packages.size(); ++i) {
                        item = response.packages.get(i);
                        DownloadEntity downloadEntity = DownloadManager.findEntity(item.key);
                        if (downloadEntity != null) {
                            // The md5 comes from an existing download entry for the item's key, or
                            // null when none exists. It is sent to the server in request 300.
                            item.apkMd5 = downloadEntity.getMd5();
                        } else {
                            item.apkMd5 = null;
                        }
                        // Items are appended. serverList is cleared only in init, so a 299 resent
                        // through sendRequest adds to what is already there.
                        serverList.packages.add(item);
                    }

                    // An empty server list skips the version check and goes straight to
                    // STATE_READY, leaving versionList as it was.
                    if (serverList.packages.size() > 0) {
                        logger.debug("tag 299 send to 300");
                        requestVersionUpdate(this);
                    } else {
                        setState(STATE_READY);
                    }
                } catch (Exception e) {
                    // An exception here can leave serverList partly filled.
                    setState(STATE_LIST_SENT);
                    e.printStackTrace();
                }
            } else {
                setState(STATE_LIST_SENT);
            }
        } else if (what == 300) {
            PackageInfoResponse response = (PackageInfoResponse) baseResponse;
            if (response != null) {
                try {
                    // The response object replaces versionList entirely.
                    versionList = response;

                    PackageInfoResponse.PackageItem item;
                    for (int i = versionList.packages.size() - 1; i >= 0; --i) {
                        item = versionList.packages.get(i);
                        Bundle args = new Bundle();
                        boolean filled = DownloadManager.fillBundle("", item.key, args);
                        if (filled) {
                            // This local state shadows the static field, so the published state
                            // stays as it was until setState below. Matching entries are deleted
                            // from the download store only; the package stays in versionList.
                            int state = args.getInt("state");
                            if (state == 5) {
                                DownloadManager.deleteEntity(item.key);
                            }
                        }
                    }
                    setState(STATE_READY);
                } catch (Exception e) {
                    e.printStackTrace();
                    setState(STATE_ERROR);
                }
            } else {
                setState(STATE_ERROR);
            }
        }
    }

    /**
     * Lets a caller repeat either step. Unlike init, the 299 branch re-reads the apk list but does
     * not clear the lists.
     */
    public void sendRequest(int what) {
        if (what == 299) {
            JSONArray pendingArray = null;
            if (SdkManager2.getInstance().apkList == null) {
                pendingArray = new JSONArray();
            } else {
                pendingArray = SdkManager2.getInstance().apkList;
            }
            requestWhiteList(pendingArray, this);
        } else if (what == 300) {
            requestVersionUpdate(this);
        }
    }

    private void requestWhiteList(JSONArray pendingArray, INetListener listener) {
        // Setting STATE_START before sending lets listeners see that a new fetch has begun.
        setState(STATE_START);
        String jsonArrayString = RequestBuilder.getInstance().buildWhiteListRequest(pendingArray);
        NetManagerHolder.getRequester().sendRequest("https://api.example/standalone/gameWhiteList",
                299, jsonArrayString, listener);
    }

    private void requestVersionUpdate(INetListener listener) {
        setState(STATE_LIST_FAILED);
        // Each entry carries pkgname, version, versionint and apkMd5. An item with no md5 sends no
        // apkMd5 key, since org.json's put with a null value removes the name.
        JSONArray packages = new JSONArray();
        try {
            for (PackageInfoResponse.PackageItem pack : serverList.packages) {
                JSONObject json = new JSONObject();
                json.put("pkgname", pack.packageName);
                json.put("version", pack.version);
                json.put("versionint", pack.versionCode);
                json.put("apkMd5", pack.apkMd5);

                packages.put(json);
            }
        } catch (Exception e) {
            setState(STATE_ERROR);
            e.printStackTrace();
        }
        String jsonString = RequestBuilder.getInstance().buildVersionUpdateRequest(packages);
        NetManagerHolder.getRequester().sendRequest("https://api.example/standalone/gameVersionUpdate",
                300, jsonString, listener);

    }

    @Override
    public void onNetResponseErr(int what, int requestId, int errorCode, String error) {
        // These states mirror the null-response branches of onNetResponse, so callers see the same
        // result whether the network or the body fails.
        if (what == 299) {
            setState(STATE_LIST_SENT);
        } else if (what == 300) {
            setState(STATE_ERROR);
        }
    }

    @Override
    public void run2(Context context) {

    }

    public void setStateCallback(StateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    public void clearStateCallback() {
        stateCallback = null;
    }

    /**
     * STATE_CHANGED always fires the callback but is never stored. Any other state is stored only
     * when it differs from the current one, and fires the callback only for ERROR, READY and
     * LIST_SENT. Listeners are posted on every call, so calling setState(4) twice fires the
     * callback once and the listeners twice.
     */
    public void setState(final int toState) {
        logger.debug("setState state = " + toState + " mState = " + state);
        if (toState == STATE_CHANGED) {
            if (stateCallback != null) {
                stateCallback.onCallback();
            }
        } else if (toState != state) {
            state = toState;
            if ((toState == STATE_ERROR || toState == STATE_READY
                    || toState == STATE_LIST_SENT) && stateCallback != null) {
                stateCallback.onCallback();
            }
        }

        //切换到主线程执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread over the live list, so a listener added before the
                // post runs is notified too.
                for (StateListener stateListener : stateListeners) {
                    stateListener.onStateChanged();
                }
            }
        });
    }

    /**
     * Removes only the last match from versionList but every match from serverList, then reports
     * STATE_CHANGED even when nothing matched.
     */
    public void removePackage(String pkg) {
        if (!versionList.packages.isEmpty()) {
            PackageInfoResponse.PackageItem pi;
            for (int i = versionList.packages.size() - 1; i >= 0; --i) {
                pi = versionList.packages.get(i);
                if (pkg.equals(pi.packageName)) {
                    versionList.packages.remove(pi);
                    break;
                }
            }
        }
        if (!serverList.packages.isEmpty()) {
            PackageInfoResponse.PackageItem pi;
            for (int i = serverList.packages.size() - 1; i >= 0; --i) {
                pi = serverList.packages.get(i);
                if (pkg.equals(pi.packageName)) {
                    // Removing by index while walking backward keeps the indexes not yet visited
                    // valid, so each matching entry is removed.
                    serverList.packages.remove(i);
                }
            }
        }
        setState(STATE_CHANGED);
    }

    public void addInstalledPackage(Context context, String pkg) {
        logger.debug("addNewlyInstalledPackage:" + pkg);
        // Builds the item from the installed package's manager data, with no url. A package that
        // cannot be found throws, and the catch below leaves both lists as they were.
        PackageInfoResponse.PackageItem pi = new PackageInfoResponse().new PackageItem();
        try {
            pi.packageName = pkg;
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(pkg, 0);
            ApplicationInfo aInfo = pm.getApplicationInfo(pi.packageName, 0);
            pi.appLabel = pm.getApplicationLabel(aInfo);
            pi.versionName = pInfo.versionName;
            pi.versionCode = String.valueOf(pInfo.versionCode);
            pi.url = null;

            // This md5 comes from the GP download store, not from the download entries used for
            // request 299.
            GPDownloadItemInput entity = GPDownloadManager.getInstance().findItemByPackage(context, pi.packageName);
            if (entity == null) {
                pi.apkMd5 = null;
            } else {
                pi.apkMd5 = entity.getMd5();
            }

            for (PackageInfoResponse.PackageItem item : versionList.packages) {
                if (pkg.equals(item.packageName)) {
                    // Breaking right after the removal ends the for-each before its iterator can
                    // detect the change.
                    versionList.packages.remove(item);
                    break;
                }
            }

            for (PackageInfoResponse.PackageItem item : serverList.packages) {
                if (pkg.equals(item.packageName)) {
                    serverList.packages.remove(item);
                    serverList.packages.add(pi);
                    // Replacing an existing entry returns at once, so STATE_CHANGED is reported
                    // only when the package is new to serverList.
                    return;
                }
            }
            serverList.packages.add(pi);
            setState(STATE_CHANGED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for an apk named after download_key under a folder named after package_name on
     * external storage. The bundle is filled, and true returned, only when that file and a GP
     * download entry both exist.
     */
    public boolean queryDownloadState(String package_name, String download_key, Bundle bundle) {
        boolean filled = false;
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String apkName = download_key + ".apk";
        File packageDir = new File(storagePath + File.separator + package_name);
        if (packageDir.isDirectory()) {
            String appPath = packageDir.getAbsolutePath() + File.separator + apkName;
            File file = new File(appPath);
            if (file.isFile()) {
                GPDownloadItemInput entry = GPDownloadManager.getInstance().getItem(download_key);
                if (entry != null) {
                    // Integer percent of the file length over the recorded size; a file of 512
                    // bytes against a size of 1024 gives 50. A size not recorded yet (0) gives 0.
                    int percent = entry.getSize() > 0 ? (int) (file.length() * 100 / entry.getSize()) : 0;
                    int state = entry.getDlState();
                    // Only exactly 100 forces state 1. A file longer than the recorded size gives
                    // more than 100 and keeps the recorded state.
                    if (percent == 100) {
                        state = 1;
                    }
                    bundle.putInt("state", state);
                    bundle.putInt("percent", percent);
                    filled = true;
                }
            }
        }
        return filled;
    }

    public List getDownloadedApks() {
        // Returns null rather than an empty list when no external files directory is known.
        if (AppInfoUtil.externalFilesDir == null) {
            return null;
        }
        String folder = AppInfoUtil.downloadDirName;
        String filesPath = AppInfoUtil.externalFilesDir.getAbsolutePath();
        final File downloadPath = new File(filesPath + File.separator + folder);
        final ArrayList<GPDownloadItemInput> apks = new ArrayList<>();
        apks.clear();
        if (downloadPath.isDirectory()) {
            // The filter is used only for its side effect of filling apks; the array listFiles
            // returns is discarded. checkApk uses the context stored by init.
            downloadPath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    String appPath = downloadPath.getAbsolutePath() + File.separator + filename;
                    File file = new File(appPath);
                    String key = filename.replace(".apk", "");
                    GPDownloadItemInput entry = GPDownloadManager.getInstance().getItem(key);
                    //size是原始数据长度
                    long size = 0;
                    if (entry != null) {
                        // Without a matching entry, size stays 0, so only a zero-length file could
                        // pass the length test below.
                        size = entry.getTotal();
                    }
                    if (file.isFile() && file.length() == size) {
                        if (ApkUtil.checkApk(appPath, context)) {
                            apks.add(entry);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        return apks;
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    private void registerDownloadListener() {
        DownloadManager.registerListener(new Aria.DownloadSchedulerListener() {
            @Override
            public void onTaskInstalled(DownloadTask task) {
                // An install reported by the download library removes the package from both lists
                // and reports STATE_CHANGED.
                removePackage(task.getDownloadEntity().getPackageName());
            }
        });
    }

    /**
     * One slot only; a new setStateCallback replaces the previous one.
     */
    public interface StateCallback {
        public void onCallback();
    }

    /**
     * Called on the main thread after every setState call, whether or not the state changed.
     */
    public interface StateListener {
        public void onStateChanged();
    }


}
