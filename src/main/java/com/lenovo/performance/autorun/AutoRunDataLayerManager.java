/*
 * Builds and reads the auto-run data: it merges rows from the AutoRunManager table of
 * AutoRunStoreData with app labels, icons and system flags, sorts items into category lists by
 * attribute bits, and counts enabled entries for summary views. Intent scanning goes through
 * AutoRunComponentManager using the action list held here, and log paging reads from the store's
 * auto-run log. Reads and writes go to one shared AutoRunStoreData singleton, and most write
 * methods do nothing until the AutoRunManager table exists. loadData may finish filling labels on
 * a background thread, signalling the end through the public mLoadComplete flag.
 */
package com.lenovo.performance.autorun;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.lenovo.performance.autorun.beans.AutoRunDbItem;
import com.lenovo.performance.autorun.beans.AutoRunLogItem;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AutoRunDataLayerManager {
    private final static String TAG = "AutoRunDataLayerManager";
    public final static String[] AUTORUN_INTENTS_STRING = new String[] {
            "android.intent.action.BOOT_COMPLETED", "android.net.conn.CONNECTIVITY_CHANGE",
            "android.intent.action.MEDIA_EJECT", "android.intent.action.MEDIA_MOUNTED",
            "android.intent.action.MEDIA_BUTTON", "android.media.VIBRATE_SETTING_CHANGED",
            "android.intent.action.PACKAGE_CHANGED@package",
            "android.intent.action.PACKAGE_ADDED@package",
            "android.intent.action.PACKAGE_REMOVED@package",
            "android.intent.action.PACKAGE_REPLACED@package",
            "android.intent.action.PACKAGE_RESTARTED@package",
            "android.intent.action.ANY_DATA_STATE",
            "android.intent.action.NEW_OUTGOING_CALL",
            "android.intent.action.PHONE_STATE",
            "android.intent.action.USER_PRESENT", "android.intent.action.SIM_STATE_CHANGED",
            "android.net.wifi.STATE_CHANGE",
            "android.net.wifi.WIFI_STATE_CHANGED", "android.intent.action.TIME_SET",
            "android.bluetooth.adapter.action.STATE_CHANGED", "android.intent.action.ACTION_POWER_CONNECTED",
            "android.intent.action.ACTION_POWER_DISCONNECTED", "com.sec.android.intent.action.HOME_RESUME",
            "android.intent.action.MEMO_VERIFY_SAMSUNGACCOUNT", "com.lenovo.lsf.intent.REGISTER",
            "android.content.SyncAdapter",
            "android.provider.Telephony.SMS_RECEIVED", "android.service.notification.NotificationListenerService",
            "android.location.PROVIDERS_CHANGED",
            "android.intent.action.SERVICE_STATE", "com.lenovo.lsf.device.ACTION_STARTUP"
    };
    private final AutoRunStoreData mAutoRunStoreData;
    private final Context mContext;
    private static AutoRunDataLayerManager mInstance;
    /**
     * Cleared at the start of each loadData call and set once every label and icon has been
     * filled, either at once or at the end of the background lookup thread, so callers can poll it
     * to know when the returned list is complete.
     */
    public boolean mLoadComplete;

    private AutoRunDataLayerManager(Context context) {
        mContext = context;
        mAutoRunStoreData = AutoRunStoreData.getInstance(context);
        mLoadComplete = false;
    }

    /**
     * Lazily creates one instance and keeps the Context from the first call; later calls ignore
     * their argument, and the check-then-create step itself is not synchronized.
     */
    public static AutoRunDataLayerManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AutoRunDataLayerManager(context);
        }
        return mInstance;
    }

    /**
     * Returns without effect when the AutoRunManager table has not been created yet, so deleting
     * before the table is initialised is a no-op rather than a failure.
     */
    public synchronized void deleteEntryFromDb(String pkg, boolean silent) {
        if (!mAutoRunStoreData.isTableExist("AutoRunManager")) {
            return;
        }
        mAutoRunStoreData.deleteEntry(pkg, silent);
    }

    /**
     * Splits items into eight lists in one pass; an item can appear in several lists, for example
     * a forced-start item with bit 8 lands in notFlagged, forcedStart and relativeStart.
     */
    public List<List<AutoRunItem>> filter(List<AutoRunItem> allItems) {
        List<AutoRunItem> userList = new ArrayList<AutoRunItem>();
        List<AutoRunItem> sysList = new ArrayList<AutoRunItem>();
        List<AutoRunItem> forcedStartList = new ArrayList<AutoRunItem>();
        List<AutoRunItem> relativeStartList = new ArrayList<AutoRunItem>();
        List<AutoRunItem> flaggedSysList = new ArrayList<AutoRunItem>();
        List<AutoRunItem> flaggedNotSysList = new ArrayList<AutoRunItem>();
        List<AutoRunItem> flaggedList = new ArrayList<AutoRunItem>();
        List<AutoRunItem> notFlaggedList = new ArrayList<AutoRunItem>();
        for (final AutoRunItem item : allItems) {
            // Items with bit 0x20000000 go only to the flagged lists and are never counted as
            // user, system, forced or relative start.
            if ((item.getAttrs() & 0x20000000) == 0x20000000) {
                if (item.getFlagSystem() == 1) {
                    flaggedSysList.add(item);
                } else {
                    flaggedNotSysList.add(item);
                }
                flaggedList.add(item);
            } else {
                notFlaggedList.add(item);
                // Bit 4 is tested before the system flag, so a system item with bit 4 goes to
                // forcedStart and not sysList; an item whose flagSystem is neither 0 nor 1 ends up
                // only in notFlaggedList.
                if ((item.getAttrs() & 4) == 4) {
                    forcedStartList.add(item);
                    if ((item.getAttrs() & 8) == 8) {
                        relativeStartList.add(item);
                    }
                } else if (item.getFlagSystem() == 1) {
                    sysList.add(item);
                    if ((item.getAttrs() & 8) == 8) {
                        relativeStartList.add(item);
                    }
                } else if (item.getFlagSystem() == 0) {
                    userList.add(item);
                    if ((item.getAttrs() & 8) == 8) {
                        relativeStartList.add(item);
                    }
                }
            }
        }
        // Callers index the result by position: 0 user, 1 system, 2 forced start, 3 relative
        // start, 4 flagged system, 5 flagged non-system, 6 all flagged, 7 all not flagged; the
        // capacity argument is only a sizing hint.
        List<List<AutoRunItem>> returnResult = new ArrayList<List<AutoRunItem>>(
                6);
        returnResult.add(userList);
        returnResult.add(sysList);
        returnResult.add(forcedStartList);
        returnResult.add(relativeStartList);
        returnResult.add(flaggedSysList);
        returnResult.add(flaggedNotSysList);
        returnResult.add(flaggedList);
        returnResult.add(notFlaggedList);
        return returnResult;
    }

    /**
     * Reads one page of log rows from the store and returns two lists: index 0 holds the rows to
     * show, and index 1 holds rows with mState 0, which are split out only when autorunToStartUp
     * is true; otherwise index 1 stays empty.
     */
    public List<LinkedList<AutoRunLogItem>> getAutoRunLogItem(int currentIndex, int page_size, boolean autorunToStartUp) {
        LinkedList<AutoRunLogItem> filterAutoRunLogItems = new LinkedList<AutoRunLogItem>();
        LinkedList<AutoRunLogItem> autoRunLogItems = new LinkedList<AutoRunLogItem>();
        LinkedList<AutoRunLogItem> tmpAutoRunLogItems = mAutoRunStoreData.getAutoRunLog(currentIndex, page_size);
        if (autorunToStartUp) {
            for (AutoRunLogItem tmpItem : tmpAutoRunLogItems) {
                if (tmpItem.mState == 0) {
                    filterAutoRunLogItems.add(tmpItem);
                } else {
                    autoRunLogItems.add(tmpItem);
                }
            }
        } else {
            for (AutoRunLogItem tmpItem : tmpAutoRunLogItems) {
                autoRunLogItems.add(tmpItem);
            }
        }
        // The page list returned by the store is emptied once its rows have been copied into the
        // two result lists.
        tmpAutoRunLogItems.clear();
        List<LinkedList<AutoRunLogItem>> returnValue = new ArrayList<LinkedList<AutoRunLogItem>>();
        returnValue.add(autoRunLogItems);
        returnValue.add(filterAutoRunLogItems);
        return returnValue;
    }

    public void setAutoRunLogState(int state) {
        mAutoRunStoreData.setAutoRunLogState(state);
    }

    public int getAutoRunLogCount() {
        return mAutoRunStoreData.getAutoRunLogCount();
    }

    /**
     * Keeps items whose flagSystem equals type; loadData stores flags & FLAG_SYSTEM, so 1 selects
     * system apps and 0 selects user apps.
     */
    public List<AutoRunItem> filter(List<AutoRunItem> items_category, int type) {
        List<AutoRunItem> return_result = new ArrayList<AutoRunItem>();
        for (AutoRunItem item : items_category) {
            if (item.getFlagSystem() == type) {
                return_result.add(item);
            }
        }
        return return_result;
    }

    /**
     * Returns the first item found for the package, logging an error when the scan yields several,
     * and null when it yields none.
     */
    public synchronized AutoRunItem getAutoRunItem(String pkg) {
        List<AutoRunItem> autoRunItems = getAutoRunComponents(pkg);
        if (autoRunItems.size() == 1) {
            return autoRunItems.get(0);
        } else if (autoRunItems.size() > 1) {
            AutoRunLog
                    .e(TAG, "getAutoRunItem for package " + pkg + " get more than 1 item, please check!");
            return autoRunItems.get(0);
        } else {
            return null;
        }
    }

    /**
     * Scans components for the auto-run actions, limited to pkg when it is non-null, and converts
     * the matched intents into AutoRunItem objects.
     */
    public List<AutoRunItem> getAutoRunComponents(String pkg) {
        AutoRunComponentManager autoRunComponentManager = AutoRunComponentManager
                .getInstance(mContext);
        List<AutoRunItem> autoRunItems = autoRunComponentManager
                .getAutoRunItems(autoRunComponentManager.getIntents(AUTORUN_INTENTS_STRING, pkg));
        // For AutoRun init, when pkg is null.
        if (pkg == null) {
            // With a null pkg the scan covers all packages, so the log records how many were found
            // and how many are already enabled.
            int onCount = 0;
            for (AutoRunItem autoRunItem : autoRunItems) {
                if (autoRunItem.isEnabled()) {
                    onCount++;
                }
            }
            AutoRunLog.i(TAG, "getAutoRunComponents : Maybe autorun packages count: "
                    + autoRunItems.size() + ", and " + onCount
                    + " packages is allowed autorun as default.");
        }
        return autoRunItems;
    }

    /**
     * <pre>
     * result[0]: number of all packages
     * result[1]: packages with attr 0x2, without attr 0x20000000 and enabled, minus result[4]
     * result[2]: packages with attr 0x20000000
     * result[3]: packages that can be forced start
     * result[4]: packages that can be forced start, with stub born state 1 and enabled
     * result[5]: packages that can be relative start
     * result[6]: packages that can be relative start, without attr 0x40000000 and relative start on
     * result[7]: packages that can be relative start and have attr 0x40000000
     * </pre>
     *
     * @return result
     */
    public int[] getOnCount() {
        int[] result = new int[8];
        int totalCount = 0;
        int totalOnCount = 0;
        int systemForceStartOnCount = 0;
        int systemTotalCount = 0;
        int forceStartTotalCount = 0;
        int relativeStartTotalCount = 0;
        int relativeStartOnCount = 0;
        int flaggedCount = 0;
        // When the table does not exist, all eight counts stay 0.
        if (mAutoRunStoreData
                .isTableExist("AutoRunManager")) {
            Map<String, AutoRunDbItem> tomap = mAutoRunStoreData.getAutoRunManagerData();
            int itemState;
            int itemAttrs;
            for (Map.Entry<String, AutoRunDbItem> entry : tomap.entrySet()) {
                itemState = entry.getValue().getState();
                itemAttrs = entry.getValue().getAttrs();
                totalCount++;
                if ((itemAttrs
                        & 0x20000000) == 0x20000000) {
                    systemTotalCount++;
                }
                // Force-start entries need both bits 2 and 4 and must not carry bit 0x20000000;
                // only those with stub born state 1 and state 1 count toward result[4].
                if ((itemAttrs & 2)
                        == 2
                        && (itemAttrs & 4)
                        == 4
                        && (itemAttrs
                        & 0x20000000)
                        != 0x20000000) {
                    forceStartTotalCount++;
                    if (entry.getValue().getStubBornState() == 1) {
                        if (entry.getValue().getState() == 1) {//check the item switch state
                            systemForceStartOnCount++;
                        }
                    }
                }
                // Relative-start entries with bit 0x40000000 are counted in result[7] instead of
                // being checked for their relative start state.
                if ((itemAttrs & 8) == 8
                        && (itemAttrs
                        & 0x20000000)
                        != 0x20000000) {
                    relativeStartTotalCount++;
                    if ((itemAttrs & 0x40000000) != 0x40000000) {
                        if (entry.getValue().getRelativeStartState() == 1) {
                            relativeStartOnCount++;
                        }
                    } else {
                        flaggedCount++;
                    }
                }
                // Every entry counted in result[4] also meets this test (bit 2, no 0x20000000,
                // state 1), which is why it is subtracted afterwards.
                if ((itemAttrs
                        & 2)
                        == 2
                        && (itemAttrs
                        & 0x20000000)
                        != 0x20000000
                        && itemState == 1) {
                    totalOnCount++;
                }
            }
            // Example: five enabled entries with bit 2, two of them force-start with stub born
            // state 1, gives 5 - 2 = 3; the clamp keeps the value from going below 0.
            totalOnCount = totalOnCount - systemForceStartOnCount;
            if (totalOnCount < 0) {
                totalOnCount = 0;
            }
        }

        result[0] = totalCount;
        result[1] = totalOnCount;
        result[2] = systemTotalCount;
        result[3] = forceStartTotalCount;
        result[4] = systemForceStartOnCount;
        result[5] = relativeStartTotalCount;
        result[6] = relativeStartOnCount;
        result[7] = flaggedCount;

        return result;
    }

    /**
     * Skips the insert while the table is missing; compare the list overload below, which creates
     * the table.
     */
    public synchronized void insertEntryIntoDb(AutoRunItem item) {
        if (!mAutoRunStoreData.isTableExist("AutoRunManager")) {
            return;
        }
        mAutoRunStoreData.insertEntry(item);
    }

    public synchronized void updateEntryIntoDb(AutoRunItem item) {
        if (!mAutoRunStoreData.isTableExist("AutoRunManager")) {
            return;
        }
        mAutoRunStoreData.updateEntry(item);
    }

    /**
     * Unlike the single-item update, this path does not check whether the table exists before
     * writing the map of ContentValues keyed by string.
     */
    public synchronized void updateEntryIntoDb(HashMap<String, ContentValues> cvs) {
        mAutoRunStoreData.updateEntry(cvs);
    }

    /**
     * Delegates to initTable with the full item list, so this is the call that builds the table
     * that the checked insert, update and delete methods wait for.
     */
    public synchronized void insertEntryIntoDb(List<AutoRunItem> allItems) {
        mAutoRunStoreData.initTable(allItems);
    }

    /**
     * Rebuilds one AutoRunItem per stored row and copies display data from the given items when a
     * matching package exists. When items is null, label and icon lookup moves to a background
     * thread and the list is returned before it is filled.
     */
    public synchronized List<AutoRunItem> loadData(List<AutoRunItem> items) {
        final List<AutoRunItem> result = new ArrayList<AutoRunItem>(50);
        final PackageManager pm = mContext.getPackageManager();
        mLoadComplete = false;
        final HashMap<String, AutoRunItem> disItemMap;
        // Indexes the display items by package name; with duplicate package names the later item
        // wins.
        if (items != null) {
            disItemMap = new HashMap<String, AutoRunItem>();
            for (AutoRunItem item : items) {
                disItemMap.put(item.getPackageName(), item);
            }
        } else {
            disItemMap = null;
        }
        Iterator<Map.Entry<String, AutoRunDbItem>> iter = mAutoRunStoreData
                .getAutoRunManagerData().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, AutoRunDbItem> entry = iter.next();
            AutoRunDbItem item = entry.getValue();
            final AutoRunItem autoRunItem = new AutoRunItem(item.getPkg());
            // A stored state of 1 means enabled; any other value loads as disabled, and the
            // relative start state becomes the silent start state.
            autoRunItem.setEnabled(item.getState() == 1);
            autoRunItem.setAttrs(item.getAttrs());
            autoRunItem.setSilentStartState(item.getRelativeStartState());
            autoRunItem.setStubBornState(item.getStubBornState());
            if (disItemMap != null) {
                AutoRunItem disItem = disItemMap.get(autoRunItem.getPackageName());
                if (disItem != null) {
                    autoRunItem.setAppLabel(disItem.getAppLabel());
                    autoRunItem.setAppIcon(disItem.getAppIcon());
                    autoRunItem.setFlagSystem(disItem.getFlagSystem());
                } else {
                    // Look up the application info for the current user, then user 999
                    ApplicationInfo appInfo = null;
                    // The lookup tries the calling user first and falls back to user 999; if both
                    // fail, the item keeps a null label and icon and its default system flag.
                    try {
                        appInfo = pm
                                .getApplicationInfoAsUser(autoRunItem.getPackageName(),
                                        0, UserHandle.myUserId());
                    } catch (PackageManager.NameNotFoundException e) {
                        try {
                            appInfo = pm.getApplicationInfoAsUser(autoRunItem.getPackageName(), 
                                    0, 999);
                        } catch (PackageManager.NameNotFoundException e2) {
                        }
                    }
                    if (appInfo != null) {
                        Drawable drawable = pm
                                .getApplicationIcon(appInfo);
                        autoRunItem.setAppLabel(appInfo.loadLabel(pm).toString());
                        autoRunItem.setAppIcon(Utils.drawableToBitmap(drawable));
                        // FLAG_SYSTEM is the lowest bit, so this stores 1 for system apps and 0
                        // otherwise, the values that filter and the list-splitting code compare
                        // against.
                        autoRunItem.setFlagSystem(appInfo.flags
                                & ApplicationInfo.FLAG_SYSTEM);
                    }
                }
            }
            result.add(autoRunItem);
        }

        // Sets a process-wide property so that later sorts with comparators use the legacy merge
        // sort, which does not throw when a comparator breaks its contract.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // fill labels
        if (disItemMap == null) {
            // Reached only when no display items were supplied; the thread fills the items in the
            // same list object that has already been returned to the caller.
            new Thread() {
                public void run() {
                    final PackageManager pm = mContext.getPackageManager();
                    // Holds the result list's monitor for the whole fill, so a caller that
                    // synchronizes on the returned list blocks until the labels are in place.
                    synchronized (result) {
                        ApplicationInfo appInfo;
                        for (AutoRunItem item : result) {
                            if (item.getAppLabel() == null
                                    || item.getAppIcon() == null) {
                                appInfo = null;
                                try {
                                    appInfo = pm.getApplicationInfoAsUser(
                                            item.getPackageName(), 0, UserHandle.myUserId());
                                } catch (PackageManager.NameNotFoundException e) {
                                    try {
                                        appInfo = pm.getApplicationInfoAsUser(item.getPackageName(), 
                                                0, 999);
                                    } catch (PackageManager.NameNotFoundException e2) {
                                    }
                                }
                                if (appInfo != null) {
                                    Drawable drawable = pm
                                            .getApplicationIcon(appInfo);
                                    item.setAppLabel(appInfo.loadLabel(pm)
                                            .toString());
                                    item.setAppIcon(Utils.drawableToBitmap(drawable));
                                    item.setFlagSystem(appInfo.flags
                                            & ApplicationInfo.FLAG_SYSTEM);
                                }
                            }
                        }
                        // Set inside the lock after the last item, so a reader seeing true under
                        // the same lock sees every label and icon written.
                        mLoadComplete = true;
                    }
                };
            }.start();
        } else {
            // The supplied map covered display data up front, and packages not found in it were
            // looked up inline above, so the list is complete on return.
            mLoadComplete = true;
        }
        return result;
    }

    /**
     * Writes the item straight to the store without the table-existence check used by
     * updateEntryIntoDb.
     */
    public synchronized void updataDbData(AutoRunItem item) {
        mAutoRunStoreData.updateEntry(item);
    }

    public synchronized void updataDbData(List<AutoRunItem> items) {
        mAutoRunStoreData.updateEntry(items);
    }
}
