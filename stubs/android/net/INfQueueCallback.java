// Stand-in for the vendor OS's android.net.INfQueueCallback (a netd NFQUEUE callback of the vendor
// framework, not served by any registry): the binder interface through which the network management
// service hands a queued packet to the app.
package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INfQueueCallback extends IInterface {

    void onNfQueuePacket(String key, int uid, int index, byte[] data) throws RemoteException;

    /** Server side: the app extends Stub; onTransact unpacks a packet call (one-way, code 1). */
    abstract class Stub extends Binder implements INfQueueCallback {
        private static final String DESCRIPTOR = "android.net.INfQueueCallback";
        static final int TRANSACTION_onNfQueuePacket = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onNfQueuePacket) {
                data.enforceInterface(DESCRIPTOR);
                String key = data.readString();
                int uid = data.readInt();
                int index = data.readInt();
                onNfQueuePacket(key, uid, index, data.createByteArray());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
