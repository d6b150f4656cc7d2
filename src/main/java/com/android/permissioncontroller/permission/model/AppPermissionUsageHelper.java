/*
 * Collects app-op access and reject events from the last day for packages accepted by
 * PackageUtil.isShowPerList, merges them into per-minute buckets per package, and serves sorted
 * views of the result. forceUpdate drives the sequence: it clears the raw list, rebuilds the
 * accepted package list, queries discrete historical ops from AppOpsManager while blocking on a
 * latch until the callback delivers, appends a raw item for each discrete entry that has an access
 * or reject time, and then groups the raw items into mOpUsageMap. The getters read only
 * mOpUsageMap, so they return empty lists until forceUpdate has run. The getters and forceUpdate
 * share the instance lock. Test helpers and log dumps sit alongside.
 */
package com.android.permissioncontroller.permission.model;

import android.app.AppOpsManager;
import android.content.Context;
import android.util.Log;

import com.lenovo.xuipermissionmanager.AppInfoData;
import com.lenovo.xuipermissionmanager.AppManageEntry;
import com.zenderen.utils.log.LogUtil;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AppPermissionUsageHelper {
    private static final String TAG="UsageHelper";
    /**
     * One usage event, and after merging, one bucket that counts the events of a package sharing
     * the same minute, switchCode and operation; operation is 0 for an access and 1 for a reject,
     * as set by dumpForHistoricalOp.
     */
    public static class OpUsageItem implements Comparable<OpUsageItem>{

        @Override
        public int compareTo(OpUsageItem o) {
            // A later alignedTime sorts first: with this at 120000 and o at 60000 the result is
            // -60000, so this comes before o.
            return (int)(o.alignedTime - this.alignedTime);
        }


        @Override
        public String toString() {
            return "Time: "+ alignedTime + " Pkg: "+ appPackage
                    + " switchCode: "+ switchCode + " opCode: "+ opcode
                    + " operation = " + operation + " totalCount = " + totalCount;
        }

        public String appPackage;
        public int opcode;
        public long accessTime;
        public int switchCode;
        public int operation;
        /**
         * Stays 0 until formatOpUsageData rounds accessTime down to a whole minute.
         */
        public long alignedTime;
        /**
         * Number of raw events merged into this item; starts at 0 and is raised only by
         * formatOpUsageData.
         */
        public int totalCount;

        public OpUsageItem(String pkg, int op, long atime) {
            this.accessTime = atime;
            this.opcode = op;
            this.appPackage = pkg;
            operation = 0;
            totalCount = 0;
            // Op codes 0 and 1 share switchCode 0, so they merge into one bucket and are found
            // together by getUsageRecordByOpCode(0); every other code is its own switch code.
            if(op != 0 && op != 1) {
                switchCode = op;
            } else {
                switchCode = 0;
            }
        }

        /**
         * dumpForHistoricalOp passes operation 0 for an access time and 1 for a reject time.
         */
        public OpUsageItem(String pkg, int op, long atime, int operation) {
            this.accessTime = atime;
            this.opcode = op;
            this.appPackage = pkg;
            this.operation = operation;
            totalCount = 0;
            if(op != 0 && op != 1) {
                switchCode = op;
            } else {
                switchCode = 0;
            }
        }
    }

    /**
     * Only events from packages in this list are recorded; it is rebuilt on each forceUpdate
     * before the history query.
     */
    private List<String> mInstalledUserAppList;
    private static final long ONE_MINUTE_MS = 1000 * 60;
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
    /**
     * Op-flag mask passed to every getLastAccessTime and getLastRejectTime call here.
     */
    private static final int PRIVACY_HUB_FLAGS = 11;
    public static final int HISTORY_FLAG_GET_ATTRIBUTION_CHAINS = 4;
    private static final long TIME_FILTER_MILLIS = TimeUnit.DAYS.toMillis(1);

    private Context mContext;

    /**
     * Raw items, cleared at the start of forceUpdate and appended by dumpForHistoricalOp; the
     * merged map holds these same objects, not copies.
     */
    private List<OpUsageItem> mTotalOpUsageList = new ArrayList<OpUsageItem>();

    // key: pkg name;    value: a list contains all usage records of this pkg.
    private Map<String, ArrayList<OpUsageItem>> mOpUsageMap = new HashMap<String, ArrayList<OpUsageItem>>();

    private List<Integer> mTrackedOpList = new ArrayList<Integer>();

    //only for test
    private List<Integer> mOpcodeList;
    private List<String> mTestPackageList;

    public AppPermissionUsageHelper(Context context) {
        mContext = context.getApplicationContext();
        mInstalledUserAppList = new ArrayList<String>();
        initTrackedOpList();
    }

    /**
     * The order is required: clearing first stops repeated calls from piling up old items, the
     * package list must exist before the query filters by it, and merging needs the finished raw
     * list. The calling thread blocks while waiting for the ops callback.
     */
    public synchronized void forceUpdate() {
        mTotalOpUsageList.clear();
        refreshUserAppList();
        refreshHistoricalOpsRecord();
        formatOpUsageData();
    }

    private void initTrackedOpList() {
        mTrackedOpList.add(26);
        mTrackedOpList.add(27);
        mTrackedOpList.add(0);
        mTrackedOpList.add(1);
        mTrackedOpList.add(66);
        mTrackedOpList.add(6);
        mTrackedOpList.add(4);
        mTrackedOpList.add(14);
        mTrackedOpList.add(56);
        mTrackedOpList.add(29);
    }

    private void refreshUserAppList() {
        // Cleared first so packages that no longer pass the filter drop out.
        mInstalledUserAppList.clear();
        List<AppManageEntry> allList = AppInfoData.getInstance(mContext).getAppManageList();
        for(AppManageEntry entry :allList) {
            if(PackageUtil.getInstance(mContext).isShowPerList(entry.getPackageName())) {
                mInstalledUserAppList.add(entry.getPackageName());
            }
        }
    }

    /**
     * Rebuilds mOpUsageMap from the raw list; an empty raw list leaves the map empty. Example for
     * one package: op 26 accesses at 60500 and 61200 and an op 26 reject at 61500 all align to
     * 60000 and yield two buckets, (60000, 26, access) with totalCount 2 and (60000, 26, reject)
     * with totalCount 1.
     */
    private void formatOpUsageData() {
        //clear old data map
        mOpUsageMap.clear();
        if(mTotalOpUsageList == null || mTotalOpUsageList.size() == 0) {
            LogUtil.e(TAG, "there is no valid OpUsage items");
            return;
        }
        // filling data into Map<pkg, operations>
        for(OpUsageItem rawItem : mTotalOpUsageList) {
            //use minute as clock unit.
            rawItem.alignedTime = rawItem.accessTime - rawItem.accessTime%ONE_MINUTE_MS;
        }
        // The first raw item for a key becomes the bucket itself with totalCount 1; later matching
        // items only raise that bucket's count and are not stored.
        for(OpUsageItem rawItem : mTotalOpUsageList) {
            // use Operation count as total usage parameter.
            if(mOpUsageMap.get(rawItem.appPackage) != null) {
                OpUsageItem historyItem = findReusableOpUsageItem(mOpUsageMap.get(rawItem.appPackage), rawItem);
                if(historyItem == null) {
                    rawItem.totalCount++;
                    mOpUsageMap.get(rawItem.appPackage).add(rawItem);
                } else {
                    // use usage count for the same op in same minute as total usage.
                    historyItem.totalCount++;
                }
            } else {
                rawItem.totalCount++;
                mOpUsageMap.put(rawItem.appPackage, new ArrayList<OpUsageItem>());
                mOpUsageMap.get(rawItem.appPackage).add(rawItem);
            }
        }
    }

    /**
     * Linear scan of one package's buckets, returning the first match or null; appPackage is not
     * compared because the list already belongs to one package.
     */
    private OpUsageItem findReusableOpUsageItem(ArrayList<OpUsageItem> list, OpUsageItem item) {
        for(OpUsageItem candidate : list) {
            //attention !!! remember to compare the operation field and aligned time
            if(candidate.alignedTime == item.alignedTime && candidate.switchCode == item.switchCode
                    && candidate.operation == item.operation) {
                return candidate;
            }
        }
        return null;
    }

    // ====== make the full operation usage data set; sorted by usage time stamp ======
    public synchronized List<OpUsageItem> getFullUsageRecord() {
        // Returns the shared bucket objects, newest first, so field changes made by a later
        // forceUpdate can show through them.
        List<OpUsageItem> fullRecords= new ArrayList<OpUsageItem>();
        for(String pkg : mOpUsageMap.keySet()) {
            for(OpUsageItem item : mOpUsageMap.get(pkg)) {
                fullRecords.add(item);
            }
        }
        //sort
        Collections.sort(fullRecords);
        return fullRecords;
    }

    public synchronized List<OpUsageItem> getUsageRecordByOpCode(int code) {
        List<OpUsageItem> recordList = new ArrayList<OpUsageItem>();
        for(String pkg : mOpUsageMap.keySet()) {
            for(OpUsageItem item : mOpUsageMap.get(pkg)) {
                // Matching on switchCode means a request for 0 also returns items whose opcode was
                // 1.
                if(item.switchCode == code){
                    recordList.add(item);
                }
            }
        }
        Collections.sort(recordList);
        return recordList;
    }

    public synchronized List<OpUsageItem> getUsageRecordByPkg(String pkg) {
        List<OpUsageItem> recordList = new ArrayList<OpUsageItem>();
        // An unknown package yields an empty list, not null.
        if(mOpUsageMap.get(pkg) == null) return recordList;
        for(OpUsageItem record : mOpUsageMap.get(pkg)) {
            recordList.add(record);
        }
        Collections.sort(recordList);
        return recordList;
    }


    // =============================== for test data ===========================
    public void initTestDataSet(List<Integer> opcodes, List<String> pkgs) {
        // Replaces both test lists; createFakeTestData reads them and needs both non-empty.
        mOpcodeList = opcodes;
        mTestPackageList = pkgs;
    }

    /**
     * Adds 500 random raw items; nextLong can be negative, so each offset falls within one day
     * either side of the current time.
     */
    private synchronized void createFakeTestData() {
        long currentTime = System.currentTimeMillis();
        Random ops = new Random();
        OpUsageItem item;
        for(int i=0;i<500;i++) {
            int idx = ops.nextInt(mOpcodeList.size()-1);
            int pkgIdx = ops.nextInt(mTestPackageList.size()-1);
            long ontTime = (ops.nextLong()) % ONE_DAY_MS ;
            item = new OpUsageItem(mTestPackageList.get(pkgIdx), mOpcodeList.get(idx), currentTime-ontTime);
            mTotalOpUsageList.add(item);
        }
        Collections.sort(mTotalOpUsageList);
    }

    public void initOpCodeList(List<Integer> ops) {
        this.mOpcodeList = ops;
    }

    public void initPackageList(List<String> pkgs) {
        this.mTestPackageList = pkgs;
    }

    /**
     * Raw items that became buckets show their merged totalCount in the first dump; merged-away
     * items show 0.
     */
    public void makeTestForPermissionUsage() {
        forceUpdate();
        dumpUsageList(mTotalOpUsageList, "Dump For total Raw usage info");
        dumpUsageList(getFullUsageRecord(), "Dump For total Merged usage info");

    }

    private void dumpUsageList(List<OpUsageItem> list, String tag) {
        Log.e(TAG, tag + " =============" + " data begin:");
        for(int i=0;i<list.size();i++) {
            Log.e(TAG, i+"th" + " data: "+ list.get(i));
        }
        Log.e(TAG, tag + " =============" +"data end.");
    }

    private void refreshHistoricalOpsRecord() {
        // One day back, clamped at the epoch: with now at 86400005 the begin time is 5.
        long mFilterBeginTimeMillis = Math.max(System.currentTimeMillis() - TIME_FILTER_MILLIS,
                Instant.EPOCH.toEpochMilli());
        Log.e(TAG, "before appOpsManager.getHistoricalOps mFilterBeginTimeMillis = " + mFilterBeginTimeMillis);
        final AtomicReference<AppOpsManager.HistoricalOps>
                historicalOpsRef = new AtomicReference<>();
        // The callback runs through Runnable::run on whatever thread the manager delivers on; the
        // latch is what makes this method wait for it.
        final CountDownLatch latch = new CountDownLatch(1);
        // Covers the begin time up to Long.MAX_VALUE, counts self and trusted-proxied accesses,
        // and asks for discrete history with attribution chains.
        AppOpsManager.HistoricalOpsRequest histOpsRequest = new AppOpsManager.HistoricalOpsRequest.Builder(
                mFilterBeginTimeMillis/*Request [beginTime, endTime], it contains beginTime*/,
                Long.MAX_VALUE)
                .setFlags(AppOpsManager.OP_FLAG_SELF | AppOpsManager.OP_FLAG_TRUSTED_PROXIED)
                .setHistoryFlags(AppOpsManager.HISTORY_FLAG_DISCRETE | AppOpsManager.HISTORY_FLAG_GET_ATTRIBUTION_CHAINS)
                .build();

        AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        appOpsManager.getHistoricalOps(histOpsRequest, Runnable::run,
                ops -> {
                    Log.e(TAG, "before historicalOpsRef.set ops = " + ops);
                    historicalOpsRef.set(ops);
                    latch.countDown();
                });

        //todo: whether should we wait for the result.
        try {
            // If interrupted or timed out, the reference can still be null and processing below is
            // skipped.
            latch.await(5, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            // ignore
        }
        AppOpsManager.HistoricalOps historicalOps = historicalOpsRef.get();
        Log.e(TAG, "Basic info HistoricalOps ");
        // A null result leaves the raw list empty, so formatOpUsageData logs and produces an empty
        // map.
        if(historicalOps != null) {
            int uidCount = historicalOps.getUidCount();
            Log.e(TAG, "Basic info HistoricalOps uidCount = " +uidCount);
            for(int  i=0;i< uidCount;++i) {
                AppOpsManager.HistoricalUidOps uidOps = historicalOps.getUidOpsAt(i);
                int packageCount = uidOps.getPackageCount();
                Log.e(TAG, "Basic info HistoricalOps packageCount = " + packageCount);
                for(int pkg = 0; pkg < packageCount; ++pkg) {
                    AppOpsManager.HistoricalPackageOps packageOps = uidOps.getPackageOpsAt(pkg);
                    // Walks uid, package, op and discrete entry; the raw items are recorded in
                    // dumpForHistoricalOp, not only logged.
                    dumpForHistoricalPackageOps(packageOps);
                }
            }


        }

    }

    /**
     * Logs each PackageOps in the list; a null or empty list logs one line and stops.
     */
    private static void dumpForPackageOpsList(List<AppOpsManager.PackageOps> list) {
        if(list == null || list.size() == 0) {
            Log.e(TAG, "dumpForPackageOps return for empty List<PackageOps>");
            return;
        }
        Log.e(TAG, "dumpForPackageOpsList total count " + list.size() );
        for(AppOpsManager.PackageOps ops: list) {
            dumpForPackageOps(ops);
        }
    }

    private static void dumpForPackageOps(AppOpsManager.PackageOps ops) {

        String pkg = "Package: " + ops.getPackageName();
        String uid = " Uid: " + ops.getUid();
        // A null op list is logged as size 0 instead of failing.
        String opSize = " Ops Size : " + (ops.getOps() != null? ops.getOps().size(): 0);
        Log.e(TAG, "Basic info for PackageOps: " + pkg + uid + opSize);
        if( ops.getOps() != null && ops.getOps().size() > 0) {
            Log.e(TAG, "dumpForPackageOpEntry total count " + ops.getOps().size() );
            for(AppOpsManager.OpEntry entry : ops.getOps()) {
                dumpForPackageOpEntry(entry);
            }
        }
    }

    private static void dumpForPackageOpEntry(AppOpsManager.OpEntry entry) {
        String op = "Op: " + entry.getOp();
        String opStr = " OpStr: " + entry.getOpStr();
        // Both times are read with PRIVACY_HUB_FLAGS so these logs match the filter used for
        // recording.
        String lastAccess = " getLastAccessTime: " + entry.getLastAccessTime(PRIVACY_HUB_FLAGS);
        String lastReject = " getLastRejectTime: " + entry.getLastRejectTime(PRIVACY_HUB_FLAGS);
        Log.e(TAG, "Basic info for AppOpsManager.OpEntry: " + op+opStr+lastAccess+lastReject);
    }

    /**
     * getOpCount is called on every loop pass; each op goes to dumpForHistoricalOp with its
     * package name.
     */
    private void dumpForHistoricalPackageOps(AppOpsManager.HistoricalPackageOps ops) {
        String pkg = " PackageName: " + ops.getPackageName();
        String opCount = " getOpCount: " + ops.getOpCount();

        Log.e(TAG, "Basic info for HistoricalPackageOps: " + pkg+ opCount);

        if(ops.getOpCount() > 0) {
            for(int i=0;i<ops.getOpCount(); ++i) {
                AppOpsManager.HistoricalOp historicalOp = ops.getOpAt(i);
                dumpForHistoricalOp(ops.getPackageName(), historicalOp);
            }
        }
    }

    private void dumpForHistoricalOp(String pkg, AppOpsManager.HistoricalOp ops) {
        String opCode= " OpCode: " + ops.getOpCode();
        String opName= " OpName: " + ops.getOpName();
        String discreteCount = " DiscreteAccessCount: " + ops.getDiscreteAccessCount();

        Log.e(TAG, "Basic info for HistoricalOp: " + opCode+ opName+ discreteCount);

        // An entry with an access time is recorded as an access even if it also has a reject time;
        // entries with neither time are dropped.
        if(ops.getDiscreteAccessCount() > 0) {
            for(int i=0;i<ops.getDiscreteAccessCount(); ++i) {
                AppOpsManager.AttributedOpEntry entry = ops.getDiscreteAccessAt(i);
                dumpForAttributedOpEntry(entry);
                // Linear lookup in the accepted package list for each discrete entry.
                if(mInstalledUserAppList.contains(pkg)) {
                    if(entry.getLastAccessTime(PRIVACY_HUB_FLAGS) > 0) {
                        mTotalOpUsageList.add(new OpUsageItem(pkg, ops.getOpCode(), entry.getLastAccessTime(PRIVACY_HUB_FLAGS), 0));
                    } else if(entry.getLastRejectTime(PRIVACY_HUB_FLAGS) > 0) {
                        mTotalOpUsageList.add(new OpUsageItem(pkg, ops.getOpCode(), entry.getLastRejectTime(PRIVACY_HUB_FLAGS), 1));
                    }
                }
            }
        }
    }

    /**
     * Logging only; records nothing.
     */
    private static void dumpForAttributedOpEntry(AppOpsManager.AttributedOpEntry entry) {
        String lastAccess = " getLastAccessTime: " + entry.getLastAccessTime(PRIVACY_HUB_FLAGS);
        String lastReject = " getLastRejectTime: " + entry.getLastRejectTime(PRIVACY_HUB_FLAGS);

        Log.e(TAG, "Basic info for AttributedOpEntry: " + lastAccess+lastReject);
    }
}
