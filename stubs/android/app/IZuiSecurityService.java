// Stand-in for the vendor framework's AIDL interface android.app.IZuiSecurityService (not served by
// any registry), the system service "zuisecurity"; ZuiSecurityServiceStandIn implements it in
// memory. It holds the methods the app calls, directly or by reflection.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IZuiSecurityService extends IInterface {

    // app lock
    boolean setLocked(boolean locked) throws RemoteException;

    boolean setLastUnlockedApp(ULockAppInfo info) throws RemoteException;

    ULockAppInfo getLastUnlockedApp() throws RemoteException;

    List<ULockAppInfo> getProtectedAppList() throws RemoteException;

    void addProtectedApp(List<ULockAppInfo> apps) throws RemoteException;

    int removeProtectedApp(List<ULockAppInfo> apps) throws RemoteException;

    boolean isProtectedApp(ULockAppInfo info) throws RemoteException;

    void checkLockedAppForDockedStack() throws RemoteException;

    // callbacks, app ops
    void registerZuiSecurityCallback(IZuiSecurityCallback callback, IZuiSecurityCallback2 callback2)
            throws RemoteException;

    void notifyAppOpsOperation(int op, int uid, String packageName, int mode, boolean remember)
            throws RemoteException;

    void setAppOpsSync(int op, int uid, String packageName, boolean granted) throws RemoteException;

    void jankReport(int opt, String packageName, int sceneId, int stageId, long startTime,
            long elapsedTime, int jankType) throws RemoteException;

    // processes
    void registerProcessStateListenerWithMask(IZuiProcessStateListener listener, int mask)
            throws RemoteException;

    void registerProcessListener(IZuiProcessListener listener, int mask) throws RemoteException;

    int getProcessKernelState(int pid, int type) throws RemoteException;

    void killProcess(int pid) throws RemoteException;

    void updateLmkParameters(int[] adj, int[] minFree) throws RemoteException;

    // background restriction, power
    void updateLegacyRestrictAppList(List<String> uids, int type) throws RemoteException;

    String getActiveUids() throws RemoteException;

    List<String> getAudioPlayingStatus(int type) throws RemoteException;

    List<String> getLocationReceiverStatus(String provider) throws RemoteException;

    boolean isInNightDoze() throws RemoteException;

    boolean getNightDozeLocalEnabled() throws RemoteException;

    void setNightDozeLocalEnabled(boolean enabled) throws RemoteException;

    List<String> getNightDozeWhiteList() throws RemoteException;

    String getThermalConfigDirectory() throws RemoteException;

    // privacy "black block" switches
    int getBlackblockFeatureStatus() throws RemoteException;

    void setBlackblockFeatureStatus(int status) throws RemoteException;

    int getBlackblockFeatureDeviceStatus(int deviceType) throws RemoteException;

    void setBlackblockFeatureDeviceStatus(int deviceType, int status) throws RemoteException;

    void setClipboardIsOpen(boolean open) throws RemoteException;

    int getStaticBlackblockFeatureStatus() throws RemoteException;

    void setStaticBlackblockFeatureStatus(int status) throws RemoteException;

    /**
     * Unlike an AIDL-generated stub, this one overrides no onTransact, so binder calls from
     * another process are not dispatched to its methods; only in-process callers reach them.
     */
    abstract class Stub extends Binder implements IZuiSecurityService {
        private static final String DESCRIPTOR = "android.app.IZuiSecurityService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service object itself when it lives in this process, as AIDL's asInterface does. */
        public static IZuiSecurityService asInterface(IBinder binder) {
            // A binder from another process gives null here, unlike AIDL-generated asInterface,
            // which wraps such a binder in a proxy; only a binder of this process yields a
            // service.
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IZuiSecurityService ? (IZuiSecurityService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
