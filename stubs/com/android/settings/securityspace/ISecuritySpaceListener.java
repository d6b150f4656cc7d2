/*
 * Two marshalling paths for one onResult call: the proxy writes the token, the package, success as
 * 1 or 0, then the code, and the Stub reads them back in that order.
 */
package com.android.settings.securityspace;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the vendor Settings' secure-space (user 999) result callback AIDL: one call, onResult(package,
 * success, code), marshalled as AIDL would so that it also crosses a process.
 */
public interface ISecuritySpaceListener extends IInterface {
    void onResult(String packageName, boolean success, int code) throws RemoteException;

    abstract class Stub extends Binder implements ISecuritySpaceListener {
        static final String DESCRIPTOR = "com.android.settings.securityspace.ISecuritySpaceListener";
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecuritySpaceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISecuritySpaceListener) {
                return (ISecuritySpaceListener) local;
            }
            return new ISecuritySpaceListener() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public void onResult(String packageName, boolean success, int code) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(packageName);
                        data.writeInt(success ? 1 : 0);
                        data.writeInt(code);
                        // FLAG_ONEWAY with no reply parcel means the caller does not wait for
                        // onResult and never sees an exception the receiver throws.
                        binder.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readString(), data.readInt() != 0, data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
