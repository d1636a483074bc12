/*
 * Binder callback contract through which the download side reports that an item started, paused,
 * failed or finished. It follows the same Stub/Proxy2 pattern as a normal AIDL interface: Proxy2
 * writes a presence flag and the optional GPDownloadItemInput, and Stub.onTransact reads them back
 * and calls the matching method. Each of the four proxy calls is sent with FLAG_ONEWAY and no
 * reply parcel. The sender therefore does not wait for the callback to run and gets no exception
 * back from it, and the stub writes nothing into a reply.
 */
package com.bridetra.platform.single.gameplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;

public interface IDownloadListener extends IInterface {
	
    public void onDownloadStart(GPDownloadItemInput itemInput)
            throws RemoteException;	

    public void onDownloadPause(GPDownloadItemInput itemInput)
            throws RemoteException;
    
    public void onDownloadError(GPDownloadItemInput itemInput)
            throws RemoteException;
    
    public void onDownloadFinish(GPDownloadItemInput itemInput)
            throws RemoteException;
    
    
    public static abstract class Stub extends Binder implements
    IDownloadListener {
        /**
         * Must match on both sides: the proxy writes it as the token, and enforceInterface rejects
         * a parcel carrying any other token.
         */
        private static final java.lang.String DESCRIPTOR = "com.bridetra.platform.single.gameplus.service.IDownloadListener";

        /** Constructs the stub and attaches it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDownloadListener
         * interface, generating a proxy if needed.
         */
        public static IDownloadListener asInterface(IBinder binder) {
            // A null binder yields null; callers must check before invoking callbacks.
            if (binder == null) {
                return null;
            }
            // Inside the same process, the Stub itself is returned and callbacks run directly,
            // without one-way semantics.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDownloadListener) {
                return (IDownloadListener) iin;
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
            // Replies with the descriptor when the framework asks which interface this binder
            // implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onDownloadStart: {
                // Refuses a parcel whose token does not match DESCRIPTOR before anything else is
                // read.
                data.enforceInterface(DESCRIPTOR);
                
                GPDownloadItemInput item = null;
                // The flag is 1 when the proxy wrote an item and 0 when it passed null, in which
                // case the callback receives null.
                if (0 != data.readInt()){
                	item = GPDownloadItemInput.CREATOR.createFromParcel(data);
                }
                this.onDownloadStart(item);
                // No writeNoException here: the proxy sends this code one-way with no reply
                // parcel, so there is nothing to report into. Returning true marks the code as
                // handled.
                return true;
            }
            case TRANSACTION_onDownloadPause: {
                data.enforceInterface(DESCRIPTOR);
                
                GPDownloadItemInput item = null;
                if (0 != data.readInt()){
                	item = GPDownloadItemInput.CREATOR.createFromParcel(data);
                }
                this.onDownloadPause(item);
                return true;
            }
            case TRANSACTION_onDownloadError: {
                data.enforceInterface(DESCRIPTOR);
                
                GPDownloadItemInput item = null;
                if (0 != data.readInt()){
                	item = GPDownloadItemInput.CREATOR.createFromParcel(data);
                }
                this.onDownloadError(item);
                return true;
            }   
            case TRANSACTION_onDownloadFinish: {
                data.enforceInterface(DESCRIPTOR);
                
                GPDownloadItemInput item = null;
                if (0 != data.readInt()){
                	item = GPDownloadItemInput.CREATOR.createFromParcel(data);
                }
                this.onDownloadFinish(item);
                return true;
            }                           
            }
            // Any code outside the four callback codes and the descriptor query goes to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements
        IDownloadListener {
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

			@Override
			public void onDownloadStart(GPDownloadItemInput itemInput)
					throws RemoteException {
                // Only a data parcel is obtained, because a one-way transaction takes no reply.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != itemInput){
                    	data.writeInt(1);
                    	itemInput.writeToParcel(data, 0);	
                    }else{
                    	data.writeInt(0);
                    }  
                    // FLAG_ONEWAY lets transact return without waiting for onDownloadStart on the
                    // other side, so failures inside that callback never reach this caller.
                    remote.transact(Stub.TRANSACTION_onDownloadStart, data, null, FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool even when transact throws.
                    data.recycle();
                }
			}

			@Override
			public void onDownloadPause(GPDownloadItemInput itemInput)
					throws RemoteException {
				Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != itemInput){
                    	data.writeInt(1);
                    	itemInput.writeToParcel(data, 0);	
                    }else{
                    	data.writeInt(0);
                    }                    
                    // Same one-way pattern as onDownloadStart, under the pause code.
                    remote.transact(Stub.TRANSACTION_onDownloadPause, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
				
			}

			@Override
			public void onDownloadError(GPDownloadItemInput itemInput)
					throws RemoteException {
				Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != itemInput){
                    	data.writeInt(1);
                    	itemInput.writeToParcel(data, 0);	
                    }else{
                    	data.writeInt(0);
                    }                    
                    // Same one-way send under the error code. An error report, like the others, is
                    // not confirmed by the receiver.
                    remote.transact(Stub.TRANSACTION_onDownloadError, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }			}

			@Override
			public void onDownloadFinish(GPDownloadItemInput itemInput)
					throws RemoteException {
				Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != itemInput){
                    	data.writeInt(1);
                    	itemInput.writeToParcel(data, 0);	
                    }else{
                    	data.writeInt(0);
                    }                    
                    // Same one-way send under the finish code. Because the calls do not wait,
                    // these four notifications carry no delivery confirmation back to the sender.
                    remote.transact(Stub.TRANSACTION_onDownloadFinish, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
			}
        }
        
        /**
         * The four codes are consecutive offsets from FIRST_CALL_TRANSACTION, in declaration
         * order. Changing one on only one side would route a callback to the wrong method.
         */
        static final int TRANSACTION_onDownloadStart = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDownloadPause = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDownloadError = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDownloadFinish = (IBinder.FIRST_CALL_TRANSACTION + 3);
        
    }
}
