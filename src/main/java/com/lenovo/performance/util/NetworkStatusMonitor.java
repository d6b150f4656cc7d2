/*
 * Estimates per-package network throughput from TrafficStats byte counters and lists the packages
 * fast enough to be spared from cleanup. The constructor registers one unit per package name with
 * its UID. snapNetStatForApps records a received-plus-sent byte total for every unit.
 * caculateNetBitRate then turns the first two records into bytes per second, which the getters and
 * log methods read. Callers must take two snapshots before calculating, because the time between
 * them is the measuring window, and until then every speed stays 0.
 */
package com.lenovo.performance.util;

import android.net.TrafficStats;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.runningapp.RunningAppBasicBean;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkStatusMonitor {
    private static final String TAG = "FMSC::NetworkStatusMonitor";
    private static final float NETWORK_DOWNLOAD_TEST_VALUE = (10 * 1024);

    Map<String, NetworkStatusInfoUnit> mNetworkStatusMap = new HashMap<String, NetworkStatusInfoUnit>();

    /**
     * A millisecond timestamp paired with the cumulative received-plus-sent byte count for one
     * UID.
     */
    public static class NetStatBean {
        public long mTimeFlag;
        public long mNetRTRecord;

        public NetStatBean(long timeFlag, long record) {
            mTimeFlag = timeFlag;
            mNetRTRecord = record;
        }
    }

    /**
     * Holds the snapshot history and derived speed, in bytes per second, for one UID. The history
     * only grows, and only its first two entries feed the speed.
     */
    public static class NetworkStatusInfoUnit {
        int mUid;
        float mNetSpeed;
        List<NetStatBean> mNetStatHistory;

        public NetworkStatusInfoUnit(int uid) {
            mUid = uid;
            mNetStatHistory = new ArrayList<NetStatBean>();
        }

        public void snapNetStat() {
            long timeFlag = System.currentTimeMillis();
            NetStatBean curState = new NetStatBean(timeFlag, getNetBitRate(mUid));

            mNetStatHistory.add(curState);
        }

        /**
         * Only snapshots 0 and 1 are used, and later ones are ignored. The interval is converted
         * to fractional seconds, so 1,500 ms counts as 1.5 s. For example, 20,480 bytes
         * over 2,000 ms gives 10,240 bytes/s.
         */
        public void caculateNetSpeed() {
            if (mNetStatHistory.size() <= 1) {
                return;
            }

            final long timeSpace = mNetStatHistory.get(1).mTimeFlag - mNetStatHistory.get(0).mTimeFlag;
            final float seconds = timeSpace / 1000f;
            final long value = mNetStatHistory.get(1).mNetRTRecord - mNetStatHistory.get(0).mNetRTRecord;

            mNetSpeed = (float) value / seconds;
        }

        public float getAppNetSpeed() {
            return mNetSpeed;
        }

        /**
         * Chooses the unit with strict comparisons. For example, 2,097,152 gives "2.0 MBytes/S",
         * while exactly 1,024 stays "1024.0 Bytes/S".
         */
        public String getNetBitsRate() {
            if (mNetSpeed > (1024 * 1024)) {
                return (mNetSpeed / (1024 * 1024)) + " MBytes/S";
            } else if (mNetSpeed > 1024) {
                return (mNetSpeed / 1024) + " KBytes/S";
            }

            return mNetSpeed + " Bytes/S";
        }

        private static long getNetBitRate(int uid) {
            // Sums received and transmitted bytes, so uploads and downloads both count toward the
            // speed.
            return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
        }
    }

    public NetworkStatusMonitor(List<RunningAppBasicBean> appBasicBeanList) {
        for (RunningAppBasicBean appBasicBean : appBasicBeanList) {
            // Packages are keyed by name, and for a repeated name the first bean's UID is kept.
            if (!mNetworkStatusMap.containsKey(appBasicBean.getPkgName())) {
                mNetworkStatusMap.put(appBasicBean.getPkgName(), new NetworkStatusInfoUnit(appBasicBean.getUid()));
            }
        }
    }

    public void snapNetStatForApps() {
        for (NetworkStatusInfoUnit unit : mNetworkStatusMap.values()) {
            unit.snapNetStat();
        }
    }

    public void caculateNetBitRate() {
        for (NetworkStatusInfoUnit unit : mNetworkStatusMap.values()) {
            unit.caculateNetSpeed();
        }
    }

    public float getSpeedByPkgName(String pkg) {
        // An unknown package gives 0, the same as a known package whose speed was never
        // calculated.
        if (!mNetworkStatusMap.containsKey(pkg)) {
            return 0;
        }

        return mNetworkStatusMap.get(pkg).getAppNetSpeed();
    }

    public List<String> getIgnoreAppList() {
        List<String> ignoreApps = new ArrayList<String>();

        // With the policy switch off, the list is empty whatever the measured speeds are.
        if (!AccelerateInterface.getSmartMemoryCleanPolicy().isIgnoreBackgroundDownloadAppsOn()) {
            return ignoreApps;
        }

        for (String pkg : mNetworkStatusMap.keySet()) {
            // Example: a policy value of 100 sets the bar at 102,400 bytes/s, and a package at
            // exactly that speed is ignored.
            final NetworkStatusInfoUnit networkStatus = mNetworkStatusMap.get(pkg);

            // Speed is compared in bytes per second
            if (networkStatus.mNetSpeed >= AccelerateInterface.getSmartMemoryCleanPolicy().getNetworkSpeedCheckInKBytes() * 1024) {
                ignoreApps.add(pkg);
            }
        }

        return ignoreApps;
    }

    public void logNetSpeedForApps() {
        StringBuilder sb = new StringBuilder();

        for (String pkgName : mNetworkStatusMap.keySet()) {
            sb.append("\nPackage Name: " + pkgName);
            sb.append(" NetBitRate: " + mNetworkStatusMap.get(pkgName).getNetBitsRate());
        }
        LogUtil.e(TAG, "App network status info:\n" + sb.toString());

        // The builder is cleared and reused for the ignore list, which reads the policy again.
        sb.setLength(0);

        List<String> ignoreApps = getIgnoreAppList();

        sb.append("\n App need ignored for high network speed connection:");
        for (String connApp : ignoreApps) {
            sb.append("\n pkgName: " + connApp);
        }

        LogUtil.e(TAG, "Network status Monitor: \n" + sb.toString());
    }
}
