/*
 * Declares a cross-process contract over Android Binder with four typed lookups keyed by user id,
 * integer domain and string key, a readiness query, a byte-array key fetch and two account
 * strings. A client turns an IBinder into an IDbDataService with Stub.asInterface, which yields
 * the local Stub in the same process or a new Proxy otherwise. Proxy writes the interface token
 * and arguments into a Parcel and calls transact with a fixed code; Stub.onTransact on the service
 * side reads them back in the same order, calls its own implementation and writes a no-exception
 * header followed by the result. A single static fallback, set once through setDefaultImpl,
 * answers proxy calls whose transaction the remote side does not handle.
 */
package com.tencent.calvaza.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every getDomain*Value method takes the same four arguments, with the default passed as a String
 * whatever the result type; any of the methods can throw RemoteException when the Binder call
 * fails.
 */
public interface IDbDataService extends IInterface {

    int getDomainIntValue(String userId, int domain, String key,
                          String defaultVal) throws RemoteException;

    long getDomainLongValue(String userId, int domain, String key,
                            String defaultVal) throws RemoteException;

    String getDomainStringValue(String userId, int domain, String key,
                                String defaultVal) throws RemoteException;

    boolean getDomainBooleanValue(String userId, int domain, String key,
                                  String defaultVal) throws RemoteException;

    boolean isDbDataInit() throws RemoteException;

    /**
     * The returned array may be null, since a null array survives the Binder round trip as null.
     */
    byte[] getStorageKey(String userId, int type) throws RemoteException;

    String getLoginAccountVid() throws RemoteException;

    String getLoginAccountAccessToken() throws RemoteException;

    /**
     * Neutral implementation returning 0, false or null from every method and a null binder, so it
     * has no process behind it; it can serve as the argument to Stub.setDefaultImpl.
     */
    class Default implements IDbDataService {
        @Override
        public int getDomainIntValue(String userId, int domain, String key, String defaultVal) throws RemoteException {
            return 0;
        }

        @Override
        public long getDomainLongValue(String userId, int domain, String key, String defaultVal) throws RemoteException {
            return 0;
        }

        @Override
        public String getDomainStringValue(String userId, int domain, String key, String defaultVal) throws RemoteException {
            return null;
        }

        @Override
        public boolean getDomainBooleanValue(String userId, int domain, String key, String defaultVal) throws RemoteException {
            return false;
        }

        @Override
        public boolean isDbDataInit() throws RemoteException {
            return false;
        }

        @Override
        public byte[] getStorageKey(String decodeKey, int encodeNumber) throws RemoteException {
            return null;
        }

        @Override
        public String getLoginAccountVid() throws RemoteException {
            return null;
        }

        @Override
        public String getLoginAccountAccessToken() throws RemoteException {
            return null;
        }

        /**
         * Returns null because this object is not backed by any Binder object.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Service side: a concrete subclass supplies the eight methods, and the Binder runtime
     * delivers incoming Parcels to onTransact. Because it is itself an IDbDataService, in-process
     * callers receive it directly from asInterface.
     */
    abstract class Stub extends Binder implements IDbDataService {
        /**
         * Written at the start of every request and checked by enforceInterface; both sides must
         * use the identical string or the check throws SecurityException.
         */
        private static final String DESCRIPTOR = "com.tencent.calvaza.aidl.IDbDataService";
        /**
         * Shared by Proxy and onTransact; a code changed on one side only sends the request to the
         * wrong case or to super.onTransact, which makes transact return false.
         */
        static final int TRANSACTION_getDomainIntValue = 1;
        static final int TRANSACTION_getDomainLongValue = 2;
        static final int TRANSACTION_getDomainStringValue = 3;
        static final int TRANSACTION_getDomainBooleanValue = 4;
        static final int TRANSACTION_isDbDataInit = 5;
        static final int TRANSACTION_getStorageKey = 6;
        static final int TRANSACTION_getLoginAccountVid = 7;
        static final int TRANSACTION_getLoginAccountAccessToken = 8;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it,
            // so asInterface can skip the Proxy for same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in, null out. Example: a binder from a service in the same process returns this
         * Stub itself, so calls are plain method calls; a binder from another process has no local
         * interface and is wrapped in a new Proxy on every call.
         */
        public static IDbDataService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDbDataService) {
                return (IDbDataService) iin;
            }
            return new Stub.Proxy(obj);
        }

