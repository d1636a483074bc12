/*
 * Stand-in for the HTTP helper that GamePlus shipped repackaged under gameplus.gp.afinal, which
 * cannot be had. Written from its one caller (DownloadUtil.downloadFile): download(...) makes a
 * task that b() runs on a worker thread, fetching the URL into the file (going on from a partly
 * fetched file when resume is asked and the server allows it) and reporting to the AjaxCallBack
 * on the main thread.
 */
package com.bridetra.platform.single.gameplus.gp.afinal;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.single.gameplus.gp.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    public Download download(String url, String target, boolean resume, AjaxCallBack<File> callBack) {
        return new Download(url, new File(target), resume, callBack);
    }

    public static class Download {
        private final String url;
        private final File file;
        private final boolean resume;
        private final AjaxCallBack<File> callBack;
        private final Handler main = new Handler(Looper.getMainLooper());

        Download(String url, File file, boolean resume, AjaxCallBack<File> callBack) {
            this.url = url;
            this.file = file;
            this.resume = resume;
            this.callBack = callBack;
        }

        /** Starts the download. */
        public Download b() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            }, "finalhttp").start();
            return this;
        }

        private void fetch() {
            int status = 0;
            try {
                file.getParentFile().mkdirs();
                long have = resume && file.exists() ? file.length() : 0;
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                status = conn.getResponseCode();
                if (status >= 400) {
                    throw new java.io.IOException("HTTP " + status);
                }
                boolean append = status == HttpURLConnection.HTTP_PARTIAL;
                long done = append ? have : 0;
                final long count = conn.getContentLengthLong() < 0 ? -1 : done + conn.getContentLengthLong();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buf = new byte[16 * 1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        final long current = done;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(count, current);
                            }
                        });
                    }
                } finally {
                    out.close();
                    in.close();
                    conn.disconnect();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(file);
                    }
                });
            } catch (final Exception e) {
                final int errorNo = status;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(e, errorNo, e.getMessage());
                    }
                });
            }
        }
    }
}
