/*
 * Defines a one-way Binder callback with four methods and both ends of its transport. Proxy packs
 * each call's arguments into a parcel and sends it through the remote IBinder. Stub.onTransact
 * unpacks the parcel in the same field order and calls the matching abstract method on the
 * receiving object. asInterface decides whether a caller gets the local object or a new Proxy.
 * Default is a do-nothing implementation that can be stored once per process through
 * setDefaultImpl, and each Proxy method calls it instead of the remote side when transact returns
 * false.
 */
package android.app;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * Callback interface whose proxy sends every call one-way (FLAG_ONEWAY) with no reply parcel. Callers
 * do not wait for the remote side, and exceptions thrown there are never reported back.
 */
public interface IZuiSecurityCallback extends android.os.IInterface {
    /**
     * Default implementation for IZuiSecurityCallback.
     */
    public static class Default implements IZuiSecurityCallback {
        /**
         * Every Default method does nothing and returns normally, so a call routed to this
         * fallback is silently dropped.
         */
        @Override
        public void requestPermissionPopup(int op, int uid, String packageName, Bundle bundle)
                throws RemoteException {
        }

        @Override
        public void clearNoneWhiteListApps(List<String> pkgNames)
                throws RemoteException {
        }

        @Override
        public void jankReport(int opt, String packageName, int sceneId, int stageId,
                               long startTime, long elapsedTime, int jankType) throws RemoteException {
        }

        @Override
        public void bindPerfService(int pid) throws RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            // A Default is not backed by any Binder, so asBinder has nothing to return.
            return null;
        }
    }

    /**
     * Stub class for IZuiSecurityCallback.
     */
    public abstract static class Stub extends android.os.Binder implements
            IZuiSecurityCallback {
        /**
         * Each Proxy call writes this string as its interface token, and onTransact checks it with
         * enforceInterface, so both ends must use the same value; the constructor also registers
         * this object under it.
         */
        private static final String DESCRIPTOR = "android.app.IZuiSecurityCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so
            // asInterface can return it directly when the binder is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an android.app.IZuiSecurityCallback interface,
         * generating a proxy if needed.
         */
        public static IZuiSecurityCallback asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // A same-process Stub is returned as itself, so its methods run synchronously on the
            // caller's thread with no parceling, unlike calls sent through a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IZuiSecurityCallback))) {
                return ((IZuiSecurityCallback) iin);
            }
            // A remote binder gets a new Proxy on every call; Proxy instances share only the
            // static default.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                // This control code asks for the descriptor and is answered in reply, while the
                // four method codes below write nothing back.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_requestPermissionPopup: {
                    // enforceInterface must run before any argument is read; a token that does not
                    // match DESCRIPTOR raises an exception instead of reading misaligned data.
                    data.enforceInterface(DESCRIPTOR);
                    int op = data.readInt();
                    int uid = data.readInt();
                    String packageName = data.readString();
                    // The int before the bundle is a presence flag. A 0 means Proxy was given null
                    // and no bundle data follows; any other value means a Bundle follows and is
                    // rebuilt here.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.requestPermissionPopup(op, uid, packageName, bundle);
                    return true;
                }

                case TRANSACTION_clearNoneWhiteListApps: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads back the list that Proxy wrote with writeStringList, building a fresh
                    // list on this side.
                    List<String> pkgNames = data.createStringArrayList();
                    this.clearNoneWhiteListApps(pkgNames);
                    return true;
                }

                case TRANSACTION_jankReport: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads fields in the order Proxy.jankReport writes them (int, String, int,
                    // int, long, long, int); swapping any two would shift every later value.
                    int opt = data.readInt();
                    String packageName = data.readString();
                    int sceneId = data.readInt();
                    int stageId = data.readInt();
                    long startTime = data.readLong();
                    long elapsedTime = data.readLong();
                    int jankType = data.readInt();
                    this.jankReport(opt, packageName, sceneId, stageId, startTime,
                                    elapsedTime, jankType);
                    return true;
                }

                case TRANSACTION_bindPerfService: {
                    data.enforceInterface(DESCRIPTOR);
                    int pid = data.readInt();
                    this.bindPerfService(pid);
                    return true;
                }

                default: {
                    // Codes not listed here, unknown ones included, are left to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Holds the remote binder in mRemote and implements each method by parceling the arguments
         * and calling transact.
         */
        private static class Proxy implements android.app.IZuiSecurityCallback {
            /**
             * Because this field is static, one fallback serves every Proxy in the process;
             * Stub.setDefaultImpl writes it.
             */
            public static IZuiSecurityCallback sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void requestPermissionPopup(int op, int uid, String packageName, Bundle bundle)
                    throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(op);
                    data.writeInt(uid);
                    data.writeString(packageName);
                    // Writes 1 followed by the bundle, or 0 alone for null, matching the presence
                    // check in onTransact.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes the call one-way, which is why no reply parcel is passed. The
                    // fallback runs only when transact returns false and a default has been set.
                    boolean _status = mRemote.transact(TRANSACTION_requestPermissionPopup, data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().requestPermissionPopup(op, uid, packageName, bundle);
                        return;
                    }
                } finally {
                    // The finally block recycles the parcel on every exit path, including the
                    // early return after the fallback and a thrown RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void clearNoneWhiteListApps(List<String> pkgNames) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(pkgNames);
                    boolean _status = mRemote.transact(TRANSACTION_clearNoneWhiteListApps, data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().clearNoneWhiteListApps(pkgNames);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void jankReport(int opt, String packageName, int sceneId, int stageId,
                                   long startTime, long elapsedTime, int jankType) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(opt);
                    data.writeString(packageName);
                    data.writeInt(sceneId);
                    data.writeInt(stageId);
                    data.writeLong(startTime);
                    data.writeLong(elapsedTime);
                    data.writeInt(jankType);
                    // The two long times occupy 8-byte slots that onTransact reads with readLong
                    // at the same positions.
                    boolean _status = mRemote.transact(TRANSACTION_jankReport, data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().jankReport(opt, packageName, sceneId, stageId,
                                                    startTime, elapsedTime, jankType);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void bindPerfService(int pid) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pid);
                    boolean _status = mRemote.transact(TRANSACTION_bindPerfService, data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().bindPerfService(pid);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * At most one call can store a default. Once one is stored, any later call throws
         * IllegalStateException, even a call with null. Passing null while none is stored returns
         * false and stores nothing, so a later non-null call still succeeds.
         */
        public static boolean setDefaultImpl(IZuiSecurityCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IZuiSecurityCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION (1) in declaration order, so
         * requestPermissionPopup is 1 and bindPerfService is 4; these numbers are what crosses the
         * process boundary, so both ends must agree on them.
         */
        static final int TRANSACTION_requestPermissionPopup = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_clearNoneWhiteListApps = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_jankReport = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_bindPerfService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    public void requestPermissionPopup(int op, int uid, String packageName, Bundle bundle)
            throws RemoteException;

    public void clearNoneWhiteListApps(List<String> pkgNames)
            throws RemoteException;

    public void jankReport(int opt, String packageName, int sceneId, int stageId,
                           long startTime, long elapsedTime, int jankType) throws RemoteException;

    public void bindPerfService(int pid) throws RemoteException;
}
