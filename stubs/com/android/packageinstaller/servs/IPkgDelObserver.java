package com.android.packageinstaller.servs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the vendor package installer's AIDL callback IPkgDelObserver (not served by any
 * registry): the delete service reports each package's result through packageDeleted. One-way
 * binder call, code 1.
 */
public interface IPkgDelObserver extends IInterface {
    String DESCRIPTOR = "com.android.packageinstaller.servs.IPkgDelObserver";

    void packageDeleted(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPkgDelObserver {
        static final int TRANSACTION_packageDeleted = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPkgDelObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPkgDelObserver) {
                return (IPkgDelObserver) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_packageDeleted) {
                data.enforceInterface(DESCRIPTOR);
                packageDeleted(data.readString(), data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPkgDelObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void packageDeleted(String packageName, int returnCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(returnCode);
                    mRemote.transact(TRANSACTION_packageDeleted, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
