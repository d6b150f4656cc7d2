/*
 * Lets other processes read and write string preferences held by a service, through a binder
 * interface with a server-side Stub and a client-side Proxy. A client gets a Proxy from
 * asInterface. Each Proxy call writes an interface token and the string arguments into a Parcel
 * and sends them with a transaction code. The Stub's onTransact reads them back in the same order,
 * calls the concrete implementation and writes the result into the reply. If the remote transact
 * returns false, Proxy hands the call to a process-wide default implementation registered once
 * through setDefaultImpl.
 */
package com.lenovo.safecenter.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A main AIDL interface for major communication between mainservice and other process
 * @hide
 * 
 */
public interface IMainService extends IInterface {
    /**
     * Set the setting value with key
     * @param key
     * @param value
     * @return true if value is set
     * @throws android.os.RemoteException
     */
    public boolean putStringPref(String key, String value)
            throws RemoteException;

    /**
     * get string value with key
     * @param key
     * @return the value
     * @throws RemoteException
     */
    public String getStringPref(String key) throws RemoteException;

    /**
     * Default implementation for IMainService.
     */
    public static class Default implements IMainService {
        /**
         * Reports the value as not stored, without doing anything, so this class can stand in when
         * no real service is reachable.
         */
        public boolean putStringPref(String key, String value)
                throws RemoteException {
            return false;
        }

        public String getStringPref(String key) throws RemoteException {
            return null;
        }

        /**
         * No binder backs this object, so it cannot be passed to another process.
         */
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IMainService {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both sides must use the same string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.lenovo.safecenter.services.IMainService";

        /**
         * Codes are counted from FIRST_CALL_TRANSACTION, and Proxy and onTransact must agree on
         * them; reordering them on one side would send a put to the get handler.
         */
        static final int TRANSACTION_putStringPref = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getStringPref = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMainService interface, generating a
         * proxy if needed.
         */
        public static IMainService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null match means the binder lives in this process, so it is used directly and
            // no parceling happens; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMainService))) {
                return ((IMainService) iin);
            }
            return new IMainService.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String _arg0;
            switch (code) {
            // Answers the framework's descriptor query with the interface name.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_putStringPref: {
                data.enforceInterface(DESCRIPTOR);
                // Strings are read in the order Proxy wrote them: key first, then value.
                _arg0 = data.readString();
                String _arg1 = data.readString();
                boolean _result = this.putStringPref(_arg0, _arg1);
                // The no-exception header must come before the result, because Proxy calls
                // readException before reading the value.
                reply.writeNoException();
                // The boolean travels as an int, and Proxy treats any nonzero value as true.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }

            case TRANSACTION_getStringPref: {
                data.enforceInterface(DESCRIPTOR);
                _arg0 = data.readString();
                String _result = this.getStringPref(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            }
            // Codes this interface does not handle go to Binder's own processing.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMainService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean putStringPref(String key, String value)
                    throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_putStringPref, _data, _reply, 0);
                    // A false status with a registered default sends the call to that default, and
                    // the reply is not read.
                    if (!_status
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().putStringPref(key, value);
                    }
                    // Rethrows an exception that the remote side wrote into the reply; otherwise
                    // the int result follows.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getStringPref(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_getStringPref, _data, _reply, 0);
                    if (!_status
                            && getDefaultImpl() != null) {
                        return getDefaultImpl().getStringPref(key);
                    }
                    _reply.readException();
                    // Can be null, because the server writes its result with writeString without
                    // checking it.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared by all proxies in the process and set at most once, through setDefaultImpl.
             */
            public static IMainService sDefaultImpl;
        }

        /**
         * @hide
         */
        public static boolean setDefaultImpl(IMainService impl) {
            // A second registration throws, so the default can be set only once per process; null
            // is refused with false and leaves it unset.
            if (IMainService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IMainService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMainService getDefaultImpl() {
            return IMainService.Stub.Proxy.sDefaultImpl;
        }
    }
}
