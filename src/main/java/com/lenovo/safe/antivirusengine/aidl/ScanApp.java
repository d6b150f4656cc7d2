/*
 * Defines a two-method Binder interface that scans either an APK path or an installed package
 * name, and implements both ends of the call by hand. Proxy writes the interface token and the
 * string argument, sends them with transaction code 1 or 2, then reads an exception marker, the
 * int result and, when a non-zero flag follows, the ScanAppResult fields into the caller's object.
 * Stub.onTransact reads the same layout, calls the local implementation with a fresh ScanAppResult
 * and writes the reply in that exact order, so both sides must change together. Default is a no-op
 * implementation that returns 0.
 */
package com.lenovo.safe.antivirusengine.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ScanApp extends IInterface {
    /**
     * Returns the implementation's int result and uses scanAppResult as an output: over Binder the
     * Proxy never sends its fields, it overwrites them from the reply.
     */
    int scan(String apkPath, ScanAppResult scanAppResult) throws RemoteException;

    int scanVirus(String pkgName, ScanAppResult scanAppResult) throws RemoteException;

    public static abstract class Stub extends Binder implements ScanApp {
        private static final String DESCRIPTOR = "com.lenovo.safe.antivirusengine.aidl.ScanApp";
        /**
         * Proxy.transact and onTransact share these transaction codes; renumbering one side alone
         * would route calls to the wrong method.
         */
        static final int TRANSACTION_scan = 1;
        static final int TRANSACTION_scanVirus = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process finds it
            // through queryLocalInterface and skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local and
         * implements ScanApp, and otherwise a Proxy that marshals each call.
         */
        public static ScanApp asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ScanApp)) {
                return new Proxy(iBinder);
            }
            return (ScanApp) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes other than 1 and 2 go either to INTERFACE_TRANSACTION, which is answered with
            // DESCRIPTOR, or to Binder's default handling.
            if (!(code == TRANSACTION_scan || code == TRANSACTION_scanVirus)) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Rejects a parcel whose interface token is not DESCRIPTOR before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            String readString = data.readString();
            // The caller's ScanAppResult never crosses the wire; the implementation fills this
            // fresh one, which is then written back.
            ScanAppResult scanAppResult = new ScanAppResult();
            int result;
            if (code == TRANSACTION_scan) {
                result = scan(readString, scanAppResult);
            } else {
                result = scanVirus(readString, scanAppResult);
            }
            reply.writeNoException();
            reply.writeInt(result);
            // This non-zero flag tells the Proxy that a ScanAppResult follows; it is always 1 here
            // because the result object is never null.
            reply.writeInt(1);
            scanAppResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
        }

        private static class Proxy implements ScanApp {
            /**
             * Fallback implementation, used when transact returns false; Stub.setDefaultImpl
             * stores it once.
             */
            public static ScanApp sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public int scan(String apkPath, ScanAppResult scanAppResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(apkPath);
                    // When transact returns false and a default implementation exists, the call is
                    // delegated to it; in every other case the reply is read.
                    if (this.mRemote.transact(Stub.TRANSACTION_scan, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the remote side wrote, before the result is read.
                        reply.readException();
                        int result = reply.readInt();
                        // Reads the flag written by onTransact; only a non-zero flag copies fields
                        // into the caller's object.
                        if (reply.readInt() != 0) {
                            scanAppResult.readFromParcel(reply);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().scan(apkPath, scanAppResult);
                } finally {
                    // Both parcels are recycled on every path, including delegation and
                    // exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int scanVirus(String pkgName, ScanAppResult scanAppResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    // Same wire layout as scan; only the transaction code and the package-name
                    // argument differ.
                    if (this.mRemote.transact(Stub.TRANSACTION_scanVirus, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int result = reply.readInt();
                        if (reply.readInt() != 0) {
                            scanAppResult.readFromParcel(reply);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().scanVirus(pkgName, scanAppResult);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Once a fallback is stored, any further call throws IllegalStateException, even with
         * null; passing null before that returns false and stores nothing.
         */
        public static boolean setDefaultImpl(ScanApp scanApp) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (scanApp == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = scanApp;
                return true;
            }
        }

        public static ScanApp getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: both scans return 0 without touching the result, and asBinder returns
     * null.
     */
    public static class Default implements ScanApp {
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int scan(String apkPath, ScanAppResult scanAppResult) throws RemoteException {
            return 0;
        }

        @Override
        public int scanVirus(String pkgName, ScanAppResult scanAppResult) throws RemoteException {
            return 0;
        }
    }
}
