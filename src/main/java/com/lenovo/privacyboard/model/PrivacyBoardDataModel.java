/*
 * A process-wide singleton that builds the board's data from permission-usage items.
 * fullListViewAddView wraps raw items as records, drops clipboard reads by one hard-coded package
 * made before the start time, and sorts them newest first. It then sets the today-and-yesterday
 * flag, the only-yesterday flag and the split index, which the adapter and the loading task read
 * afterwards. getFilterList merges items per package, ranks them by access count and sets the
 * y-axis labels that getCharYlabel returns. Only getInstance is synchronized, and the flags hold
 * whatever the last call set.
 */
package com.lenovo.privacyboard.model;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper;
import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper.OpUsageItem;
import com.lenovo.xuipermissionmanager.SharePrefsUtils;
import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.model.PermissionRecordItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrivacyBoardDataModel {

    private Context mContext;
    /**
     * Held weakly so that the singleton does not keep the view alive.
     */
    private WeakReference<TextView> mTextItemDay;
    private boolean mIsTodayAndYesterday = false;
    private boolean mIsOnlyYesterday = false;
    private boolean mIsUsaged = false;
    /**
     * This is updated only when a list mixes today with earlier records. Otherwise it keeps its
     * previous value.
     */
    private int mSplitLine;
    /**
     * The three y-axis ticks: zero, the midpoint and the top.
     */
    private int[] mChartYlabel;
    private long mStartTime;
    private Utils mUtils;
    private static PrivacyBoardDataModel mInstance = null;
    private List<PermissionRecordItem> mRecordList;

    public PrivacyBoardDataModel(Context context) {
        // The singleton outlives any one screen, so it keeps the application context.
        mContext = context.getApplicationContext();
        // mUtils is always null inside the constructor, so a Utils is always created here, from
        // the context that was passed in.
        if (mUtils == null) {
            mUtils = new Utils(context);
        }
        getStartTime();
    }

    /**
     * Created on the first call; contexts passed to later calls are ignored.
     */
    public static synchronized PrivacyBoardDataModel getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PrivacyBoardDataModel(context);
        }
        return mInstance;
    }

    public void setTextView(TextView textItemDay) {
        mTextItemDay = textItemDay == null ? null : new WeakReference<>(textItemDay);
    }

    public boolean getIsTodayAndYesterday() {
        return mIsTodayAndYesterday;
    }

    public boolean getIsOnlyYesterday() {
        return mIsOnlyYesterday;
    }

    public int getSplitLine() {
        return mSplitLine;
    }

    // Boot time plus two minutes
    private long getStartTime() {
        // Subtracting the time since boot from the current wall-clock time gives the boot moment.
        // For example, booted 3,600,000 ms ago gives now − 3,600,000 + 120,000. It is computed
        // only once, in the constructor.
        mStartTime = System.currentTimeMillis() - SystemClock.elapsedRealtime() + 2 * 60 * 1000;
        return mStartTime;
    }

    /**
     * Sorts mRecordList in place, newest access first, and returns that same list. It returns null
     * when the list is unset or empty.
     */
    public List<PermissionRecordItem> getUsageList() {
        if (mRecordList != null && mRecordList.size() > 0) {
            mRecordList.sort((o1, o2) -> {
                AppPermissionUsageHelper.OpUsageItem app1 = o1.getOpUsageItem();
                AppPermissionUsageHelper.OpUsageItem app2 = o2.getOpUsageItem();
                // Placeholders without a usage item compare as equal to everything.
                if (app1 != null && app2 != null) {
                    // Testing the sign of the long difference avoids narrowing it to an int.
                    if (app1.accessTime - app2.accessTime > 0) {
                        return -1;
                    } else if (app1.accessTime - app2.accessTime < 0) {
                        return 1;
                    }
                }
                return 0;
            });
            return mRecordList;
        } else {
            return null;
        }
    }

    private void setRecordList(PermissionRecordItem recordItem) {
        // Every record is kept except a clipboard read by the hard-coded package whose access time
        // is not after mStartTime.
        if (recordItem.getOpUsageItem().switchCode == AppOpsManager.OP_READ_CLIPBOARD) {
            if (recordItem.getOpUsageItem().appPackage.equals("com.sohu.inputmethod.sogou.oem")) {
                if (recordItem.getOpUsageItem().accessTime > mStartTime) {
                    mRecordList.add(recordItem);
                }
            } else {
                mRecordList.add(recordItem);
            }
        } else {
            mRecordList.add(recordItem);
        }
    }

    /**
     * When isChanged is true, the list saved under "usage_list" in shared preferences is the
     * starting point, and new items are appended to it. Otherwise the list starts empty. New items
     * become type 1 records.
     */
    public List<PermissionRecordItem> fullListViewAddView(List<OpUsageItem> list, boolean isChanged) {
        mRecordList = new ArrayList<>();
        List<PermissionRecordItem> recordList = new ArrayList<>();
        if (isChanged) {
            mRecordList = SharePrefsUtils.getListData(mContext, "usage_list", PermissionRecordItem.class);
        }
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                PermissionRecordItem recordItem = new PermissionRecordItem(list.get(i), 1);
                setRecordList(recordItem);
            }
            getUsageList();
            mIsTodayAndYesterday = false;
            mIsOnlyYesterday = false;
            if (mRecordList != null && mRecordList.size() != 0) {
                // After sorting, index 0 is the newest record and the last index is the oldest. If
                // both are today, the whole list is today. If exactly one is today, which can only
                // be the newest, the list is mixed. If neither is today, only-yesterday is set.
                if (Utils.isTodayCurrentTime(mRecordList.get(0).getOpUsageItem().accessTime) &&
                        Utils.isTodayCurrentTime(mRecordList.get(mRecordList.size() - 1).getOpUsageItem().accessTime)) {
                    recordList.addAll(mRecordList);
                } else if (Utils.isTodayCurrentTime(mRecordList.get(0).getOpUsageItem().accessTime) ||
                        Utils.isTodayCurrentTime(mRecordList.get(mRecordList.size() - 1).getOpUsageItem().accessTime)) {
                    mIsTodayAndYesterday = true;
                    // Example: times today, today, earlier give split 1 and the result rec0, rec1,
                    // line (type 2), title (type 0), rec2.
                    for (int i = 0; i < mRecordList.size(); i++) {
                        if (Utils.isTodayCurrentTime(mRecordList.get(i).getOpUsageItem().accessTime) &&
                                !Utils.isTodayCurrentTime(mRecordList.get(i + 1).getOpUsageItem().accessTime)) {
                            mSplitLine = i;
                            break;
                        }
                    }
                    for (int i = 0; i <= mSplitLine; i++) {
                        recordList.add(mRecordList.get(i));
                    }
                    PermissionRecordItem recordLine = new PermissionRecordItem(null, 2);
                    recordList.add(recordLine);
                    PermissionRecordItem recordTitle = new PermissionRecordItem(null, 0);
                    recordList.add(recordTitle);
                    for (int i = mSplitLine + 1; i < mRecordList.size(); i++) {
                        recordList.add(mRecordList.get(i));
                    }
                } else {
                    mIsOnlyYesterday = true;
                    recordList.addAll(mRecordList);
                }
            } else {
                // When there is no input, an empty list is returned and both flags keep their
                // values from the previous call.
                return recordList;
            }
        } else {
            return recordList;
        }
        return recordList;
    }

    /**
     * Merges items by package. Counts are summed and the access time of the first occurrence is
     * kept, written into the later item object, which then replaces the earlier one in the map.
     * For example, A(3, t1) then A(4, t2) leaves one A with count 7 and time t1. The input items
     * are changed in place.
     */
    public List<OpUsageItem> getFilterList(List<OpUsageItem> list) {
        // An empty input makes getCharYlabel return its default ticks.
        mIsUsaged = list.size() > 0 ? true : false;
        List<OpUsageItem> recordList = new ArrayList<>();
        List<OpUsageItem> sortList = new ArrayList<>();
        Map<String, OpUsageItem> itemMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            OpUsageItem usageItem = list.get(i);
            int totalCount = 0;
            long accessTime = 0;
            String key = list.get(i).appPackage;
            if (itemMap.keySet().contains(key)) {
                totalCount = itemMap.get(key).totalCount;
                accessTime = itemMap.get(key).accessTime;
                totalCount += usageItem.totalCount;
            } else {
                totalCount = usageItem.totalCount;
                accessTime = usageItem.accessTime;
            }
            usageItem.totalCount = totalCount;
            usageItem.accessTime = accessTime;
            itemMap.put(key, usageItem);
        }

        Iterator it = itemMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, OpUsageItem> entry = (Map.Entry<String, OpUsageItem>) it.next();
            OpUsageItem item = entry.getValue();
            recordList.add(item);
        }

        recordList.sort((o1, o2) -> {
            if (o1.totalCount - o2.totalCount > 0) {
                return -1;
            } else if (o1.totalCount - o2.totalCount < 0) {
                return 1;
            }
            return 0;
        });

        // After the descending sort, the first entry holds the largest count, which sets the axis
        // range.
        if (recordList.size() > 0) {
            int count = recordList.get(0).totalCount;
            getYlabelInterval(count);
        }

        if (recordList.size() > 5) {
            // subList is a view, so the access-time sort below reorders the first five entries of
            // recordList in place. The returned list therefore starts with the five most-used
            // packages, newest first, followed by the rest by count.
            sortList = recordList.subList(0, 5);
        } else {
            sortList = recordList;
        }

        sortList.sort((o1, o2) -> {
            if (o1.accessTime - o2.accessTime > 0) {
                return -1;
            } else if (o1.accessTime - o2.accessTime < 0) {
                return 1;
            }
            return 0;
        });
        return recordList;
    }

    /**
     * Below 100, the top tick is the smallest multiple of 4 strictly above count; otherwise it is
     * 100. The midpoint is half the top. For example, count 8 gives {0, 6, 12}, count 0 gives {0,
     * 2, 4}, and count 99 gives {0, 50, 100}.
     */
    private void getYlabelInterval(int count) {
        int[] ylabel = new int[3];
        ylabel[0] = 0;
        if (count < 100) {
            for (int i = 0; i <= 100; i++) {
                if (i % 4 == 0 && i > count) {
                    ylabel[2] = i;
                    break;
                }
            }
        } else {
            ylabel[2] = 100;
        }
        ylabel[1] = ylabel[2] / 2;
        mChartYlabel = ylabel;
    }

    public int[] getCharYlabel() {
        // The default ticks apply when the last getFilterList input was empty, or when it has
        // never run.
        return mIsUsaged ? mChartYlabel : new int[]{0, 5, 10};
    }
}
