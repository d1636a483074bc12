/*
 * Carries a caller name and a download-listener binder through a parcel so the receiving process
 * can call back into the sender.
 */
package com.bridetra.platform.single.gameplus.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridetra.platform.single.gameplus.service.IDownloadListener;

/**
 * What a download request hands the GamePlus download service: the caller's name and the binder
 * the service reports the download's steps to.
 */
public class AidlListener implements Parcelable {
    private final String caller;
    private final IDownloadListener listener;

    public AidlListener(String caller, IDownloadListener listener) {
        this.caller = caller;
        this.listener = listener;
    }

    public static final Creator<AidlListener> CREATOR = new Creator<AidlListener>() {
        @Override
        public AidlListener createFromParcel(Parcel in) {
            // The binder is read after the string, matching writeToParcel; Stub.asInterface turns
            // it into a callable IDownloadListener, which is a proxy when the sender lives in
            // another process.
            return new AidlListener(in.readString(), IDownloadListener.Stub.asInterface(in.readStrongBinder()));
        }

        @Override
        public AidlListener[] newArray(int size) {
            return new AidlListener[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(caller);
        // listener must be non-null here, since asBinder is called on it directly.
        out.writeStrongBinder(listener.asBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
