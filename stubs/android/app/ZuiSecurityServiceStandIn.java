// Stand-in for the vendor OS's "zuisecurity" system service (android.app.IZuiSecurityService), which
// the host does not have. It keeps its state in memory and answers from it: the protected (locked)
// app list, the lock state and last unlocked app, the registered callbacks and process listeners,
// app-op decisions, restrict lists, night-doze and black-block switches. Process and audio queries
// are answered from the host (/proc, ActivityManager, AudioManager).
package android.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Process;
import android.util.SparseIntArray;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZuiSecurityServiceStandIn extends IZuiSecurityService.Stub {
    private final Context mContext;
    private final String mThermalConfigDirectory;

    private final Set<ULockAppInfo> mProtectedApps = new LinkedHashSet<>();
    private boolean mLocked = true;
    private ULockAppInfo mLastUnlockedApp;

    private IZuiSecurityCallback mCallback;
    private IZuiSecurityCallback2 mCallback2;
    private final Map<IZuiProcessStateListener, Integer> mStateListeners = new HashMap<>();
    private final Map<IZuiProcessListener, Integer> mProcessListeners = new HashMap<>();

    /** App-op decisions by "op:uid:package": the mode last notified, or 0/1 for a synced grant. */
    private final Map<String, Integer> mAppOps = new HashMap<>();
    private final Map<Integer, List<String>> mRestrictLists = new HashMap<>();
    private int[] mLmkAdj = new int[0];
    private int[] mLmkMinFree = new int[0];

    private boolean mNightDozeLocalEnabled;
    private final List<String> mNightDozeWhiteList = new ArrayList<>();

    private int mBlackblockStatus;
    private int mStaticBlackblockStatus;
    private final SparseIntArray mBlackblockDeviceStatus = new SparseIntArray();
    private boolean mClipboardOpen;

    /** @param thermalConfigDirectory the directory the service reports for thermal configuration */
    public ZuiSecurityServiceStandIn(Context context, String thermalConfigDirectory) {
        mContext = context;
        mThermalConfigDirectory = thermalConfigDirectory;
    }

    // app lock

    @Override
    public synchronized boolean setLocked(boolean locked) {
        mLocked = locked;
        return true;
    }

    /** Whether the app lock is armed (setLocked). */
    public synchronized boolean isLocked() {
        return mLocked;
    }

    @Override
    public synchronized boolean setLastUnlockedApp(ULockAppInfo info) {
        mLastUnlockedApp = info;
        return true;
    }

    @Override
    public synchronized ULockAppInfo getLastUnlockedApp() {
        return mLastUnlockedApp;
    }

    @Override
    public synchronized List<ULockAppInfo> getProtectedAppList() {
        return new ArrayList<>(mProtectedApps);
    }

    @Override
    public synchronized void addProtectedApp(List<ULockAppInfo> apps) {
        if (apps != null) mProtectedApps.addAll(apps);
    }

    /** Returns how many of the given apps were protected and are now removed. */
    @Override
    public synchronized int removeProtectedApp(List<ULockAppInfo> apps) {
        int removed = 0;
        if (apps != null) {
            for (ULockAppInfo app : apps) {
                if (mProtectedApps.remove(app)) removed++;
            }
        }
        return removed;
    }

    @Override
    public synchronized boolean isProtectedApp(ULockAppInfo info) {
        return mProtectedApps.contains(info);
    }

    /** The host has no docked (split-screen) stack, so no locked app can sit in one. */
    @Override
    public void checkLockedAppForDockedStack() {
    }

    // callbacks, app ops

    @Override
    public synchronized void registerZuiSecurityCallback(IZuiSecurityCallback callback,
            IZuiSecurityCallback2 callback2) {
        mCallback = callback;
        mCallback2 = callback2;
    }

    public synchronized IZuiSecurityCallback getZuiSecurityCallback() {
        return mCallback;
    }

    public synchronized IZuiSecurityCallback2 getZuiSecurityCallback2() {
        return mCallback2;
    }

    @Override
    public synchronized void notifyAppOpsOperation(int op, int uid, String packageName, int mode,
            boolean remember) {
        mAppOps.put(op + ":" + uid + ":" + packageName, mode);
    }

    @Override
    public synchronized void setAppOpsSync(int op, int uid, String packageName, boolean granted) {
        mAppOps.put(op + ":" + uid + ":" + packageName, granted ? AppOpsManager.MODE_ALLOWED
                : AppOpsManager.MODE_IGNORED);
    }

    /** The app-op mode last notified or synced for op, uid and package, or null. */
    public synchronized Integer getAppOpMode(int op, int uid, String packageName) {
        return mAppOps.get(op + ":" + uid + ":" + packageName);
    }

    /** A jank report goes to the registered callback, as the system service forwards it. */
    @Override
    public void jankReport(int opt, String packageName, int sceneId, int stageId, long startTime,
            long elapsedTime, int jankType) throws android.os.RemoteException {
        IZuiSecurityCallback callback;
        synchronized (this) {
            callback = mCallback;
        }
        if (callback != null) {
            callback.jankReport(opt, packageName, sceneId, stageId, startTime, elapsedTime,
                    jankType);
        }
    }

    // processes

    @Override
    public synchronized void registerProcessStateListenerWithMask(IZuiProcessStateListener listener,
            int mask) {
        if (listener != null) mStateListeners.put(listener, mask);
    }

    @Override
    public synchronized void registerProcessListener(IZuiProcessListener listener, int mask) {
        if (listener != null) mProcessListeners.put(listener, mask);
    }

    public synchronized Map<IZuiProcessStateListener, Integer> getProcessStateListeners() {
        return new HashMap<>(mStateListeners);
    }

    public synchronized Map<IZuiProcessListener, Integer> getProcessListeners() {
        return new HashMap<>(mProcessListeners);
    }

    /**
     * type 1: the process's oom_score_adj; type 2: its context switches (voluntary plus
     * involuntary), both read from /proc. A process that cannot be read fails the call.
     */
    @Override
    public int getProcessKernelState(int pid, int type) throws android.os.RemoteException {
        try {
            if (type == 1) {
                return Integer.parseInt(read("/proc/" + pid + "/oom_score_adj").trim());
            }
            if (type == 2) {
                int switches = 0;
                for (String line : read("/proc/" + pid + "/status").split("\n")) {
                    if (line.startsWith("voluntary_ctxt_switches:")
                            || line.startsWith("nonvoluntary_ctxt_switches:")) {
                        switches += Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
                    }
                }
                return switches;
            }
        } catch (IOException | NumberFormatException e) {
            throw new android.os.RemoteException("process " + pid + ": " + e);
        }
        throw new android.os.RemoteException("unknown kernel state type " + type);
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public void killProcess(int pid) {
        Process.killProcess(pid);
    }

    @Override
    public synchronized void updateLmkParameters(int[] adj, int[] minFree) {
        mLmkAdj = adj == null ? new int[0] : adj.clone();
        mLmkMinFree = minFree == null ? new int[0] : minFree.clone();
    }

    // background restriction, power

    @Override
    public synchronized void updateLegacyRestrictAppList(List<String> uids, int type) {
        mRestrictLists.put(type, uids == null ? new ArrayList<>() : new ArrayList<>(uids));
    }

    /** The "uid:restriction" entries last set for the type, or null. */
    public synchronized List<String> getLegacyRestrictAppList(int type) {
        List<String> list = mRestrictLists.get(type);
        return list == null ? null : new ArrayList<>(list);
    }

    /** The uids of the running app processes, joined by ':'. */
    @Override
    public String getActiveUids() {
        ActivityManager am = mContext.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes =
                am == null ? null : am.getRunningAppProcesses();
        Set<Integer> uids = new LinkedHashSet<>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) uids.add(p.uid);
        }
        StringBuilder sb = new StringBuilder();
        for (int uid : uids) {
            if (sb.length() > 0) sb.append(':');
            sb.append(uid);
        }
        return sb.toString();
    }

    /** "uid:1" for each uid with an active audio player, whatever the type asked. */
    @Override
    public List<String> getAudioPlayingStatus(int type) {
        List<String> ret = new ArrayList<>();
        AudioManager audio = mContext.getSystemService(AudioManager.class);
        if (audio != null) {
            for (AudioPlaybackConfiguration c : audio.getActivePlaybackConfigurations()) {
                String entry = c.getClientUid() + ":1";
                if (!ret.contains(entry)) ret.add(entry);
            }
        }
        return ret;
    }

    /** The host registers no location receivers with this service: the list is empty. */
    @Override
    public List<String> getLocationReceiverStatus(String provider) {
        return new ArrayList<>();
    }

    /** Night doze is entered by the vendor power manager, which the host lacks: never in it. */
    @Override
    public boolean isInNightDoze() {
        return false;
    }

    @Override
    public synchronized boolean getNightDozeLocalEnabled() {
        return mNightDozeLocalEnabled;
    }

    @Override
    public synchronized void setNightDozeLocalEnabled(boolean enabled) {
        mNightDozeLocalEnabled = enabled;
    }

    @Override
    public synchronized List<String> getNightDozeWhiteList() {
        return new ArrayList<>(mNightDozeWhiteList);
    }

    @Override
    public String getThermalConfigDirectory() {
        return mThermalConfigDirectory;
    }

    // black block switches

    @Override
    public synchronized int getBlackblockFeatureStatus() {
        return mBlackblockStatus;
    }

    @Override
    public synchronized void setBlackblockFeatureStatus(int status) {
        mBlackblockStatus = status;
    }

    @Override
    public synchronized int getBlackblockFeatureDeviceStatus(int deviceType) {
        return mBlackblockDeviceStatus.get(deviceType, 0);
    }

    @Override
    public synchronized void setBlackblockFeatureDeviceStatus(int deviceType, int status) {
        mBlackblockDeviceStatus.put(deviceType, status);
    }

    @Override
    public synchronized void setClipboardIsOpen(boolean open) {
        mClipboardOpen = open;
    }

    @Override
    public synchronized int getStaticBlackblockFeatureStatus() {
        return mStaticBlackblockStatus;
    }

    @Override
    public synchronized void setStaticBlackblockFeatureStatus(int status) {
        mStaticBlackblockStatus = status;
    }
}
