/*
 * Fetches single string settings by key (password-recovery URLs, service phone, style, site and
 * registration URLs, task-center flag, announcement interval) from one basic configuration object
 * that is cached as JSON on disk. Each fetch wraps its key in a ConfigRequest and starts it
 * through a TaskExecutor. The request's onRun takes the protocol session id as the wanted version
 * and hands it to a ConfigLoadTask, which runs through the inherited execute. That task delivers
 * the cached object when the stored version matches and the cache is readable; otherwise it asks
 * the server, rewrites the cache and stores the version. The object comes back to ConfigRequest,
 * which picks out the key's value for the caller's callback.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.facade.TaskExecutor;
import com.baidu.platformsdk.protocol.ProtocolConfig3;
import com.baidu.platformsdk.protocol.ServerInfoRequest;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.utils.DeviceUtil;

import org.json.JSONObject;

public class AccountConfigProvider extends JsonFileHelper {

    /**
     * Name of the cache under which the basic configuration JSON is written and read.
     */
    private static final String BASIC_KEY = "bdp_basic";
    private static final String ANNOUNCEMENT_KEY = "bdp_announcement";

    /**
     * Its result is true only when
     * the write succeeded.
     */
    private static boolean writeBasicCache(Context context, JSONObject json) {
        return writeJsonToFile(context, json, BASIC_KEY);
    }

    /**
     * A null result means no usable cache; loadCachedConfig relies on that.
     */
    private static JSONObject readBasicCache(Context context) {
        return readJsonFromFile(context, BASIC_KEY);
    }

    /**
     * Parses the stored version string as an int; a missing or non-numeric value falls back to 0
     * through the swallowed exception, e.g. "12" gives 12 and "abc" gives 0.
     */
    protected int getLocalVersion(Context context) {
        String versionString = DeviceUtil.getBasicConfigVersion(context);
        int version = 0;
        try {
            version = Integer.parseInt(versionString);
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Called only after a successful cache write, or with "0" when the cache cannot be read, so
     * the stored version and the file stay in step.
     */
    protected void saveLocalVersion(Context context, String version) {
        DeviceUtil.saveBasicConfigVersion(context, version);
    }

    /**
     * 获取修改密码URL
     *
     * @param accountType 0 或 2
     * @param callback    result Nullable, String
     */
    public void fetchPayPasswordUrl(Context context, int accountType, ICallback<String> callback) {
        String key = null;
        if (accountType == 0) {
            key = "GetPassword_PayBaidu";
        } else if (accountType == 2) {
            key = "GetPassword_Pay91";
        }
        // Any type other than 0 or 2 leaves key null, so an IllegalArgumentException is thrown on
        // the caller's thread and no task starts.
        if (TextUtils.isEmpty(key))
            throw new IllegalArgumentException(String.format("AccountType %d invalid", accountType));
        // The key is resolved asynchronously; the callback gets status 0 with the value, or a
        // non-zero status with null.
        ConfigRequest request = new ConfigRequest(context, key, callback);
        TaskExecutor executor = new TaskExecutor(context, request);
        executor.start();
    }

    /**
     * 获取客服电话
     *
     * @param callback result Nullable
     */
    public void fetchServicePhone(Context context, ICallback<String> callback) {
        // Same flow as the other fetches; only the key differs, and an empty value for the key
        // comes back as status -2.
        ConfigRequest request = new ConfigRequest(context, "BaiduServicePhone", callback);
        TaskExecutor executor = new TaskExecutor(context, request);
        executor.start();
    }

    /**
     * 获取用户中心样式
     *
     * @param callback result Nullable
     */
    public void fetchUserCssUrl(Context context, ICallback<String> callback) {
        ConfigRequest request = new ConfigRequest(context, "BaiduUserCssUrl", callback);
        TaskExecutor executor = new TaskExecutor(context, request);
        executor.start();
    }

    /**
     * 获取修改密码URL
     *
     * @param accountType 0、1 或 2
     * @param callback    result
     */
    public void fetchUserPasswordUrl(Context context, int accountType, ICallback<String> callback) {
        String key = null;
        if (accountType == 0) {
            key = "GetPassword_UserBaidu";
        } else if (accountType == 1) {
            key = "GetPassword_UserBridetra";
        } else if (accountType == 2) {
            key = "GetPassword_User91";
        }
        // Types 0, 1 and 2 are accepted here; anything else throws before the request is built.
        if (TextUtils.isEmpty(key))
            throw new IllegalArgumentException(String.format("AccountType %d invalid", accountType));
        ConfigRequest request = new ConfigRequest(context, key, callback);
        TaskExecutor executor = new TaskExecutor(context, request);
        executor.start();
    }

    /**
     * 获取网站地址
     *
     * @param callback result Nullable
     */
    public void fetchSiteUrl(Context context, ICallback<String> callback) {
        ConfigRequest request = new ConfigRequest(context, "BaiduPhoneAssistant_SiteUrl", callback);
        TaskExecutor executor = new TaskExecutor(context, request);
        executor.start();
    }

    /**
     * 获取注册地址
     *
     * @param callback result Nullable
     */
    public void fetchRegisterUrl(Context context, ICallback<String> callback) {
        ConfigRequest request = new ConfigRequest(context, "BaiduPassportReigster_Url", callback);
        TaskExecutor executor = new TaskExecutor(context, request);
        executor.start();
    }

    /**
     * 获取是否开启了任务中心
     *
     * @param callback 结果回调
     */
    public void isTaskOpen(final Context context, final ICallback<Boolean> callback) {
        // 只对百度账号开放
        if (PassportApi.getPlatformType(context) != 0) {
            // A non-zero platform type gets an immediate success with false, with no cache or
            // network work.
            if (callback != null) {
                callback.onCallback(0, null, false);
            }
            return;
        }

        ConfigRequest request = new ConfigRequest(context, "Task_IsOpen", new ICallback<String>() {
            @Override
            public void onCallback(int status, String msg, String result) {
                if (callback == null) {
                    return;
                }

                // A failed lookup passes its status and message through with a null result, not
                // false.
                if (status != 0) {
                    callback.onCallback(status, msg, null);
                    return;
                }
                // Only the exact string "1" means open; null, empty or any other value reports
                // false with status 0.
                if ("1".equals(result)) {
                    callback.onCallback(0, null, true);
                } else {
                    callback.onCallback(0, null, false);
                }

            }
        });
        TaskExecutor executor = new TaskExecutor(context, request);
        executor.start();
    }

    /**
     * 获取公告轮询间隔
     *
     * @param callback 轮询间隔回调
     */
    private void fetchAnnounceInterval(final Context context, final ICallback<Long> callback) {
        ConfigRequest request = new ConfigRequest(context, "AnnounceTimeInterval", new ICallback<String>() {
            @Override
            public void onCallback(int status, String msg, String intervalMin) {
                // A null callback skips parsing entirely.
                if (callback == null) {
                    return;
                }
                applyInterval(intervalMin, callback);
            }

            private void applyInterval(String intervalMin, ICallback<Long> callback) {
                if (!TextUtils.isEmpty(intervalMin)) {
                    try {
                        // The value is in minutes and is converted to milliseconds, e.g. "5"
                        // becomes 5 * 60 * 1000 = 300000.
                        long interval = Long.parseLong(intervalMin) * 60 * 1000;
                        callback.onCallback(0, "", interval);
                        return;
                    } catch (Exception e) {
                    }
                }

                // Reached for an empty value or one Long.parseLong rejects. The upstream status is
                // ignored, so a failed lookup arrives here with a null value and is also reported
                // as -2.
                callback.onCallback(-2,
                        "AnnounceTimeInterval: format error", null);
            }
        });
        TaskExecutor executor = new TaskExecutor(context, request);
        executor.start();
    }

    /**
     * Runs the load through the inherited execute, not through the TaskExecutor used by the fetch
     * methods.
     */
    private void runLoadTask(Context context, String ver, ICallback<ProtocolConfig3> callback) {
        ConfigLoadTask task = new ConfigLoadTask(context, ver, callback);
        execute(task);
    }

    /**
     * Holds the version wanted by one request; each ConfigRequest creates its own task.
     */
    private class ConfigLoadTask implements Runnable {

        private String ver;
        private ICallback<ProtocolConfig3> callback;
        private Context context;

        ConfigLoadTask(Context context, String ver, ICallback<ProtocolConfig3> callback) {
            this.ver = ver;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            int basicVer = getLocalVersion(context);
            // Order matters: on a version mismatch the cache is never read. On a match,
            // isCacheUsable both checks the cache and, on success, already delivers the cached
            // object. For example, wanted "15" with stored 15 reads the cache, while stored 14
            // goes straight to the server.
            if (!ver.equals(String.valueOf(basicVer)) || !isCacheUsable()) {
                requestBasicConfig();
            }
        }

        private boolean isCacheUsable() {
            if (loadCachedConfig()) {
                return true;
            }
            return false;
        }

        private void requestBasicConfig() {
            ServerInfoRequest request = ServerInfoRequest.newInstance(context);
            ProtocolClient.getInstance().send(request, new ICallback<ProtocolConfig3>() {
                @Override
                public void onCallback(int status, String msg, ProtocolConfig3 result) {
                    // The version is saved only when the cache write succeeded, so after a failed
                    // write the next run misses and fetches again; the result is delivered either
                    // way.
                    if (status == 0 && result != null) {
                        if (writeBasicCache(context, result.toJson())) {
                            saveLocalVersion(context, ver);
                        }

                        if (callback != null) {
                            callback.onCallback(0, "", result);
                        }

                        return;
                    }

                    // A failure or a null result forwards the server status and message with no
                    // object.
                    if (callback != null) {
                        callback.onCallback(status, msg, null);
                    }
                }
            });
        }

        private boolean loadCachedConfig() {
            JSONObject json = readBasicCache(context);
            // Resetting the stored version to "0" records that no cache exists; the caller then
            // requests from the server.
            if (json == null) {
                saveLocalVersion(context, "0");
                return false;
            }
            if (callback != null) {
                callback.onCallback(0, "", new ProtocolConfig3(json));
            }
            return true;
        }
    }

    /**
     * Adapts the shared configuration load to one key: onRun starts the load, and errors reported
     * to onError are forwarded to the callback with a null value.
     */
    private class ConfigRequest extends com.baidu.platformsdk.facade.BaseTask {

        private String configKey;
        private ICallback<String> callback;

        public ConfigRequest(Context context, String configKey, ICallback<String> callback) {
            super(context);

            this.configKey = configKey;
            this.callback = callback;
        }

        @Override
        protected void onPrepare(Context context) {
        }

        @Override
        protected void onError(Context context, int status, String msg) {
            if (callback != null) {
                callback.onCallback(status, msg, null);
            }
        }

        @Override
        protected void onRun(Context context) {
            // The protocol session id serves as the config version compared with the stored one;
            // without it no load is attempted and -2 is reported.
            String ver = com.baidu.platformsdk.protocol.ProtocolContext.getInstance().getSessionId();
            if (TextUtils.isEmpty(ver)) {
                if (callback != null) {
                    callback.onCallback(-2,
                            "BasicConfigVer : format error", null);
                }
                return;
            }
            runLoadTask(context, ver, new ICallback<ProtocolConfig3>() {
                @Override
                public void onCallback(int status, String msg, ProtocolConfig3 result) {
                    onConfigResult(status, msg, result);
                }
            });
        }

        private void onConfigResult(int status, String msg, ProtocolConfig3 result) {
            if (callback == null) {
                return;
            }
            // A null object with status 0 is turned into Integer.MIN_VALUE, so callers never see
            // success without a value.
            if (result == null) {
                if (status == 0) {
                    status = Integer.MIN_VALUE;
                }
                callback.onCallback(status, msg, null);
                return;
            }
            String configValue = result.getValue(configKey);
            // A missing or empty entry for the key is reported as -2 with the message "<key>:
            // format error".
            if (TextUtils.isEmpty(configValue)) {
                callback.onCallback(-2,
                        configKey + ": format error", null);
                return;
            }
            callback.onCallback(0, "", configValue);
        }

        @Override
        public void release() {
        }
    }
    
}