        public static IDbDataService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IDbDataService impl) {
            // Only the first non-null implementation is accepted; later calls, and any call with
            // null, return false and leave the stored fallback unchanged.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads arguments in exactly the order Proxy wrote them, calls
         * the implementation and writes the no-exception header before the result, which is the
         * layout Proxy's readException followed by a read expects.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies with the descriptor alone, with no token check and no exception
                    // header.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getDomainIntValue: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads user id, domain, key and default in the order Proxy writes them;
                    // swapping two readString calls would silently swap values rather than fail.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    int _result = this.getDomainIntValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDomainLongValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    long _result = this.getDomainLongValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getDomainStringValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    String _result = this.getDomainStringValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDomainBooleanValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    boolean _result = this.getDomainBooleanValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; Proxy reads any
                    // non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isDbDataInit: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isDbDataInit();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getStorageKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    byte[] _result = this.getStorageKey(_arg0, _arg1);
                    reply.writeNoException();
                    // writeByteArray also accepts null, which createByteArray on the proxy side
                    // returns as null.
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getLoginAccountVid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getLoginAccountVid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getLoginAccountAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getLoginAccountAccessToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's own handling, which returns false for
                    // codes it does not know, so the caller's transact reports false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a binder in another process. Every method obtains two pooled Parcels and
         * recycles both in finally, so neither may be touched after the method returns.
         */
        private static class Proxy implements IDbDataService {
            /**
             * Static, so one fallback is shared by every Proxy in the process; it is consulted
             * only when transact returns false.
             */
            public static IDbDataService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this object, so the caller sees the same
                // IBinder it passed to asInterface.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getDomainIntValue(String vid, int domain, String key, String defKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(vid);
                    data.writeInt(domain);
                    data.writeString(key);
                    data.writeString(defKey);
                    // Flag 0 makes this a blocking two-way call. When transact returns false and a
                    // fallback is set, the fallback answers with the same arguments; otherwise
                    // readException rethrows any exception the service wrote before the int is
                    // read.
                    if (!this.mRemote.transact(TRANSACTION_getDomainIntValue, data, reply, 0) &&
                            IDbDataService.Stub.getDefaultImpl() != null) {
                        return IDbDataService.Stub.getDefaultImpl().getDomainIntValue(vid, domain, key, defKey);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getDomainLongValue(String vid, int domain, String key, String defKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                // Holds the fallback's answer so it can be returned after finally has recycled the
                // Parcels; the remote path returns from inside try, where the value is read before
                // finally runs.
                long result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(vid);
                    data.writeInt(domain);
                    data.writeString(key);
                    data.writeString(defKey);
                    // Same test as in getDomainIntValue written the other way round: read the
                    // reply if the call was handled or no fallback exists, else ask the fallback.
                    if (this.mRemote.transact(TRANSACTION_getDomainLongValue, data, reply, 0) ||
                            IDbDataService.Stub.getDefaultImpl() == null) {
                        // Must come before readLong, because the reply starts with the exception
                        // header; reading the long first would take the header as the value.
                        reply.readException();
                        return reply.readLong();
                    }

                    result = IDbDataService.Stub.getDefaultImpl().getDomainLongValue(vid, domain, key, defKey);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getDomainStringValue(String vid, int domain, String key, String defKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(vid);
                    data.writeInt(domain);
                    data.writeString(key);
                    data.writeString(defKey);
                    if (this.mRemote.transact(TRANSACTION_getDomainStringValue, data, reply, 0) ||
                            IDbDataService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }

                    result = IDbDataService.Stub.getDefaultImpl().getDomainStringValue(vid, domain, key, defKey);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean getDomainBooleanValue(String vid, int domain, String key, String defKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(vid);
                    data.writeInt(domain);
                    data.writeString(key);
                    data.writeString(defKey);
                    if (this.mRemote.transact(TRANSACTION_getDomainBooleanValue, data, reply, 0) ||
                            IDbDataService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Example: a reply int of 1 gives true and 0 gives false, matching the 1
                        // or 0 that onTransact writes.
                        return reply.readInt() != 0;
                    }

                    result = IDbDataService.Stub.getDefaultImpl().getDomainBooleanValue(vid, domain, key, defKey);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isDbDataInit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    // No arguments follow the token, so onTransact reads nothing after
                    // enforceInterface.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_isDbDataInit, data, reply, 0) ||
                            IDbDataService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    }

                    result = IDbDataService.Stub.getDefaultImpl().isDbDataInit();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public byte[] getStorageKey(String vid, int defVid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(vid);
                    data.writeInt(defVid);
                    if (this.mRemote.transact(TRANSACTION_getStorageKey, data, reply, 0) ||
                            IDbDataService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Builds a new array from the reply, or null when the service wrote a null
                        // array.
                        return reply.createByteArray();
                    }

                    result = IDbDataService.Stub.getDefaultImpl().getStorageKey(vid, defVid);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getLoginAccountVid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Like isDbDataInit, the request carries only the token, and the reply is the
                    // header followed by one string, which may be null.
                    if (this.mRemote.transact(TRANSACTION_getLoginAccountVid, data, reply, 0) ||
                            IDbDataService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }

                    result = IDbDataService.Stub.getDefaultImpl().getLoginAccountVid();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getLoginAccountAccessToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getLoginAccountAccessToken, data, reply, 0) ||
                            IDbDataService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }

                    // Reached only when the service did not handle the code and a fallback is set;
                    // the fallback's string is returned once both Parcels are recycled.
                    result = IDbDataService.Stub.getDefaultImpl().getLoginAccountAccessToken();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
