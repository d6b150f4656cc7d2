// Stand-in for the vendor framework's AIDL interface android.app.IZuiProcessStateListener (not
// served by any registry): the "zuisecurity" service calls it when one process starts another.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IZuiProcessStateListener extends IInterface {

    void onProcessStarted(int srcUid, String srcProcess, int targetUid, String targetProcess,
            String action, String targetClass) throws RemoteException;

    abstract class Stub extends Binder implements IZuiProcessStateListener {
        private static final String DESCRIPTOR = "android.app.IZuiProcessStateListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
