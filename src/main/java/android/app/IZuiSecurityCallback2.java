/*
 * Defines a Binder interface with three synchronous, value-returning methods and both ends of its
 * transport. Proxy writes the token and int arguments into a data parcel, then calls transact with
 * flags 0 so the caller blocks until the reply arrives. It then reads an exception marker and the
 * result from the reply. Stub.onTransact reads the arguments in the same order, calls the abstract
 * method on the receiving object, and writes the marker and the result back. asInterface chooses
 * between the local object and a new Proxy, and a once-only, process-wide default stands in
 * whenever transact returns false.
 */
package android.app;

import android.os.RemoteException;

public interface IZuiSecurityCallback2 extends android.os.IInterface {
    /**
     * Default implementation for IZuiSecurityCallback2.
     */
    public static class Default implements IZuiSecurityCallback2 {
        /**
         * Default returns 0 from both boost methods and null from getJankParameters, so a caller
         * reaching it through the fallback gets those values rather than an error.
         */
        @Override
        public int startBoost(int pid, int jankType, int scene)
                throws RemoteException {
            return 0;
        }

        @Override
        public int stopBoost(int jankType)
                throws RemoteException {
            return 0;
        }

        @Override
        public String getJankParameters(int jankType)
                throws RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Stub class for IZuiSecurityCallback2.
     */
    public abstract static class Stub extends android.os.Binder implements
            IZuiSecurityCallback2 {
        /**
         * Both ends must share this value, because every Proxy call writes it as the token and
         * onTransact checks it with enforceInterface.
         */
        private static final String DESCRIPTOR = "android.app.IZuiSecurityCallback2";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an android.app.IZuiSecurityCallback2 interface,
         * generating a proxy if needed.
         */
        public static IZuiSecurityCallback2 asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this same process yields the Stub itself, so calls skip parceling and
            // any exception reaches the caller directly rather than through readException.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IZuiSecurityCallback2))) {
                return ((IZuiSecurityCallback2) iin);
            }
            // Each remote binder passed in gets a new Proxy; instances share only the static
            // default.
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
                // This control code returns the descriptor in reply, with no exception marker
                // before it.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_startBoost: {
                    data.enforceInterface(DESCRIPTOR);
                    int pid = data.readInt();
                    int jankType = data.readInt();
                    int scene = data.readInt();
                    int ret = this.startBoost(pid, jankType, scene);
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }

                case TRANSACTION_stopBoost: {
                    data.enforceInterface(DESCRIPTOR);
                    int jankType = data.readInt();
                    int ret = this.stopBoost(jankType);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }

                case TRANSACTION_getJankParameters: {
                    data.enforceInterface(DESCRIPTOR);
                    int jankType = data.readInt();
                    String ret = getJankParameters(jankType);
                    reply.writeNoException();
                    // A null from the implementation is written as is and read back as null by
                    // Proxy.
                    reply.writeString(ret);
                    return true;
                }

                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IZuiSecurityCallback2 {
            /**
             * Because this field is static, one fallback serves every Proxy in the process;
             * Stub.setDefaultImpl writes it.
             */
            public static IZuiSecurityCallback2 sDefaultImpl;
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
            public int startBoost(int pid, int jankType, int scene)
                    throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pid);
                    data.writeInt(jankType);
                    data.writeInt(scene);
                    // Flags 0 make this a two-way call, so transact returns only after the remote
                    // onTransact has filled reply.
                    boolean _status = mRemote.transact(TRANSACTION_startBoost, data, reply, 0);
                    // Only when transact returns false and a default is stored does the result
                    // come from the default; that value is returned directly and reply is never
                    // read.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().startBoost(pid, jankType, scene);
                    }
                    // readException rethrows an exception the remote side wrote into reply;
                    // otherwise it consumes the no-exception marker, so readInt lands on the
                    // result.
                    reply.readException();
                    _result = reply.readInt();
                    return _result;
                } finally {
                    // Both parcels are recycled on every exit, including the early return through
                    // the default and an exception thrown by readException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int stopBoost(int jankType)
                    throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(jankType);
                    boolean _status = mRemote.transact(TRANSACTION_stopBoost, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().stopBoost(jankType);
                    }
                    reply.readException();
                    _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getJankParameters(int jankType)
                    throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(jankType);
                    boolean _status = mRemote.transact(TRANSACTION_getJankParameters, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getJankParameters(jankType);
                    }
                    reply.readException();
                    _result = reply.readString();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The first non-null call stores impl and returns true, and any later call throws
         * IllegalStateException. A null argument while nothing is stored returns false and leaves
         * the slot empty.
         */
        public static boolean setDefaultImpl(IZuiSecurityCallback2 impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IZuiSecurityCallback2 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Numbered from FIRST_CALL_TRANSACTION (1): startBoost is 1, stopBoost is 2 and
         * getJankParameters is 3. Proxy and onTransact both use these constants.
         */
        static final int TRANSACTION_startBoost = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopBoost = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getJankParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public int startBoost(int pid, int jankType, int scene)
            throws RemoteException;

    public int stopBoost(int jankType)
            throws RemoteException;

    public String getJankParameters(int jankType)
            throws RemoteException;
}
