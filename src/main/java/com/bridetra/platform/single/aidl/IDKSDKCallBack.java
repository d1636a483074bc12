/*
 * Defines a binder callback that carries one string. Stub is subclassed to receive it, and Proxy2
 * sends it across processes. asInterface returns the local object when the binder was registered
 * in this process and otherwise wraps it in Proxy2. Proxy2's onCallback writes the descriptor and
 * the string into a parcel, and Stub's onTransact reads them back in the same order before calling
 * the subclass's onCallback.
 */
package com.bridetra.platform.single.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDKSDKCallBack extends IInterface {

    void onCallback(String result) throws RemoteException;

    public static abstract class Stub extends Binder implements IDKSDKCallBack {
        private static final String DESCRIPTOR = "com.bridetra.platform.single.aidl.IDKSDKCallBack";

        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION; both sides must use the same code and DESCRIPTOR,
         * or the call falls through to Binder's default handling.
         */
        static final int TRANSACTION_callback = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns it
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDKSDKCallBack asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDKSDKCallBack)
                return (IDKSDKCallBack) iin;

            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this ;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callback:
                    // Throws SecurityException if the sender wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    String result = data.readString();
                    onCallback(result);
                    reply.writeNoException();
                    return true;

            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements IDKSDKCallBack {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onCallback(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    // Flags 0 make a blocking two-way call; readException rethrows any exception
                    // the receiving side reported.
                    remote.transact(TRANSACTION_callback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
