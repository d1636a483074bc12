/*
 * Part of the stand-in for the Aria download library (see com.arialyy.aria.core.Aria): fetches
 * one entity's URL into its path on a worker thread, resuming a partly fetched file, and tells
 * the receiver's listeners of each step.
 */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.Aria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
    private final DownloadEntity entity;
    private final Aria.Receiver receiver;
    private volatile boolean stopRequested;

    public DownloadTask(DownloadEntity entity, Aria.Receiver receiver) {
        this.entity = entity;
        this.receiver = receiver;
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }

    /** Whole percent fetched; 0 while the size is unknown. */
    public int getPercent() {
        return entity.getFileSize() > 0 ? (int) (entity.getCurrentProgress() * 100 / entity.getFileSize()) : 0;
    }

    /** Starts fetching, unless this task is already running; a stopped one goes on where it stopped. */
    public synchronized void start() {
        if (entity.getState() == DownloadEntity.STATE_RUNNING) {
            return;
        }
        final boolean resume = entity.getState() == DownloadEntity.STATE_STOP;
        stopRequested = false;
        entity.setState(DownloadEntity.STATE_RUNNING);
        receiver.dispatch(this, DownloadEntity.STATE_WAIT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(resume);
            }
        }, "aria-" + entity.getGameID()).start();
    }

    /** Stops a running fetch; the part fetched stays for a later start. */
    public void pause() {
        stopRequested = true;
    }

    private void fetch(boolean resume) {
        HttpURLConnection conn = null;
        try {
            File file = new File(entity.getDownloadPath());
            file.getParentFile().mkdirs();
            long have = resume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(entity.getDownloadUrl()).openConnection();
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new java.io.IOException("HTTP " + code);
            }
            boolean resumed = code == HttpURLConnection.HTTP_PARTIAL;
            long done = resumed ? have : 0;
            entity.setFileSize(done + conn.getContentLengthLong());
            entity.setCurrentProgress(done);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, resumed);
            try {
                byte[] buf = new byte[16 * 1024];
                for (int n; !stopRequested && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    entity.setCurrentProgress(done);
                    receiver.dispatch(this, DownloadEntity.STATE_RUNNING);
                }
            } finally {
                out.close();
                in.close();
            }
            finish(stopRequested ? DownloadEntity.STATE_STOP : DownloadEntity.STATE_COMPLETE);
        } catch (Exception e) {
            finish(DownloadEntity.STATE_FAIL);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private synchronized void finish(int state) {
        entity.setState(state);
        receiver.dispatch(this, state);
    }
}
