/*
 * Carries two callbacks, each with a String and an int, from one process to another over Binder.
 * Stub is the receiving side: asInterface returns the local object when the binder lives in this
 * process, and otherwise wraps it in Proxy. Proxy packs the arguments into a Parcel and transacts
 * them, and onTransact reads the same fields back in the same order before calling the
 * implementation. Proxy's static sDefaultImpl is shared by every proxy and can be set only once.
 * Default does nothing.
 */
package com.tencent.calvaza.reader.segment.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISegmentCallback extends IInterface {
    void chapterLoadFinish(String str, int i) throws RemoteException;

    void segmentFinished(String str, int i) throws RemoteException;

    public static abstract class Stub extends Binder implements ISegmentCallback {
        /**
         * Written at the head of every outgoing Parcel and checked by enforceInterface on arrival,
         * so both sides must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.tencent.calvaza.reader.segment.aidl.ISegmentCallback";
        /**
         * These codes must match the numbers Proxy passes to transact and the branches in
         * onTransact; changing one side alone routes a call to the wrong method.
         */
        static final int TRANSACTION_chapterLoadFinish = 2;
        static final int TRANSACTION_segmentFinished = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISegmentCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // For a binder owned by a Stub in this process, this returns the object registered by
            // attachInterface in the constructor, so calls skip Parcel marshalling.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A null or differently typed result means the binder is remote or serves another
            // interface, so calls go through a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISegmentCallback)) {
                return new Proxy(iBinder);
            }
            return (ISegmentCallback) queryLocalInterface;
        }

        public static ISegmentCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The existing value is checked first, so a second call throws even when its argument is
         * null; a first call with null returns false and leaves the slot empty.
         */
        public static boolean setDefaultImpl(ISegmentCallback iSegmentCallback) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iSegmentCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iSegmentCallback;
                return true;
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String str = DESCRIPTOR;
            // Both handled codes read the String before the int, the order Proxy writes them, and
            // reading in another order would misparse the Parcel.
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface(str);
                    chapterLoadFinish(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                } else if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(str);
                    return true;
                }
            } else {
                data.enforceInterface(str);
                segmentFinished(data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISegmentCallback {
            public static ISegmentCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISegmentCallback.Stub.DESCRIPTOR;
            }

            public void segmentFinished(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentCallback.Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    // When transact returns false and a default implementation is set, the call is
                    // repeated locally on it. Otherwise readException rethrows any exception the
                    // remote side wrote into the reply.
                    if (!this.mRemote.transact(1, data, reply, 0) && ISegmentCallback.Stub.getDefaultImpl() != null) {
                        ISegmentCallback.Stub.getDefaultImpl().segmentFinished(str, i);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Both Parcels come from a shared pool and are recycled in finally, so an
                    // exception from transact or readException does not leak them.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void chapterLoadFinish(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentCallback.Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    if (!this.mRemote.transact(2, data, reply, 0) && ISegmentCallback.Stub.getDefaultImpl() != null) {
                        ISegmentCallback.Stub.getDefaultImpl().chapterLoadFinish(str, i);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Its asBinder returns null and its methods ignore their arguments, so it can be passed to
     * setDefaultImpl as a silent fallback.
     */
    public static class Default implements ISegmentCallback {
        public IBinder asBinder() {
            return null;
        }

        public void chapterLoadFinish(String str, int i) throws RemoteException {
        }

        public void segmentFinished(String str, int i) throws RemoteException {
        }
    }
}
