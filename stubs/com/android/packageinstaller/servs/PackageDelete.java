package com.android.packageinstaller.servs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the vendor package installer's AIDL interface PackageDelete, served by
 * com.android.packageinstaller/.servs.PackageDeleteService (not served by any registry):
 * deletePackageAsUser asks the installer to remove a package and report to the observer.
 * Binder code 1.
 */
public interface PackageDelete extends IInterface {
    String DESCRIPTOR = "com.android.packageinstaller.servs.PackageDelete";

    void deletePackageAsUser(String packageName, IPkgDelObserver observer, int userId, int flags)
            throws RemoteException;

    abstract class Stub extends Binder implements PackageDelete {
        static final int TRANSACTION_deletePackageAsUser = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PackageDelete asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PackageDelete) {
                return (PackageDelete) local;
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
            if (code == TRANSACTION_deletePackageAsUser) {
                data.enforceInterface(DESCRIPTOR);
                deletePackageAsUser(data.readString(),
                        IPkgDelObserver.Stub.asInterface(data.readStrongBinder()),
                        data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PackageDelete {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void deletePackageAsUser(String packageName, IPkgDelObserver observer,
                    int userId, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    data.writeInt(userId);
                    data.writeInt(flags);
                    mRemote.transact(TRANSACTION_deletePackageAsUser, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
