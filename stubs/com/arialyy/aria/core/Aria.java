/*
 * Stand-in for the Aria download library (com.arialyy.aria) in the form the SDK calls it: the
 * served me.laoyuyu.aria 3.8.16 artifacts have another, annotation-based API (no nested
 * DownloadSchedulerListener, no game fields on DownloadEntity). Written from the callers: it
 * really downloads over HTTP on a worker thread (resuming a paused file with a Range request),
 * keeps the entities in memory, and tells every scheduler listener on the main thread when a task
 * starts, runs, stops, fails, completes, and when the downloaded package is installed.
 */
package com.arialyy.aria.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class Aria {
    private static Receiver receiver;
    private static Context app;

    /** The download receiver, listening for package installs on each application it is given. */
    public static synchronized Receiver download(Object obj) {
        if (receiver == null) {
            receiver = new Receiver();
        }
        Context context = ((Context) obj).getApplicationContext();
        if (context != app) {
            app = context;
            receiver.watchInstalls(app);
        }
        return receiver;
    }

    /** Told of a task's events on the main thread; override the ones wanted. */
    public static abstract class DownloadSchedulerListener {
        public void onPre(DownloadTask task) {
        }

        public void onTaskPre(DownloadTask task) {
        }

        public void onTaskAdd(DownloadTask task) {
        }

        public void onTaskStart(DownloadTask task) {
        }

        public void onTaskResume(DownloadTask task) {
        }

        public void onTaskStop(DownloadTask task) {
        }

        public void onTaskCancel(DownloadTask task) {
        }

        public void onTaskFail(DownloadTask task) {
        }

        public void onTaskComplete(DownloadTask task) {
        }

        public void onTaskRunning(DownloadTask task) {
        }

        public void onTaskChecking(DownloadTask task) {
        }

        public void onTaskInstalled(DownloadTask task) {
        }
    }

    public static class Receiver {
        private final List<DownloadSchedulerListener> listeners = new ArrayList<DownloadSchedulerListener>();
        private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        private final Handler main = new Handler(Looper.getMainLooper());

        void watchInstalls(Context app) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String pkg = intent.getData().getSchemeSpecificPart();
                    for (DownloadEntity entity : DownloadEntity.all()) {
                        if (pkg.equals(entity.getPackageName())) {
                            entity.setState(DownloadEntity.STATE_INSTALLED);
                            dispatch(load(entity), DownloadEntity.STATE_INSTALLED);
                        }
                    }
                }
            }, filter);
        }

        public synchronized void addSchedulerListener(DownloadSchedulerListener listener) {
            listeners.add(listener);
        }

        /** The task for this URL: the known entity's, or a new entity's with no path yet. */
        public DownloadTask load(String url) {
            DownloadEntity entity = DownloadEntity.findData(DownloadEntity.class, "downloadUrl=?", url);
            if (entity == null) {
                entity = new DownloadEntity();
                entity.setDownloadUrl(url);
            }
            return load(entity);
        }

        /**
         * The task for this entity. A new entity replaces the known one of its URL, unless that
         * one is running: then the running task is answered.
         */
        public synchronized DownloadTask load(DownloadEntity entity) {
            for (DownloadTask task : tasks) {
                DownloadEntity known = task.getDownloadEntity();
                if (known == entity || (known.getDownloadUrl().equals(entity.getDownloadUrl())
                        && known.getState() == DownloadEntity.STATE_RUNNING)) {
                    return task;
                }
            }
            DownloadEntity.store(entity);
            DownloadTask task = new DownloadTask(entity, this);
            tasks.add(task);
            return task;
        }

        /** Entities whose package is not installed yet, finished or not. */
        public List<DownloadEntity> getEntityUncompleteAndUnInstalled() {
            List<DownloadEntity> out = new ArrayList<DownloadEntity>();
            for (DownloadEntity entity : DownloadEntity.all()) {
                if (entity.getState() != DownloadEntity.STATE_INSTALLED) {
                    out.add(entity);
                }
            }
            return out;
        }

    /** Tells every listener, on the main thread, that the task reached this state. */
        public void dispatch(final DownloadTask task, final int state) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    List<DownloadSchedulerListener> copy;
                    synchronized (Receiver.this) {
                        copy = new ArrayList<DownloadSchedulerListener>(listeners);
                    }
                    for (DownloadSchedulerListener l : copy) {
                        switch (state) {
                            case DownloadEntity.STATE_WAIT:
                                l.onPre(task);
                                l.onTaskStart(task);
                                break;
                            case DownloadEntity.STATE_RUNNING:
                                l.onTaskRunning(task);
                                break;
                            case DownloadEntity.STATE_COMPLETE:
                                l.onTaskComplete(task);
                                break;
                            case DownloadEntity.STATE_STOP:
                                l.onTaskStop(task);
                                break;
                            case DownloadEntity.STATE_FAIL:
                                l.onTaskFail(task);
                                break;
                            case DownloadEntity.STATE_INSTALLED:
                                l.onTaskInstalled(task);
                                break;
                        }
                    }
                }
            });
        }
    }
}
