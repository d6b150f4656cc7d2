// Stand-in for the vendor framework's AIDL interface android.app.IZuiModeService (not served by any
// registry), the system service "zuimode"; ZuiModeServiceStandIn implements it in memory.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IZuiModeService extends IInterface {

    void updateManagedAppList(List<String> packages) throws RemoteException;

    abstract class Stub extends Binder implements IZuiModeService {
        private static final String DESCRIPTOR = "android.app.IZuiModeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service object itself when it lives in this process, as AIDL's asInterface does. */
        public static IZuiModeService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IZuiModeService ? (IZuiModeService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
