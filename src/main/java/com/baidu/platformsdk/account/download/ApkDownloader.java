/*
 * Downloads an APK over HTTP on an AsyncTask into a fixed file under the app's private files
 * directory. On success it asks ApkUtil to install the file; on failure or cancellation it deletes
 * the file. Three entry points differ only in the save path: the plug, wk and pay-plugin files.
 * The Context is static and is set by every constructor, so the static path getters work only
 * after some instance has been built. The isDownload stop flag is also static, so stopDownload
 * halts every running task from every instance until the two-argument constructor sets it back to
 * true.
 */
package com.baidu.platformsdk.account.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.platformsdk.account.util.FileDeleter;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.platformsdk.wxpay.impl.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class ApkDownloader {

    public static final String PLUGFILENAME = "bdpplug.apk";
    public static final String FILENAME = "bdpwxpayplugin.apk";
    public static final String WKFILENAME = "bdpwk.apk";

    private DownloadInfo info;
    /**
     * Read by every running task on each pass of the copy loop; cleared by stopDownload and set
     * again only by the two-argument constructor.
     */
    public static boolean isDownload = true;

    public static final String PLUGNAME = "plug";
    private static final String DIRNAME = "wxpay";
    public static final String WKDIRNAME = "wk";
    private static final String ROOTNAME = "com.baidu.plaformsdk";
    /**
     * Both timeouts are in milliseconds, so 10 * 1000 gives ten seconds for connecting and ten for
     * each read.
     */
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private static Context mContext;
    /**
     * Set by detectProxy on a mobile network and never reset to null here, so later downloads from
     * this instance keep using it.
     */
    private Proxy mProxy = null;

    public ApkDownloader(Context context) {
        ApkDownloader.mContext = context;
    }

    public ApkDownloader(Context context, DownloadInfo info) {
        this(context);
        this.info = info;
        isDownload = true;
    }

    /**
     * Runs on the thread-pool executor from API 11, so downloads started one after another run in
     * parallel instead of queueing on the serial default.
     */
    public void startDownload(String urlStr, IPayCallback callback) {
        String path = getSavePath();
        DownloadTask2 task = new DownloadTask2(mContext, urlStr, path,callback);
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }


    public void startWkDownload(String urlStr,IPayCallback callback) {
        String path = getWkSavePath();
        DownloadTask2 task = new DownloadTask2(mContext, urlStr, path,callback);
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public void startPlugDownload(String urlStr,IPayCallback callback) {
        String path = getPlugSavePath();
        DownloadTask2 task = new DownloadTask2(mContext, urlStr, path,callback);
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Builds filesDir/com.baidu.plaformsdk/plug/bdpplug.apk and creates both directories on the
     * way if they are missing. Only the directories are created; the file itself is made by the
     * task.
     */
    public static String getPlugSavePath() {
        File dir = new File(mContext.getFilesDir() + File.separator + ROOTNAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir.getAbsolutePath() + File.separator + PLUGNAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator + PLUGFILENAME;
    }

    /**
     * Uses mkdir, not mkdirs. This works because the root folder is created before its wk child.
     */
    public static String getWkSavePath() {
        File dir = new File(mContext.getFilesDir() + File.separator
                + ROOTNAME);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File file = new File(dir.getAbsolutePath() + File.separator + WKDIRNAME);
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath() + File.separator + WKFILENAME;
    }

    public static String getSavePath() {
        File dir = new File(mContext.getFilesDir() + File.separator + ROOTNAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir.getAbsolutePath() + File.separator + DIRNAME);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath() + File.separator + FILENAME;
    }

    /**
     * Takes effect only at the next check in a running task's read loop. The task then reports
     * failure with a null description and deletes its partial file.
     */
    public void stopDownload()
    {
        isDownload = false;
    }

    /**
     * 下载任务
     */
    private class DownloadTask2 extends AsyncTask<Void, Void, DownloadResult>{

        private String urlStr;
        private String path;
        private Context context;
        private IPayCallback callback;
        public DownloadTask2(Context context,String url,String path,IPayCallback callback)
        {
            this.context = context;
            this.urlStr = url;
            this.path = path;
            this.callback = callback;
        }
        @Override
        protected void onPostExecute(DownloadResult result) {
            super.onPostExecute(result);

            if (callback == null) {
                return;
            }
            // 0 = success, 1 = failure
            int code = result.success == true ? 0 : 1;
            callback.onCallback(code, result.resultDes);

            if (result.success){
                // The callback is told the outcome before the install is started or the file is
                // deleted.
                ApkUtil.install(context, this.path);
            }else{
                FileDeleter.deleteFile(path);
            }

        }

        @Override
        protected DownloadResult doInBackground(Void... voids) {
            if (callback == null) {
                return null;
            }
            DownloadResult result = new DownloadResult();
            result.success = false;
            detectProxy();
            try{
                URL url = new URL(urlStr);
                HttpURLConnection httpURLConnection = null;
                if (null != mProxy) {
                    httpURLConnection = (HttpURLConnection)url.openConnection(mProxy);
                }else{
                    httpURLConnection = (HttpURLConnection)url.openConnection();
                }
                httpURLConnection.setConnectTimeout(connectTimeout);
                httpURLConnection.setReadTimeout(readTimeout);
                httpURLConnection.setDoInput(true);
                // getHeaderField opens the connection by itself, so the length is known before
                // connect(), which then does nothing more. If the header is missing, contentLen
                // keeps its previous value.
                String lengthStr = httpURLConnection.getHeaderField("content-length");
                if (info != null && !TextUtils.isEmpty(lengthStr)) {
                    info.setContentLen(Long.parseLong(lengthStr));
                }

                httpURLConnection.connect();

                InputStream inputStream = httpURLConnection.getInputStream();
                File saveFile = new File(path);
                // Any earlier file at this path is removed first, so the copy always starts from
                // an empty file.
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                saveFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(saveFile);

                int len;
                byte[] buffer = new byte[1024];
                // Stops when read returns -1 at end of stream, or when isDownload goes false. Each
                // pass copies up to 1024 bytes, and completedLen grows by the same amount, so a
                // 3000-byte body adds 1024, 1024, then 952.
                while ((len = inputStream.read(buffer)) > 0 && isDownload) {
                    fos.write(buffer, 0, len);
                    if (info != null) {
                        info.setCompletedLen(info.getCompletedLen() + len);
                    }
                }
                fos.close();
                inputStream.close();
                httpURLConnection.disconnect();
                // Success depends only on the stop flag at this point. The byte count is not
                // checked against contentLen.
                if(isDownload)
                {
                    result.success = true;
                }else{
                    result.success = false;
                }
            }catch(IOException e)
            {
                e.printStackTrace();
                result.resultDes = e.getMessage();
            }catch(Exception e)
            {
                result.resultDes = e.getMessage();
            }
            return result;
        }

        /**
         * 检测代理
         */
        private void detectProxy() {
            ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String host = android.net.Proxy.getDefaultHost();
                    int port = android.net.Proxy.getDefaultPort();

                    if (host != null) {
                        InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
                        mProxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
                    }
                }
            }
        }

    }

    private static class DownloadResult{
        boolean success;
        String resultDes;
    }

}
