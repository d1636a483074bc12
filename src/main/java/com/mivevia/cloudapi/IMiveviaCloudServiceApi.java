/*
 * Defines the two-call Binder interface that a service exposes to its clients, built in the same
 * Stub and Proxy pattern as the callback interface. A client gets a Proxy from asInterface and
 * uses it for two things: sending a string with transaction 1, and handing over an
 * IMiveviaCloudClientCallback with transaction 2. For the second call, the callback's binder is
 * written into the parcel and rebuilt on the service side with
 * IMiveviaCloudClientCallback.Stub.asInterface. The service can then call back into the client.
 * Transaction codes and the descriptor must match on both sides.
 */
package com.mivevia.cloudapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *  该接口定义了Nenly CloudPhone agent提供的服务
 */
public interface IMiveviaCloudServiceApi extends IInterface {
    // 向用户端发送消息
    void sendMsgToUserClient(String message) throws RemoteException;

    // 注册通知回调
    void registerCallback(IMiveviaCloudClientCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IMiveviaCloudServiceApi {
        private static final String DESCRIPTOR = "com.mivevia.cloudapi.IMiveviaCloudServiceApi";
        static final int TRANSACTION_sendMsgToUserClient = 1;
        static final int TRANSACTION_registerCallback = 2;

        public Stub() {
            // Lets a client in the same process get this object back from asInterface instead of a
            // Proxy.
            this.attachInterface(this, "com.mivevia.cloudapi.IMiveviaCloudServiceApi");
        }

        public static IMiveviaCloudServiceApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.mivevia.cloudapi.IMiveviaCloudServiceApi");
                // A local service is returned as is; a remote one is wrapped in a Proxy that
                // forwards every call through transact.
                return (IMiveviaCloudServiceApi)(iin != null && iin instanceof IMiveviaCloudServiceApi ? (IMiveviaCloudServiceApi)iin : new IMiveviaCloudServiceApi.Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // Both cases check the descriptor token before reading arguments, and read
                    // them in the order the Proxy wrote them.
                    data.enforceInterface("com.mivevia.cloudapi.IMiveviaCloudServiceApi");
                    this.sendMsgToUserClient(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.mivevia.cloudapi.IMiveviaCloudServiceApi");
                    // The callback arrives as a raw binder and is wrapped here. If the client sent
                    // a null binder, the implementation receives null; if the callback lives in
                    // this same process, it receives the original object.
                    this.registerCallback(IMiveviaCloudClientCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor string alone so the caller can check which interface
                // this binder serves.
                case 1598968902:
                    reply.writeString("com.mivevia.cloudapi.IMiveviaCloudServiceApi");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(IMiveviaCloudServiceApi impl) {
            // A second call throws even if the first default came from a different caller; a null
            // argument returns false.
            if (IMiveviaCloudServiceApi.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IMiveviaCloudServiceApi.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMiveviaCloudServiceApi getDefaultImpl() {
            return IMiveviaCloudServiceApi.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMiveviaCloudServiceApi {
            public static IMiveviaCloudServiceApi sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.mivevia.cloudapi.IMiveviaCloudServiceApi";
            }

            public void sendMsgToUserClient(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.mivevia.cloudapi.IMiveviaCloudServiceApi");
                    _data.writeString(message);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // Exceptions written by the service are rethrown from readException. The
                    // default implementation is used only when transact returns false and a
                    // default was set.
                    if (_status || IMiveviaCloudServiceApi.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IMiveviaCloudServiceApi.Stub.getDefaultImpl().sendMsgToUserClient(message);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerCallback(IMiveviaCloudClientCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.mivevia.cloudapi.IMiveviaCloudServiceApi");
                    // Only the callback's binder crosses the process boundary. A null callback is
                    // sent as a null binder, which the service side turns back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 2 has to match the registerCallback case in onTransact.
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (_status || IMiveviaCloudServiceApi.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    // The default receives the original callback object, not a binder.
                    IMiveviaCloudServiceApi.Stub.getDefaultImpl().registerCallback(callback);
                } finally {
                    // Recycled in the finally block so the pooled parcels are returned even when
                    // the service throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Stub implementation that accepts both calls and does nothing.
     */
    class Default implements IMiveviaCloudServiceApi {
        public void sendMsgToUserClient(String message) throws RemoteException {
        }

        public void registerCallback(IMiveviaCloudClientCallback callback) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
