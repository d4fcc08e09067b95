/*
 * Carries download callbacks across a Binder boundary so that a service process can report on a
 * DownloadEntry to its client. Proxy flattens each call into a Parcel: the interface token, a 1/0
 * flag for whether an entry follows, the entry itself, and for onProgress the progress int.
 * Stub.onTransact reads the same fields in the same order, chooses the handler by transaction code
 * and calls the subclass's method. Proxy and onTransact must keep the three codes and the field
 * order in step, or a call lands on the wrong method or misreads its data.
 */
package com.evsavio.multiapp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadClient extends IInterface{
    public void onUpdate(DownloadEntry entry) throws RemoteException;
    public void onComplete(DownloadEntry entry) throws RemoteException;
    public void onProgress(DownloadEntry entry, int progress) throws RemoteException;

    /**
     * A receiving object subclasses Stub and supplies the three callbacks and asBinder; calls from
     * other processes reach it through onTransact.
     */
    abstract class Stub extends Binder implements DownloadClient {

        /**
         * Proxy wraps a binder from another process, and every callback it sends becomes one
         * transact on that binder.
         */
        private static class Proxy implements DownloadClient {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void onUpdate(DownloadEntry entry) throws RemoteException {
                Parcel data=Parcel.obtain();
                Parcel reply=Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The leading int tells onTransact whether to rebuild an entry from the
                    // parcel; with 0 the callback receives null.
                    if (entry!=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call, so the caller blocks until the other
                    // side has run onUpdate and written its reply.
                    remote.transact(TRANSACTION_onUpdate,data,reply,0);
                    reply.readException();
                }finally {
                    // Both parcels came from the pool through obtain and are returned here even
                    // when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComplete(DownloadEntry entry) throws RemoteException {
                Parcel data=Parcel.obtain();
                Parcel reply=Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (entry!=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onComplete,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(DownloadEntry entry, int progress) throws RemoteException {
                Parcel data=Parcel.obtain();
                Parcel reply=Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (entry!=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // Progress is written after the entry, so the reader must consume the flag and
                    // any entry before reading this int.
                    data.writeInt(progress);
                    remote.transact(TRANSACTION_onProgress,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        /**
         * Written as the first token of every Proxy call and checked by enforceInterface on
         * receipt; asInterface also uses it as the key for queryLocalInterface.
         */
        private final static String DESCRIPTOR="com.evsavio.multiapp.service.IDownloadClient";

        /**
         * Returns null for a null binder, a same-process DownloadClient registered under
         * DESCRIPTOR as it is, and otherwise a new Proxy that sends each call as a transaction.
         */
        public static DownloadClient asInterface(IBinder obj){
            if (obj==null){
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin!=null&&iin instanceof DownloadClient){
                return (DownloadClient)iin;
            }
            return new Proxy(obj);
        }
        /**
         * Codes start at FIRST_CALL_TRANSACTION and go up by one; Proxy and onTransact share these
         * constants, so the two sides always agree.
         */
        private static final int TRANSACTION_onUpdate=IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_onComplete =IBinder.FIRST_CALL_TRANSACTION+1;
        private static final int TRANSACTION_onProgress =IBinder.FIRST_CALL_TRANSACTION+2;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
                throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onUpdate:
                    // Throws if the token Proxy wrote first does not match, before any field is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_up=null;
                    if (data.readInt()!=0){
                        entry_up = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    onUpdate(entry_up);
                    // Writes the marker that Proxy's readException consumes; if the callback
                    // throws, this line is not reached.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onComplete:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_c=null;
                    if (data.readInt()!=0){
                        entry_c = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    onComplete(entry_c);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_pro=null;
                    if (data.readInt()!=0){
                        entry_pro = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    int progress = data.readInt();
                    onProgress(entry_pro,progress);
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled here go to Binder's own onTransact.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
