/*
 * Binder IPC contract for asking another process to download either one GPDownloadItemInput or a
 * list of them, each time with an AidlListener. On the caller side, Proxy2 writes the arguments
 * into a Parcel and calls transact. On the receiving side, Stub.onTransact reads them back in the
 * same order and calls the concrete download or downloadBatch. Both calls are synchronous: the
 * proxy blocks until the stub has run and then checks the reply for an exception.
 */
package com.bridetra.platform.single.gameplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;

import java.util.List;

public interface IDownloadInterface extends IInterface {
    public void download(GPDownloadItemInput item, AidlListener listener)
            throws RemoteException;
    public void downloadBatch(List<GPDownloadItemInput> items, AidlListener listener)
            throws RemoteException;    
    
    public static abstract class Stub extends Binder implements
            IDownloadInterface {
        /**
         * Written as the interface token by the proxy and checked by enforceInterface in the stub,
         * so both processes must use this exact string.
         */
        private static final java.lang.String DESCRIPTOR = "com.bridetra.platform.single.gameplus.service.IDownloadInterface";

        /** Constructs the stub and attaches it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDownloadInterface
         * interface, generating a proxy if needed.
         */
        public static IDownloadInterface asInterface(IBinder binder) {
            // A null binder gives a null interface rather than a proxy.
            if (binder == null) {
                return null;
            }
            // If the binder lives in this process, the local Stub is returned and calls skip
            // parceling; only a remote binder is wrapped in Proxy2.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDownloadInterface) {
                return (IDownloadInterface) iin;
            }
            return new Proxy2(binder);
        }

        /** Returns the native Binder object.  Used for implementing
            * IPC. */
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query with this interface's name.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_download: {
                data.enforceInterface(DESCRIPTOR);
                AidlListener listener = null;
                GPDownloadItemInput item = null;
                // Each nullable argument is preceded by an int flag, which must be read in the
                // order Proxy2.download wrote it: item flag and item, then listener flag and
                // listener. A flag of 0 leaves that argument null.
                if (0 != data.readInt()){
                	item = GPDownloadItemInput.CREATOR.createFromParcel(data);
                }

                if (0 != data.readInt()){
                	listener = AidlListener.CREATOR.createFromParcel(data);
                }
                this.download(item,listener);
                // Marks success in the reply, so the caller's readException returns normally.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_downloadBatch: {
                data.enforceInterface(DESCRIPTOR);
                AidlListener listener = null;
                List<GPDownloadItemInput> items = null;
                // The list carries no presence flag; writeTypedList writes a count of -1 for a
                // null list, and createTypedArrayList then returns null.
                items = data.createTypedArrayList(GPDownloadItemInput.CREATOR);
                if (0 != data.readInt()){
                	listener = AidlListener.CREATOR.createFromParcel(data);
                }
                this.downloadBatch(items,listener);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements
                IDownloadInterface {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void downloadBatch(List<GPDownloadItemInput> items, AidlListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Unlike the listener, the list is written without a 1/0 flag, matching
                    // createTypedArrayList on the stub side.
                    data.writeTypedList(items);
                    if (null != listener){
                    	data.writeInt(1);
                    	listener.writeToParcel(data, 0);	
                    }else{
                    	data.writeInt(0);
                    }      
                    // Flags 0 make this a blocking call that waits for the stub's reply.
                    remote.transact(Stub.TRANSACTION_downloadBatch, data, reply, 0);
                    // Rethrows any exception the stub side recorded in the reply.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

			@Override
			public void download(GPDownloadItemInput item, AidlListener listener)
					throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != item){
                    	data.writeInt(1);
                    	item.writeToParcel(data, 0);	
                    }else{
                    	data.writeInt(0);
                    }
                    
                    if (null != listener){
                    	data.writeInt(1);
                    	listener.writeToParcel(data, 0);	
                    }else{
                    	data.writeInt(0);
                    }                    
                    
                    remote.transact(Stub.TRANSACTION_download, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
			}
        }
        
        /**
         * download uses offset 1 and downloadBatch uses offset 0, the reverse of their declaration
         * order. Proxy and stub must use these same codes.
         */
        static final int TRANSACTION_download = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_downloadBatch = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

}
