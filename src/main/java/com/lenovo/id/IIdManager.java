/*
 * Defines a Binder IPC contract with three calls: an account check that takes a user name and
 * password, a user-name query, and an integer lock-pattern-type query. It also holds both ends of
 * the marshalling. On the client side, Stub.asInterface returns the service object itself when it
 * is in the same process; otherwise it wraps the IBinder in Proxy, which writes the interface
 * token and arguments into a Parcel, transacts with a fixed code and reads the reply. On the
 * service side, Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * concrete method and writes the result back. Default is a do-nothing implementation, and one
 * process-wide fallback can be registered through setDefaultImpl for transactions the remote side
 * does not handle.
 */
package com.lenovo.id;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIdManager extends IInterface {
    String checkAccount(String userName, String password) throws RemoteException;

    String getUserName() throws RemoteException;

    int getLockPatternPasswdType() throws RemoteException;

    abstract class Stub extends Binder implements IIdManager {
        private static final String DESCRIPTOR = "com.lenovo.id.IIdManager";
        /**
         * Transaction codes must match between Proxy's transact calls and the onTransact switch.
         * Changing one side alone sends a call to the wrong method or to Binder's default handler.
         */
        static final int TRANSACTION_checkAccount = 1;
        static final int TRANSACTION_getLockPatternPasswdType = 3;
        static final int TRANSACTION_getUserName = 2;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the object
         * itself and asInterface can skip marshalling in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object is returned directly only when it is registered
         * under DESCRIPTOR and implements IIdManager; any other binder is wrapped in a new Proxy.
         */
        public static IIdManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IIdManager)) {
                return new Proxy(iBinder);
            }
            return (IIdManager) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For INTERFACE_TRANSACTION the reply is only the descriptor, so a caller can check
            // which interface this binder serves.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_checkAccount:
                        // enforceInterface checks the token that Proxy writes first and throws
                        // SecurityException on a mismatch, so every client call must begin with
                        // writeInterfaceToken.
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read in the order Proxy writes them: userName, then password.
                        String checkAccount = checkAccount(data.readString(), data.readString());
                        // The no-exception header has to be written before the value, because
                        // Proxy calls readException before it reads the result.
                        reply.writeNoException();
                        reply.writeString(checkAccount);
                        return true;
                    case TRANSACTION_getUserName:
                        data.enforceInterface(DESCRIPTOR);
                        String userName = getUserName();
                        reply.writeNoException();
                        reply.writeString(userName);
                        return true;
                    case TRANSACTION_getLockPatternPasswdType:
                        data.enforceInterface(DESCRIPTOR);
                        int lockPatternPasswdType = getLockPatternPasswdType();
                        reply.writeNoException();
                        reply.writeInt(lockPatternPasswdType);
                        return true;
                    default:
                        // Codes other than the three above are left to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IIdManager {
            /**
             * Fallback shared by every proxy in the process, stored once through setDefaultImpl.
             */
            public static IIdManager sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.lenovo.id.IIdManager
            public String checkAccount(String userName, String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(userName);
                    data.writeString(password);
                    // transact returns false when the remote side did not handle the code. The
                    // call then goes to the registered fallback if one exists; otherwise the reply
                    // is read as usual.
                    if (!this.mRemote.transact(Stub.TRANSACTION_checkAccount, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkAccount(userName, password);
                    }
                    // Rethrows any exception the service wrote into the reply, before the result
                    // is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool on every exit, including the fallback
                    // return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.lenovo.id.IIdManager
            public String getUserName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getUserName, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUserName();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.lenovo.id.IIdManager
            public int getLockPatternPasswdType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getLockPatternPasswdType, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLockPatternPasswdType();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Accepts one non-null implementation per process. Null returns false without storing
         * anything, and any later call throws IllegalStateException once a value is stored, even
         * if it is the same one.
         */
        public static boolean setDefaultImpl(IIdManager impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IIdManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation with no remote side: every query returns null or 0, and asBinder returns
     * null.
     */
    class Default implements IIdManager {
        @Override // com.lenovo.id.IIdManager
        public String checkAccount(String userName, String password) throws RemoteException {
            return null;
        }

        @Override // com.lenovo.id.IIdManager
        public IBinder asBinder() {
            return null;
        }

        @Override // com.lenovo.id.IIdManager
        public String getUserName() throws RemoteException {
            return null;
        }

        @Override // com.lenovo.id.IIdManager
        public int getLockPatternPasswdType() throws RemoteException {
            // 0 is what callers get for the lock-pattern type from this implementation.
            return 0;
        }
    }
}
