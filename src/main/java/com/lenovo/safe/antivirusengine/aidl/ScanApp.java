package com.lenovo.safe.antivirusengine.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract. Each call takes a path string and returns an int. It also fills the caller's
 * ScanAppResult as an out-parameter.
 */
public interface ScanApp extends IInterface {
    int scan(String str, ScanAppResult scanAppResult) throws RemoteException;

    int scanVirus(String str, ScanAppResult scanAppResult) throws RemoteException;

    public static abstract class Stub extends Binder implements ScanApp {
        private static final String DESCRIPTOR = "com.lenovo.safe.antivirusengine.aidl.ScanApp";
        static final int TRANSACTION_scan = 1;
        static final int TRANSACTION_scanVirus = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder in this process that implements ScanApp is returned as is. Any
         * other binder is wrapped in a Proxy that marshals each call.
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

        /**
         * Only codes 1 and 2 are dispatched to the methods. Code 1598968902 is answered with the
         * descriptor, and any other code falls through to Binder's default handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (!(i == 1 || i == 2)) {
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            String readString = parcel.readString();
            // A fresh result is built for every call. Fields the implementation leaves untouched
            // travel back as null or 0.
            ScanAppResult scanAppResult = new ScanAppResult();
            if (i == 1) {
                i = scan(readString, scanAppResult);
            } else {
                i = scanVirus(readString, scanAppResult);
            }
            // The reply order must match what Proxy reads: the no-exception marker, the int
            // result, a flag of 1 meaning a result follows, then the result fields.
            parcel2.writeNoException();
            parcel2.writeInt(i);
            parcel2.writeInt(1);
            scanAppResult.writeToParcel(parcel2, 1);
            return true;
        }

        private static class Proxy implements ScanApp {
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

            @Override // com.lenovo.safe.antivirusengine.aidl.ScanApp
            public int scan(String str, ScanAppResult scanAppResult) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    // If the remote does not handle the code and a default implementation is set,
                    // the call goes to that implementation. Otherwise the reply is read, and
                    // readException rethrows any exception sent back by the remote side.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        int readInt = obtain2.readInt();
                        // The stub always writes 1 here. A zero would leave the caller's object
                        // unchanged.
                        if (obtain2.readInt() != 0) {
                            scanAppResult.readFromParcel(obtain2);
                        }
                        return readInt;
                    }
                    return Stub.getDefaultImpl().scan(str, scanAppResult);
                } finally {
                    // Both parcels are recycled on every path, including when the remote call
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.lenovo.safe.antivirusengine.aidl.ScanApp
            public int scanVirus(String str, ScanAppResult scanAppResult) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    if (this.mRemote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        int readInt = obtain2.readInt();
                        if (obtain2.readInt() != 0) {
                            scanAppResult.readFromParcel(obtain2);
                        }
                        return readInt;
                    }
                    return Stub.getDefaultImpl().scanVirus(str, scanAppResult);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Once a default is set, any further call throws, even one passing null. Passing null
         * before that returns false and sets nothing.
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

    public static class Default implements ScanApp {
        public IBinder asBinder() {
            return null;
        }

        @Override // com.lenovo.safe.antivirusengine.aidl.ScanApp
        public int scan(String str, ScanAppResult scanAppResult) throws RemoteException {
            return 0;
        }

        @Override // com.lenovo.safe.antivirusengine.aidl.ScanApp
        public int scanVirus(String str, ScanAppResult scanAppResult) throws RemoteException {
            return 0;
        }
    }
}
