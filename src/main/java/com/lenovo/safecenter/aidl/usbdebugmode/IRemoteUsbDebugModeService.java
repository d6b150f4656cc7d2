/*
 * Defines a Binder interface with one call that asks a service to turn USB debugging on or off and
 * returns a boolean. Clients get an object from Stub.asInterface. In the same process that is the
 * service itself; otherwise it is a Proxy, which writes the interface token and the flag, sends
 * transaction 1, then reads an exception status and an int result. Stub.onTransact reads the same
 * layout in the same order and calls the implementation. A process-wide default implementation can
 * be registered once, and the proxy uses it when the transaction is not handled.
 */
package com.lenovo.safecenter.aidl.usbdebugmode;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteUsbDebugModeService extends android.os.IInterface {
    boolean setUsbDebugMode(boolean isSet) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IRemoteUsbDebugModeService {
        /**
         * Both sides must use this exact string: the proxy writes it as the interface token and
         * onTransact checks it with enforceInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.lenovo.safecenter.aidl.usbdebugmode.IRemoteUsbDebugModeService";
        static final int TRANSACTION_setUsbDebugMode = 1;

        private static class Proxy implements IRemoteUsbDebugModeService {
            /**
             * Static, so it is shared by every proxy in the process; setDefaultImpl stores it at
             * most once.
             */
            public static IRemoteUsbDebugModeService sDefaultImpl;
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

            public boolean setUsbDebugMode(boolean enabled) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The boolean travels as an int because the stub reads it back with readInt,
                    // where any nonzero value means true.
                    data.writeInt(enabled ? 1 : 0);
                    // Fall back to the default implementation only when the remote call is not handled
                    if (this.mRemote.transact(TRANSACTION_setUsbDebugMode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // This rethrows any exception the service reported, and it must come
                        // before readInt to match the writeNoException-then-writeInt order in
                        // onTransact.
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().setUsbDebugMode(enabled);
                } finally {
                    // Both parcels are recycled on every path, including the
                    // default-implementation fallback and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, so they skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteUsbDebugModeService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // For a binder from another process, queryLocalInterface yields null, so the caller
            // gets a new Proxy wrapping that binder.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IRemoteUsbDebugModeService)) ? new Proxy(iBinder) : (IRemoteUsbDebugModeService) queryLocalInterface;
        }

        public static IRemoteUsbDebugModeService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IRemoteUsbDebugModeService iRemoteUsbDebugModeService) {
            // Once an implementation is stored, any later call throws, even one passing null; a
            // first call with null returns false and stores nothing.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iRemoteUsbDebugModeService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iRemoteUsbDebugModeService;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_setUsbDebugMode) {
                // INTERFACE_TRANSACTION is answered with the descriptor, and any other unknown
                // code falls through to Binder's default handling.
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // A nonzero int becomes true; the result is written after writeNoException so the
            // proxy's reads line up.
            boolean usbDebugMode = setUsbDebugMode(data.readInt() != 0);
            reply.writeNoException();
            reply.writeInt(usbDebugMode ? 1 : 0);
            return true;
        }
    }

    /**
     * No-op implementation: it has no binder and always reports false, and it can be passed to
     * setDefaultImpl.
     */
    class Default implements IRemoteUsbDebugModeService {
        public IBinder asBinder() {
            return null;
        }

        public boolean setUsbDebugMode(boolean isSet) throws RemoteException {
            return false;
        }
    }
}
