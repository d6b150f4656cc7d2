// Stand-in for the vendor framework's AIDL interface android.app.IZuiProcessListener (not served by
// any registry): the "zuisecurity" service calls it when a process starts or dies.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IZuiProcessListener extends IInterface {

    void onProcessStarted(int userId, int pid, int uid, String processName, String hostingType,
            String hostingName) throws RemoteException;

    void onProcessDied(int userId, int pid, int uid, String processName, String reason, int setAdj,
            int setProcState) throws RemoteException;

    abstract class Stub extends Binder implements IZuiProcessListener {
        private static final String DESCRIPTOR = "android.app.IZuiProcessListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
