/*
 * Measures per-app network throughput from TrafficStats byte counters. init builds one unit per
 * package name, each makeNetspeedSnapshotForApps call stores a timestamped rx+tx total per unit,
 * and caculateNetBitRate turns the first two samples into bytes per second, which
 * getSpeedByPkgName and logNetSpeedForApps read. init must run before the snapshot, calculate and
 * log methods, since the map is null until then.
 */
package com.lenovo.policycenter.utils;

import android.net.TrafficStats;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkSpeedCollect {
    private static final String TAG = "PolicyCenter::NetworkSpeedCollect";

    private static final float NETWORK_DOWNLOAD_TEST_VALUE = (20 * 512);
    private static NetworkSpeedCollect sNetworkSpeedCollect = null;

    Map<String, NetworkStatusInfoUnit> mNetworkStatusMap;

    /**
     * Lazy singleton created without locking; the instance methods synchronize on the shared
     * object.
     */
    public static NetworkSpeedCollect getInstance() {
        if (sNetworkSpeedCollect == null) {
            sNetworkSpeedCollect = new NetworkSpeedCollect();
        }

        return sNetworkSpeedCollect;
    }

    private NetworkSpeedCollect() {

    }

    /**
     * Replaces the whole map, discarding earlier samples. When several records share a package
     * name, the first record's uid is kept.
     */
    public synchronized void init(Collection<AppRunningRecord> uidSet) {
        mNetworkStatusMap = new HashMap<>();
        for (AppRunningRecord record : uidSet) {
            if (!mNetworkStatusMap.containsKey(record.getPackageName())) {
                mNetworkStatusMap.put(record.getPackageName(), new NetworkStatusInfoUnit(record.getUid()));
            }
        }
    }

    public synchronized void makeNetspeedSnapshotForApps() {
        for (NetworkStatusInfoUnit unit : mNetworkStatusMap.values()) {
            unit.snapshotNetspeed();
        }
    }

    public synchronized void caculateNetBitRate() {
        for (NetworkStatusInfoUnit unit : mNetworkStatusMap.values()) {
            unit.caculateNetSpeed();
        }
    }

    /**
     * Returns kilobytes per second, or 0 before init, for an unknown package, or before a speed
     * has been computed.
     */
    public synchronized float getSpeedByPkgName(String pkgName) {
        if (mNetworkStatusMap == null) {
            return 0;
        }

        if (mNetworkStatusMap.containsKey(pkgName)) {
            return mNetworkStatusMap.get(pkgName).getAppNetSpeed();
        } else {
            return 0;
        }
    }

    /**
     * Logs only apps whose computed speed is above zero.
     */
    public synchronized void logNetSpeedForApps() {
        StringBuilder sb = new StringBuilder();
        Set<String> pkgNames = mNetworkStatusMap.keySet();

        for (String key : pkgNames) {
            if (mNetworkStatusMap.get(key).mNetSpeed > 0) {
                sb.append("\nPackage Name: " + key);
                sb.append(" NetBitRate: " + mNetworkStatusMap.get(key).getNetBitsRate());
            }
        }

        LogUtil.e(TAG, "App network status info:\n" + sb.toString());
    }

    /**
     * Holds the samples for one uid; mNetSpeed is in bytes per second and stays 0 until two
     * samples exist.
     */
    public static class NetworkStatusInfoUnit {
        List<NetStatBean> mNetStatHistory;
        int mUid;
        float mNetSpeed;

        public NetworkStatusInfoUnit(int uid) {
            mUid = uid;
            mNetStatHistory = new ArrayList<>();
        }

        public void snapshotNetspeed() {
            mNetStatHistory.add(new NetStatBean(System.currentTimeMillis(), getNetBitRate(mUid)));
        }

        /**
         * Only samples 0 and 1 are used, so later snapshots do not change the result until init
         * creates fresh units. Example: 1,000,000 bytes at 0 ms and 1,512,000 bytes at 2500 ms
         * give 512,000 / 2.5 = 204,800 bytes per second.
         */
        public void caculateNetSpeed() {
            if (mNetStatHistory.size() <= 1) {
                return;
            }

            // Seconds with their fraction, so 2500 ms gives 2.5 s.
            float time = (mNetStatHistory.get(1).mTimeFlag - mNetStatHistory.get(0).mTimeFlag) / 1000f;
            mNetSpeed = (mNetStatHistory.get(1).mNetRTRecord - mNetStatHistory.get(0).mNetRTRecord) / time;
        }

        /**
         * The 204,800 bytes per second example gives 200.
         */
        public float getAppNetSpeed() {
            return mNetSpeed / 1024;
        }

        /**
         * Picks the largest unit the speed exceeds; 204,800 is not above 1,048,576 but is above
         * 1024, so it prints 200.0 KBytes/S.
         */
        public String getNetBitsRate() {
            if (mNetSpeed > 1024 * 1024) {
                return mNetSpeed / 1024 / 1024 + " MBytes/S";
            } else if (mNetSpeed > 1024) {
                return mNetSpeed / 1024 + " KBytes/S";
            } else {
                return mNetSpeed + " Bytes/S";
            }
        }

        /**
         * Sums received and sent bytes for the uid since boot, so a single value is meaningful
         * only as the difference between two samples.
         */
        private static long getNetBitRate(int appUid) {
            long rxbyte = TrafficStats.getUidRxBytes(appUid);
            long txbyte = TrafficStats.getUidTxBytes(appUid);
            LogUtil.e(TAG, "getNetBitRate uid = " + appUid + " rxbytes = " + rxbyte + " txbytes = " + txbyte);
            return rxbyte + txbyte;
        }
    }

    public static class NetStatBean {
        public long mTimeFlag;
        public long mNetRTRecord;

        public NetStatBean(long timeFlag, long netRT) {
            mTimeFlag = timeFlag;
            mNetRTRecord = netRT;
        }
    }
}
