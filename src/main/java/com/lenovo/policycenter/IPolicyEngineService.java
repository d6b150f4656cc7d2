/*
 * Defines a two-method Binder interface. One method asks a remote engine for a decision on one
 * package, and the other asks for the list of packages to kill. Stub.asInterface returns the local
 * Stub when caller and service share a process; otherwise it wraps the IBinder in Proxy. Proxy
 * writes a token and the arguments into a Parcel, calls transact with a method code, and reads the
 * reply. Stub.onTransact reads the same Parcel in the same order on the service side and calls the
 * abstract methods. A process-wide default implementation can be registered once; Proxy uses it
 * only when transact returns false.
 */
package com.lenovo.policycenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IPolicyEngineService extends IInterface {
    int getRecommendProcessResult(int moduleIndex, int subModuleIndex, String packageName) throws RemoteException;

    List<AppKillItem> getRecommendProcessResultList(int moduleIndex, int subModuleIndex) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IPolicyEngineService {
        /**
         * Proxy writes this string as the interface token, and onTransact checks it with
         * enforceInterface. attachInterface and queryLocalInterface also use it as their key, so
         * both sides must use the same value.
         */
        private static final String DESCRIPTOR = "com.lenovo.policycenter.IPolicyEngineService";
        /**
         * These codes are the wire contract. Renumbering them breaks callers built against the
         * old values.
         */
        static final int TRANSACTION_getRecommendProcessResult = 1;
        static final int TRANSACTION_getRecommendProcessResultList = 2;

        private static class Proxy implements IPolicyEngineService {
            /**
             * This field is static, so every Proxy in the process shares it. setDefaultImpl sets
             * it once, and nothing here clears it.
             */
            public static IPolicyEngineService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int getRecommendProcessResult(int moduleIndex, int subModuleIndex, String packageName) throws RemoteException {
                // Both Parcels come from the system pool. The finally block returns them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // onTransact checks this token with enforceInterface.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(moduleIndex);
                    _data.writeInt(subModuleIndex);
                    _data.writeString(packageName);
                    // The default implementation is used only when transact returns false and a
                    // default has been registered. In every other case the reply is read as usual.
                    if (!this.mRemote.transact(TRANSACTION_getRecommendProcessResult, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRecommendProcessResult(moduleIndex, subModuleIndex, packageName);
                    }
                    // The reply holds an exception header (written by writeNoException) followed
                    // by the int. readException consumes that header or rethrows the remote
                    // failure, so it must come before readInt.
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<AppKillItem> getRecommendProcessResultList(int moduleIndex, int subModuleIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(moduleIndex);
                    _data.writeInt(subModuleIndex);
                    if (!this.mRemote.transact(TRANSACTION_getRecommendProcessResultList, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRecommendProcessResultList(moduleIndex, subModuleIndex);
                    }
                    _reply.readException();
                    // Each element is rebuilt through AppKillItem.CREATOR. If the service wrote a
                    // null list, Android's Parcel returns null here, not an empty list.
                    List<AppKillItem> _result = _reply.createTypedArrayList(AppKillItem.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it for same-process callers. Those callers skip Proxy and parceling altogether.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPolicyEngineService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder has no local interface, so it gets a Proxy. The instanceof test also
            // rejects a local object registered under this descriptor that does not implement the
            // interface.
            if (iin == null || !(iin instanceof IPolicyEngineService)) {
                return new Proxy(obj);
            }
            return (IPolicyEngineService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This answers IBinder.getInterfaceDescriptor calls made from the remote side.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getRecommendProcessResult /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right. The three reads therefore take
                    // moduleIndex, subModuleIndex and packageName in the order Proxy wrote them.
                    int _result = getRecommendProcessResult(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getRecommendProcessResultList /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    List<AppKillItem> _result2 = getRecommendProcessResultList(data.readInt(), data.readInt());
                    reply.writeNoException();
                    // writeTypedList accepts a null list. The engine service returns null for
                    // unknown modules, and the client then reads back null.
                    reply.writeTypedList(_result2);
                    return true;
                default:
                    // Codes other than 1 and 2 fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A second call throws once a default is already set, even if the new argument is null. A
         * null argument on the first call returns false and leaves nothing registered.
         */
        public static boolean setDefaultImpl(IPolicyEngineService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IPolicyEngineService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A fallback implementation that returns 0, null and null without doing any work. Its asBinder
     * returns null, because no Binder object backs it.
     */
    public static class Default implements IPolicyEngineService {
        @Override
        public int getRecommendProcessResult(int moduleIndex, int subModuleIndex, String packageName) throws RemoteException {
            return 0;
        }

        @Override
        public List<AppKillItem> getRecommendProcessResultList(int moduleIndex, int subModuleIndex) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
