/*
 * Declares a service called across processes through Binder. Its methods take a String, usually
 * with one or more ints, and several return int arrays; it also accepts ISegmentCallback
 * listeners. Stub.asInterface gives callers either the in-process implementation or a Proxy, which
 * serialises each call into a Parcel under a numbered transaction. On the receiving side,
 * Stub.onTransact reads the fields back in the same order, invokes the implementation and writes
 * any result into the reply. Callbacks travel as binders and are rebuilt with
 * ISegmentCallback.Stub.asInterface. A default implementation, settable once, serves calls whose
 * transact returns false, and Default returns null for every array.
 */
package com.tencent.calvaza.reader.segment.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISegmentService extends IInterface {
    void clear(String str) throws RemoteException;

    int[] getAllBookTitle(String str, int i) throws RemoteException;

    int[] getAllEmail(String str, int i) throws RemoteException;

    int[] getAllUrl(String str, int i) throws RemoteException;

    void registerCallback(ISegmentCallback iSegmentCallback) throws RemoteException;

    /**
     * A null iArr arrives as null on the service side, because writeIntArray and createIntArray
     * encode null as a negative length.
     */
    void segmentChapter(String str, int i, int[] iArr, int i2) throws RemoteException;

    int[] select(String str, int i, int i2) throws RemoteException;

    void unRegisterCallback(ISegmentCallback iSegmentCallback) throws RemoteException;

    void unload(String str, int i) throws RemoteException;

    public static abstract class Stub extends Binder implements ISegmentService {
        /**
         * Every Proxy call writes this token first and every handled case checks it, so both
         * processes must agree on the exact string.
         */
        private static final String DESCRIPTOR = "com.tencent.calvaza.reader.segment.aidl.ISegmentService";
        /**
         * The codes do not follow declaration order, for example getAllEmail is 7 and getAllUrl is
         * 6. Each code must agree between the Proxy method that sends it and the case in
         * onTransact that handles it.
         */
        static final int TRANSACTION_clear = 4;
        static final int TRANSACTION_getAllBookTitle = 5;
        static final int TRANSACTION_getAllEmail = 7;
        static final int TRANSACTION_getAllUrl = 6;
        static final int TRANSACTION_registerCallback = 8;
        static final int TRANSACTION_segmentChapter = 2;
        static final int TRANSACTION_select = 1;
        static final int TRANSACTION_unRegisterCallback = 9;
        static final int TRANSACTION_unload = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder owned by a local Stub yields that same object, so
         * its methods run directly on the calling thread without marshalling. Any other binder is
         * wrapped in a new Proxy on each call.
         */
        public static ISegmentService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISegmentService)) {
                return new Proxy(iBinder);
            }
            return (ISegmentService) queryLocalInterface;
        }

        public static ISegmentService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The current value is tested before the argument, so a repeat call throws
         * IllegalStateException even with null; a first call with null returns false and sets
         * nothing.
         */
        public static boolean setDefaultImpl(ISegmentService iSegmentService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iSegmentService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iSegmentService;
                return true;
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String str = DESCRIPTOR;
            // Every code except the descriptor query goes through the switch; that query is
            // answered with the token and no enforceInterface check.
            if (code != 1598968902) {
                switch (code) {
                    case 1:
                        // enforceInterface reads the token the Proxy wrote first and throws on a
                        // mismatch before any argument is read.
                        data.enforceInterface(str);
                        // Java evaluates arguments left to right, so the String and the two ints
                        // are read in the same order Proxy.select wrote them.
                        int[] select = select(data.readString(), data.readInt(), data.readInt());
                        // The no-exception header must come before the array, because Proxy.select
                        // calls readException before createIntArray.
                        reply.writeNoException();
                        reply.writeIntArray(select);
                        return true;
                    case 2:
                        data.enforceInterface(str);
                        // The reads follow the order Proxy.segmentChapter writes: String, int,
                        // array, int. The reply carries only the exception header.
                        segmentChapter(data.readString(), data.readInt(), data.createIntArray(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface(str);
                        unload(data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface(str);
                        clear(data.readString());
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface(str);
                        int[] allBookTitle = getAllBookTitle(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeIntArray(allBookTitle);
                        return true;
                    case 6:
                        data.enforceInterface(str);
                        int[] allUrl = getAllUrl(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeIntArray(allUrl);
                        return true;
                    case 7:
                        data.enforceInterface(str);
                        int[] allEmail = getAllEmail(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeIntArray(allEmail);
                        return true;
                    case 8:
                        data.enforceInterface(str);
                        // The callback arrives as a raw binder and is rebuilt with asInterface,
                        // which gives the local object for a same-process callback, a new Proxy
                        // for a remote one, and null for a null binder.
                        registerCallback(ISegmentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface(str);
                        // A callback from another process comes back as a fresh Proxy, so the
                        // object passed here is not the same instance that registerCallback
                        // received.
                        unRegisterCallback(ISegmentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes go to Binder's default handling, which reports them as
                        // unhandled.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(str);
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISegmentService {
            /**
             * Shared by every Proxy of this interface; Stub's getDefaultImpl and setDefaultImpl
             * read and write it here.
             */
            public static ISegmentService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISegmentService.Stub.DESCRIPTOR;
            }

            /**
             * Sends the String and both ints under code 1. If transact returns false and a default
             * is set, that default's result is returned, and the reply is never read.
             */
            public int[] select(String str, int i, int i2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentService.Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeInt(i2);
                    if (!this.mRemote.transact(1, data, reply, 0) && ISegmentService.Stub.getDefaultImpl() != null) {
                        return ISegmentService.Stub.getDefaultImpl().select(str, i, i2);
                    }
                    // Throws here if the service recorded an exception, before the array is read.
                    // This keeps the read order equal to the write order in onTransact.
                    reply.readException();
                    // Returns null when the service wrote a null array.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void segmentChapter(String str, int i, int[] iArr, int i2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentService.Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeIntArray(iArr);
                    data.writeInt(i2);
                    // Falls back to the default only when transact reports failure. Otherwise it
                    // checks the reply for a remote exception, since no value comes back.
                    if (!this.mRemote.transact(2, data, reply, 0) && ISegmentService.Stub.getDefaultImpl() != null) {
                        ISegmentService.Stub.getDefaultImpl().segmentChapter(str, i, iArr, i2);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the String and the int under code 3; only the exception header is read back.
             */
            public void unload(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentService.Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    if (!this.mRemote.transact(3, data, reply, 0) && ISegmentService.Stub.getDefaultImpl() != null) {
                        ISegmentService.Stub.getDefaultImpl().unload(str, i);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The only call that carries just the String, sent under code 4.
             */
            public void clear(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentService.Stub.DESCRIPTOR);
                    data.writeString(str);
                    if (!this.mRemote.transact(4, data, reply, 0) && ISegmentService.Stub.getDefaultImpl() != null) {
                        ISegmentService.Stub.getDefaultImpl().clear(str);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same shape as select but with a single int, sent under code 5. The result may be
             * null if the service returns null.
             */
            public int[] getAllBookTitle(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentService.Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    if (!this.mRemote.transact(5, data, reply, 0) && ISegmentService.Stub.getDefaultImpl() != null) {
                        return ISegmentService.Stub.getDefaultImpl().getAllBookTitle(str, i);
                    }
                    reply.readException();
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent under code 6, which matches case 6 in onTransact.
             */
            public int[] getAllUrl(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentService.Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    if (!this.mRemote.transact(6, data, reply, 0) && ISegmentService.Stub.getDefaultImpl() != null) {
                        return ISegmentService.Stub.getDefaultImpl().getAllUrl(str, i);
                    }
                    reply.readException();
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent under code 7, which matches case 7 in onTransact.
             */
            public int[] getAllEmail(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentService.Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    if (!this.mRemote.transact(7, data, reply, 0) && ISegmentService.Stub.getDefaultImpl() != null) {
                        return ISegmentService.Stub.getDefaultImpl().getAllEmail(str, i);
                    }
                    reply.readException();
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(ISegmentCallback iSegmentCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISegmentService.Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder rather than dereferenced, and
                    // asInterface on the service side turns it back into null.
                    IBinder iBinder = null;
                    if (iSegmentCallback != null) {
                        iBinder = iSegmentCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(8, data, reply, 0) && ISegmentService.Stub.getDefaultImpl() != null) {
                        // The fallback receives the original callback object, not its binder.
                        ISegmentService.Stub.getDefaultImpl().registerCallback(iSegmentCallback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unRegisterCallback(ISegmentCallback iSegmentCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Same as registerCallback except for code 9; a null callback again travels as
                    // a null binder.
                    data.writeInterfaceToken(ISegmentService.Stub.DESCRIPTOR);
                    IBinder iBinder = null;
                    if (iSegmentCallback != null) {
                        iBinder = iSegmentCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(9, data, reply, 0) && ISegmentService.Stub.getDefaultImpl() != null) {
                        // As in registerCallback, the fallback is handed the caller's callback
                        // object itself.
                        ISegmentService.Stub.getDefaultImpl().unRegisterCallback(iSegmentCallback);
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
     * Methods with no return value do nothing, and methods returning an array return null rather
     * than an empty array, so code that falls back to Default must handle null.
     */
    public static class Default implements ISegmentService {
        public IBinder asBinder() {
            return null;
        }

        public void clear(String str) throws RemoteException {
        }

        public int[] getAllBookTitle(String str, int i) throws RemoteException {
            return null;
        }

        public int[] getAllEmail(String str, int i) throws RemoteException {
            return null;
        }

        public int[] getAllUrl(String str, int i) throws RemoteException {
            return null;
        }

        /**
         * Ignores the callback, so nothing registered here will ever be called back.
         */
        public void registerCallback(ISegmentCallback iSegmentCallback) throws RemoteException {
        }

        public void segmentChapter(String str, int i, int[] iArr, int i2) throws RemoteException {
        }

        public int[] select(String str, int i, int i2) throws RemoteException {
            return null;
        }

        public void unRegisterCallback(ISegmentCallback iSegmentCallback) throws RemoteException {
        }

        public void unload(String str, int i) throws RemoteException {
        }
    }
}
