/*
 * Lazily creates one NetRequestManager under LOCK and exposes it only through the NetRequester
 * interface. ensureInstance lets a caller force creation early, which matters because the
 * manager's response Handler binds to the Looper of the thread that first creates it.
 */
package com.bridetra.platform.single.net;

/**
 * 封装NetRequestManager的初始化
 */
public class NetManagerHolder {

    private static final Object LOCK = new Object();

    private static NetManagerHolder instance = null;

    private NetRequestManager requester = null;

    private NetManagerHolder() {
        requester = new NetRequestManager();
    }

    public static void ensureInstance() {
        getInstance();
    }

    public static NetRequester getRequester() {
        return getInstance().requester;
    }

    private static NetManagerHolder getInstance() {
        synchronized (LOCK) {
            if (instance == null) instance = new NetManagerHolder();
        }

        return instance;
    }
}
