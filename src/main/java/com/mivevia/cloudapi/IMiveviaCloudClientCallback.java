/*
 * Defines a one-method Binder interface for passing a string message into the process that
 * implements it. Stub is the receiving side: a subclass supplies onReceiveMsgFromClient, and
 * onTransact unpacks each incoming transaction and calls it. Proxy is the sending side:
 * asInterface hands it out for a binder from another process, and it packs the string into a
 * Parcel and sends it as transaction 1. Sender and receiver must use the same descriptor string
 * and transaction code. A default implementation can be installed once per process to take calls
 * that the remote side does not handle.
 */
package com.mivevia.cloudapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *  作为AIDL回调接口接收来自客户端的消息
 */
public interface IMiveviaCloudClientCallback extends IInterface {
    void onReceiveMsgFromClient(String message) throws RemoteException;

    abstract class Stub extends Binder implements IMiveviaCloudClientCallback {
        private static final String DESCRIPTOR = "com.mivevia.cloudapi.IMiveviaCloudClientCallback";
        static final int TRANSACTION_onReceiveMsgFromClient = 1;

        public Stub() {
            // Registering this object under the descriptor makes queryLocalInterface return the
            // object itself, so callers in the same process skip parceling.
            this.attachInterface(this, "com.mivevia.cloudapi.IMiveviaCloudClientCallback");
        }

        public static IMiveviaCloudClientCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A binder that lives in this process yields the local object here. A remote
                // binder yields null, so calls go through a new Proxy wrapper, and a null binder
                // gives a null result.
                IInterface iin = obj.queryLocalInterface("com.mivevia.cloudapi.IMiveviaCloudClientCallback");
                return (IMiveviaCloudClientCallback)(iin != null && iin instanceof IMiveviaCloudClientCallback ? (IMiveviaCloudClientCallback)iin : new IMiveviaCloudClientCallback.Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // The call is rejected unless the first token in the parcel is this
                    // descriptor, which the Proxy writes first. Reads must mirror the write order:
                    // the token, then one string.
                    data.enforceInterface("com.mivevia.cloudapi.IMiveviaCloudClientCallback");
                    this.onReceiveMsgFromClient(data.readString());
                    reply.writeNoException();
                    return true;
                // This code asks for the descriptor, and the reply holds only that string, with no
                // exception header.
                case 1598968902:
                    reply.writeString("com.mivevia.cloudapi.IMiveviaCloudClientCallback");
                    return true;
                default:
                    // Any other code gets Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(IMiveviaCloudClientCallback impl) {
            // Only one default can ever be set. Once one is stored, any further call throws, and a
            // null argument returns false and stores nothing.
            if (IMiveviaCloudClientCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IMiveviaCloudClientCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMiveviaCloudClientCallback getDefaultImpl() {
            return IMiveviaCloudClientCallback.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMiveviaCloudClientCallback {
            public static IMiveviaCloudClientCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.mivevia.cloudapi.IMiveviaCloudClientCallback";
            }

            public void onReceiveMsgFromClient(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.mivevia.cloudapi.IMiveviaCloudClientCallback");
                    _data.writeString(message);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // If the remote handled the call, or no default exists, any exception the
                    // remote wrote into the reply is rethrown here. The default gets the call only
                    // when transact returns false and a default is set.
                    if (_status || IMiveviaCloudClientCallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IMiveviaCloudClientCallback.Stub.getDefaultImpl().onReceiveMsgFromClient(message);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it cannot itself be sent across
     * processes.
     */
    class Default implements IMiveviaCloudClientCallback {
        public void onReceiveMsgFromClient(String message) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
