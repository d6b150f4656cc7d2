/*
 * Client Proxy and server Stub for two blocking calls, install and uninstall, each carrying its
 * listener as a binder. The Proxy waits for the reply and rethrows any exception the Stub wrote
 * into it.
 */
package com.android.settings.securityspace;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the vendor Settings' secure-space (user 999) manager AIDL: install an APK into the secure space and
 * uninstall a package from it, each answering through an ISecuritySpaceListener. Only the client side and the
 * marshalling are here; the service itself belongs to the vendor OS.
 */
public interface ISecuritySpaceManager extends IInterface {
    void installInSecuritySpace(String path, boolean removeFromNormalSpace, ISecuritySpaceListener listener)
            throws RemoteException;

    void uninstall(String packageName, ISecuritySpaceListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ISecuritySpaceManager {
        static final String DESCRIPTOR = "com.android.settings.securityspace.ISecuritySpaceManager";
        static final int TRANSACTION_install = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_uninstall = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecuritySpaceManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISecuritySpaceManager ? (ISecuritySpaceManager) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_install) {
                data.enforceInterface(DESCRIPTOR);
                installInSecuritySpace(data.readString(), data.readInt() != 0,
                        ISecuritySpaceListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_uninstall) {
                data.enforceInterface(DESCRIPTOR);
                uninstall(data.readString(), ISecuritySpaceListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISecuritySpaceManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void installInSecuritySpace(String path, boolean remove, ISecuritySpaceListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(path);
                data.writeInt(remove ? 1 : 0);
                // A null listener goes as a null binder, and asInterface on the receiving side
                // turns that back into null.
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                call(TRANSACTION_install, data);
            }

            @Override
            public void uninstall(String packageName, ISecuritySpaceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                call(TRANSACTION_uninstall, data);
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
