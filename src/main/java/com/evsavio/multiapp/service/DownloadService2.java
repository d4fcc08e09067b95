/*
 * Defines the Binder contract for controlling downloads: a caller enqueues, queries, pauses,
 * resumes or cancels a DownloadEntry, passes or unregisters a DownloadClient, and attaches
 * notification and completion PendingIntents. Proxy turns each call into a Parcel ordered as the
 * interface token, a 1/0 entry flag with the entry, then the fields particular to that call, and
 * reads back either an int status or a flagged DownloadEntry. Stub.onTransact decodes the fields
 * in the same order, turns a client binder into a DownloadClient through
 * DownloadClient.Stub.asInterface, calls the subclass and writes the result after the no-exception
 * marker. Proxy and onTransact rely on the shared transaction codes matching one to one.
 */
package com.evsavio.multiapp.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface DownloadService2 extends IInterface {
    /**
     * enqueue, cancel, pause, unregisterClient, setNotification and setDoneIntent return an int
     * that Proxy reads from the reply after the exception marker; what its values mean is up to
     * the implementing service.
     */
    public int enqueue(DownloadEntry entry, DownloadClient client) throws RemoteException;
    public DownloadEntry query(DownloadEntry entry) throws RemoteException;
    public int cancel(DownloadEntry entry) throws RemoteException;
    public int pause(DownloadEntry entry) throws RemoteException;
    /**
     * query and resume return a DownloadEntry that may be null; the reply carries a 1/0 flag
     * before it so that null can cross the boundary.
     */
    public DownloadEntry resume(DownloadEntry entry, DownloadClient client) throws RemoteException;
    public int unregisterClient(DownloadEntry entry, DownloadClient client) throws RemoteException;
    public int setNotification(DownloadEntry entry, boolean show, String title, PendingIntent contentIntent)
            throws RemoteException;
    public int setDoneIntent(DownloadEntry entry, PendingIntent doneIntent) throws RemoteException;

    /**
     * A service subclasses Stub and implements the eight operations; the constructor registers the
     * object under DESCRIPTOR so that asInterface in the same process returns it without wrapping.
     */
    abstract class Stub extends Binder implements DownloadService2 {

        /**
         * Remote callers hold a Proxy; each method makes one blocking two-way transact and
         * recycles both parcels in finally, even when the call throws.
         */
        private static class Proxy implements DownloadService2 {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int enqueue(DownloadEntry entry, DownloadClient client) 
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The leading 1 or 0 tells onTransact whether to build a DownloadEntry from
                    // the parcel or pass null; every method of this Proxy starts with the same
                    // token, flag and entry sequence.
                    if(entry !=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    // Only the client's binder crosses the boundary; a null client is written as a
                    // null binder and reaches the service as a null DownloadClient, because
                    // DownloadClient.Stub.asInterface returns null for null.
                    data.writeStrongBinder((client!=null)?client.asBinder():null);
                    // Flags of 0 make the transact synchronous: the calling thread waits until the
                    // service's enqueue has returned and its reply is written.
                    remote.transact(TRANSACTION_enqueue,data,reply,0);
                    reply.readException();
                    // readException throws if the service side recorded an exception, so the
                    // status int is read only after a normal return.
                    return reply.readInt();
                }finally {
                    // Both parcels go back to the pool here whether the call returned, threw a
                    // RemoteException or readException rethrew a service-side exception.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadEntry query(DownloadEntry entry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(entry !=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_query,data,reply,0);
                    reply.readException();
                    // A 1 flag means the service wrote an entry after it; 0 yields null, so
                    // callers must handle a missing result.
                    return (0 != reply.readInt())?DownloadEntry.CREATOR.createFromParcel(reply):null;
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int cancel(DownloadEntry entry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(entry !=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_cancel,data,reply,0);
                    reply.readException();
                    return reply.readInt();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int pause(DownloadEntry entry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(entry !=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_pause,data,reply,0);
                    reply.readException();
                    return reply.readInt();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadEntry resume(DownloadEntry entry, DownloadClient client)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(entry !=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    // As in enqueue, the client travels as its binder, and a null client arrives
                    // at the service as null.
                    data.writeStrongBinder((client!=null)?client.asBinder():null);
                    remote.transact(TRANSACTION_resume,data,reply,0);
                    reply.readException();
                    // Uses the same flagged-entry reply as query: null when the service returned
                    // no entry.
                    return (0 != reply.readInt())?DownloadEntry.CREATOR.createFromParcel(reply):null;
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int unregisterClient(DownloadEntry entry, DownloadClient client) 
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(entry !=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder((client!=null)?client.asBinder():null);
                    remote.transact(TRANSACTION_unregisterClient,data,reply,0);
                    reply.readException();
                    return reply.readInt();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setNotification(DownloadEntry entry, boolean show, String title,
                               PendingIntent contentIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(entry !=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    // The boolean travels as an int, 1 for true and 0 for false; onTransact treats
                    // any nonzero value as true.
                    data.writeInt(show?1:0);
                    // writeString handles null, so title is sent without a presence flag.
                    data.writeString(title);
                    // A PendingIntent gets its own presence flag, written after the title. A null
                    // content intent arrives on the service side as null.
                    if (contentIntent!=null){
                        data.writeInt(1);
                        contentIntent.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // The reply holds the no-exception marker and then the int status, which
                    // onTransact writes after setNotification returns.
                    remote.transact(TRANSACTION_setNotification,data,reply,0);
                    reply.readException();
                    return reply.readInt();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setDoneIntent(DownloadEntry entry, PendingIntent doneIntent)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (entry!=null){
                        data.writeInt(1);
                        entry.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // The done intent follows the entry and its flag, and the service side reads
                    // the two in this same order.
                    if(doneIntent != null){
                        data.writeInt(1);
                        doneIntent.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_setDoneIntent,data,reply,0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


        }
        /**
         * attachInterface makes queryLocalInterface(DESCRIPTOR) on this binder return this object,
         * which is how asInterface skips parceling for same-process callers.
         */
        public Stub(){
            this.attachInterface(this,DESCRIPTOR);
        }
        /**
         * Every Proxy call writes this token first and enforceInterface in onTransact verifies it,
         * so a parcel built for another descriptor is rejected.
         */
        private static final String DESCRIPTOR="com.evsavio.multiapp.service.IDownloadService";

        /**
         * Returns null for a null binder, the Stub itself when it lives in this process, and
         * otherwise a new Proxy that marshals every call; callers get the same interface either
         * way.
         */
        public static DownloadService2 asInterface(IBinder obj){
            if (null==obj){
                return null;
            }
            IInterface iin=obj.queryLocalInterface(DESCRIPTOR);
            if (iin!=null&&iin instanceof DownloadService2){
                return (DownloadService2)iin;
            }
            return new Proxy(obj);
        }

        /**
         * The stub is itself the binder, so handing asBinder() to another process lets that
         * process reach onTransact.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes go up by one from FIRST_CALL_TRANSACTION in the order the interface declares its
         * methods, ending with setDoneIntent at FIRST_CALL_TRANSACTION+7; each constant must keep
         * naming the same method on both sides.
         */
        private static final int TRANSACTION_enqueue=IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_query=IBinder.FIRST_CALL_TRANSACTION+1;
        private static final int TRANSACTION_cancel=IBinder.FIRST_CALL_TRANSACTION+2;
        private static final int TRANSACTION_pause=IBinder.FIRST_CALL_TRANSACTION+3;
        private static final int TRANSACTION_resume=IBinder.FIRST_CALL_TRANSACTION+4;
        private static final int TRANSACTION_unregisterClient=IBinder.FIRST_CALL_TRANSACTION+5;
        private static final int TRANSACTION_setNotification=IBinder.FIRST_CALL_TRANSACTION+6;
        private static final int TRANSACTION_setDoneIntent=IBinder.FIRST_CALL_TRANSACTION+7;


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
                throws RemoteException {
            switch (code){
                // Answers a descriptor query with DESCRIPTOR so that a caller can learn which
                // interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_enqueue:
                    // enforceInterface checks the token Proxy wrote first and throws on a
                    // mismatch, so no field is read from a parcel meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_enq=null;
                    if (data.readInt()!=0){
                        entry_enq = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    // readStrongBinder yields the client's binder; asInterface turns it into null
                    // for null, the local object for a same-process client, or a
                    // DownloadClient.Stub.Proxy that sends callbacks back across Binder.
                    DownloadClient client = DownloadClient.Stub.asInterface(data.readStrongBinder());
                    int rst1=enqueue(entry_enq,client);
                    // writeNoException comes before the status int because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(rst1);
                    return true;
                case TRANSACTION_query:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_q=null;
                    if (data.readInt()!=0){
                        entry_q = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    DownloadEntry _result = query(entry_q);
                    reply.writeNoException();
                    // A null query result is sent as a 0 flag; otherwise
                    // PARCELABLE_WRITE_RETURN_VALUE tells the entry it is being written as a
                    // return value.
                    if(_result!=null){
                        reply.writeInt(1);
                        _result.writeToParcel(reply,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_cancel:
                    // cancel and pause each read only the flagged entry before calling the
                    // subclass, and each answers with its int status.
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_c=null;
                    if (data.readInt()!=0){
                        entry_c = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    int rst2=cancel(entry_c);
                    reply.writeNoException();
                    reply.writeInt(rst2);
                    return true;
                case TRANSACTION_pause:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_p=null;
                    if (data.readInt()!=0){
                        entry_p = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    int rst3=pause(entry_p);
                    reply.writeNoException();
                    reply.writeInt(rst3);
                    return true;
                case TRANSACTION_resume:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_r=null;
                    if (data.readInt()!=0){
                        entry_r = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    // This is the same conversion as in enqueue: the resume client may be local,
                    // remote or null.
                    DownloadClient client_r = DownloadClient.Stub.asInterface(data.readStrongBinder());
                    DownloadEntry _result_r = resume(entry_r,client_r);
                    reply.writeNoException();
                    if(_result_r!=null){
                        reply.writeInt(1);
                        _result_r.writeToParcel(reply,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_unregisterClient:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_ur=null;
                    if (data.readInt()!=0){
                        entry_ur = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    // For a remote client, asInterface builds a new Proxy on every call, so the
                    // DownloadClient here is not the object that was passed to enqueue even when
                    // the underlying binders are the same.
                    DownloadClient client_ur = DownloadClient.Stub.asInterface(data.readStrongBinder());
                    int rst5=unregisterClient(entry_ur,client_ur);
                    reply.writeNoException();
                    reply.writeInt(rst5);
                    return true;
                case TRANSACTION_setNotification:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_notify=null;
                    if (data.readInt()!=0){
                        entry_notify = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    // Any nonzero int reads as true, matching the 1 or 0 that Proxy writes.
                    boolean show = data.readInt()!=0;
                    String title = data.readString();
                    // The content intent is read only after the title, mirroring the order Proxy
                    // wrote them.
                    PendingIntent pi = data.readInt()!=0?
                            PendingIntent.CREATOR.createFromParcel(data):null;
                    int rst6=setNotification(entry_notify,show,title,pi);
                    reply.writeNoException();
                    reply.writeInt(rst6);
                    return true;
                case TRANSACTION_setDoneIntent:
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry entry_done=null;
                    if (data.readInt()!=0){
                        entry_done=DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    // pi_done stays null when the flag read below is 0.
                    PendingIntent pi_done=null;
                    if (data.readInt()!=0){
                        pi_done=PendingIntent.CREATOR.createFromParcel(data);
                    }
                    // The entry and the intent may each be null when they reach setDoneIntent; the
                    // int it returns is written after the marker.
                    int rst=setDoneIntent(entry_done,pi_done);
                    reply.writeNoException();
                    reply.writeInt(rst);
                    return true;
            }
            // Codes not matched above, including any added later without a case here, go to
            // Binder's own onTransact.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
