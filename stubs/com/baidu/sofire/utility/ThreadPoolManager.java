// Stand-in for the security SDK's thread pools: one thread for the session's steps, a pool for
// other work.
package com.baidu.sofire.utility;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ThreadPoolManager {
    private static ThreadPoolManager sInstance;
    private final ExecutorService core = Executors.newSingleThreadExecutor();
    private final ExecutorService other = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThreadPoolManager();
        }
        return sInstance;
    }

    /** @return 1 when the task was taken, -1 when not */
    public int executeCore(Runnable task) {
        try {
            core.execute(task);
            return 1;
        } catch (RejectedExecutionException e) {
            return -1;
        }
    }

    public void execute(Runnable task) {
        other.execute(task);
    }
}
