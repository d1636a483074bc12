/*
 * Part of the stand-in for the HTTP helper that GamePlus shipped repackaged under
 * gameplus.gp.afinal (see FinalHttp): what a download reports, on the main thread.
 */
package com.bridetra.platform.single.gameplus.gp.afinal.http;

public abstract class AjaxCallBack<T> {
    /** count: bytes in all (-1 when unknown); current: bytes fetched so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo: the HTTP status, or 0 when no answer came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
