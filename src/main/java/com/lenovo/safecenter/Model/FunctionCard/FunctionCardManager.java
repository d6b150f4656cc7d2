/*
 * Builds the list of prompt cards shown to the user, deciding each card from a policy lookup, live
 * device counts and timestamps kept in shared preferences. Callers are expected to run
 * refreshData, and scanOptItemData for the unused-app card, before refreshUI, because refreshUI
 * reads the fields those methods fill. refreshUI empties the item list, asks one builder per card
 * group to append FunctionItem objects, sorts them by priority and then tells the
 * DataChangeListener. Many items share one snooze rule: an item shows when it was never deferred,
 * or was deferred exactly once more than seven days ago. The prompt-optimisation builders also
 * show or remove the matching red pots on RedPotAgent.
 */
package com.lenovo.safecenter.Model.FunctionCard;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.format.Formatter;

import com.lenovo.safecenter.Model.RedPotAgent;
import com.lenovo.safecenter.Model.SubModelsAgent;
import com.lenovo.safecenter.services.HealthScanner;
import com.lenovo.safecenter.utils.DateTimeUtils;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class FunctionCardManager {
    private static final int WEIGHT_FACTOR = 100;
    private static final String TAG = "FunctionCardManager";
    private Context mContext;
    private DataChangeListener mListener;
    /**
     * The items the UI shows, rebuilt from scratch on every refreshUI call and read by callers
     * only through the copy that getFunctionCards returns.
     */
    private List<FunctionItem> mFunctionItems;
    /**
     * Loaded by refreshMessageData; while it is null refreshMessageUI adds no message card.
     */
    private FuncPolicyUtil.FuncMessage mFuncMessage;
    private SubModelsAgent mModels;
    private RedPotAgent mRedPot;

    /**
     * These screenshot and verify-code counters hold the values copied from HealthScanner by
     * refreshLowFreqCardData, and stay zero until that method runs.
     */
    private int mScreenShotPicsCount = 0;
    private long mScreenShotSize = 0;
    private int mVerifyCodeSmsCount = 0;
    /**
     * Filled from ReflectUtils.getInstalledApkSize by scanOptItemData.
     */
    private int mInstalledApkCount = 0;
    private long mInstalledApkSize = 0;
    private int mRepeatPicsCount = 0;
    private long mRepeatPicsSize = 0;
    /**
     * -1 means no unused-app threshold was exceeded; refreshOptItemCardUI adds the unused-app card
     * only when this count is above zero.
     */
    private int mUnusedAppCount = -1;
    private int mUnusedAppDay = -1;

    private List<FunctionCard> mFuncCardList=null;

    public FunctionCardManager(Context context,SubModelsAgent subModels,RedPotAgent redpot, DataChangeListener listener) {
        mContext = context;
        mListener = listener;
        mModels = subModels;
        mRedPot = redpot;
        // Wrapping the list makes each single add, remove or copy synchronize on the list. Whole
        // rebuilds are serialized separately by refreshUI being synchronized.
        mFunctionItems = Collections.synchronizedList(new ArrayList<FunctionItem>());
    }

    public List<FunctionItem> getFunctionCards() {
        // Returns a snapshot, so a caller that iterates it is not affected by a later rebuild or
        // by removeItem.
        return new ArrayList<>(mFunctionItems);
    }

    public void removeItem(FunctionItem item) {
        mFunctionItems.remove(item);
    }

    public void clear() {
        if (mFunctionItems == null) {
            mFunctionItems = new ArrayList<>();
        } else {
            mFunctionItems.clear();
        }
    }

    /**
     * Clearing first keeps repeated calls from piling up duplicate cards. Sorting runs only after
     * every builder has appended its items, and the listener is notified last so it sees the
     * finished, ordered list.
     */
    public synchronized void refreshUI() {
        clear();
        refreshPromptOptCardUI();
        refreshFuncOpenGuideCardUI();
        refreshNewFunctionCardUI();
        refreshMessageUI();
        refreshLowFreqCardUI();
        refreshOptItemCardUI();
        refreshManualCloseCardUI();
        // Orders every appended item by its own priority, so the order in which the builders above
        // run does not decide the display order.
        sortFunctionItems();
        mListener.onDataChange();
    }

    /**
     * 获取醒目区数据
     */
    public void refreshData() {
        // Gathers the inputs that refreshUI reads: it resets the prompt red-pot flags, loads the
        // timed message and copies the low-frequency counts. It does not scan unused apps;
        // scanOptItemData does that.
        refreshPromptOptCardData();
        refreshFuncOpenGuideCardData();
        refreshNewFunctionCardData();
        refreshMessageData();
        refreshLowFreqCardData();
        refreshManualCloseCardData();
    }

    public void sortFuncCardList() {
        // Sorts ascending by priority using the difference of the two values, so priority 1 comes
        // before priority 3.
        Collections.sort(mFuncCardList, new Comparator<FunctionCard>() {
            @Override
            public int compare(FunctionCard o1, FunctionCard o2) {
                int pri1 = o1.getPriority();
                int pri2 = o2.getPriority();
                int result =  pri1 - pri2;
                return result;
            }
        });
    }

    public void sortFunctionItems() {
        // Sorts ascending by item priority, so the smallest value ends up first. Ties keep their
        // relative order because Collections.sort is stable.
        Collections.sort(mFunctionItems, new Comparator<FunctionItem>() {
            @Override
            public int compare(FunctionItem o1, FunctionItem o2) {
                int pri1 = o1.getPriority();
                int pri2 = o2.getPriority();
                int result =  pri1 - pri2;
                return result;
            }
        });
    }

    private void refreshPromptOptCardUI() {
        // With no "promptopt" card in the policy, none of the virus, memory, space or autostart
        // prompts are built and their red pots are left untouched.
        FunctionCard card = FuncPolicyUtil.getInstance(mContext).findFuncCard("promptopt");
        if (card == null) {
            return;
        }

        // Each item gets its card's priority scaled by 100; for example, card priority 2 gives
        // 200.
        int weight = card.getPriority()*100;

        // The virus red pot follows the virus count alone, even when makeAntiVirusItem's snooze
        // rule keeps the card itself hidden.
        if(mModels.getVirusNum() > 0) {
            makeAntiVirusItem(card.getPriority()*100);
            mRedPot.showAntiVirusRedPot();
        } else {
            mRedPot.removeAntiVirusRedPot();
        }
        FunctionItem fi = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "memory");
        Boolean isInSoneDay = false;
        // A tip frequency of 1 means once per calendar day: the memory prompt is due when the
        // stored time is not today. Any other value is compared as a number of days since that
        // stored time.
        if(1 == fi.getTipFreq()){
            isInSoneDay = !DateTimeUtils.isInTheSameDay(System.currentTimeMillis(), SafeCenterSharedPrefs.getLongValue(mContext,"prompt_memory_beyond_time", 0));
        }else {
            isInSoneDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext,"prompt_memory_beyond_time", 0))> fi.getTipFreq();
        }
        LogUtil.d(TAG,"memory threshold = " + fi.getCondition()+",tipFreq = "+fi.getTipFreq());
        // The per-item snooze state is kept under the item key plus "_later_click_count" and
        // "_later_click_time". The count says how many times the prompt was deferred, and the day
        // value measures how long ago the last deferral was.
        int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, fi.getItemKey() + "_later_click_count", 0);
        int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fi.getItemKey() + "_later_click_time", 0));
        LogUtil.d(TAG,"generate card " + fi.getItemKey() + " count " + laterCount + " day " + laterDay);
        boolean in=SafeCenterSharedPrefs.getBooleanValue(mContext, "isEnterMemory_redpot", false);
        // Memory use must reach the policy threshold and the user must not have entered from the
        // memory red pot. Then the card shows when it is due and was never deferred, or when it
        // was deferred once more than 7 days ago. For example, count 1 at day 8 passes, while
        // count 2 never does.
        if ( (mModels.getUsedMemPercentage() >= fi.getCondition() && (!in) && ((isInSoneDay && laterCount == 0) || (laterDay >7 && laterCount <2 && laterCount>0)))) {
            makeMemAccelerateItem(weight);
            mRedPot.showAccelerateRedPot();
        } else {
            mRedPot.removeAccelerateRedPot();
        }
        //存储空间不足需要判断
        FunctionItem fis = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "space");
        boolean in2 = SafeCenterSharedPrefs.getBooleanValue(mContext, "isEnterStorageSpace_redpot", false);

        int spaceCount = SafeCenterSharedPrefs.getIntValue(mContext, fis.getItemKey() + "_later_click_count", 0);
        int spaceDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fis.getItemKey() + "_later_click_time", 0));
        LogUtil.d(TAG,"generate card " + fis.getItemKey() + " count " + spaceCount + " day " + spaceDay);
        // Because && binds tighter than ||, the inner test reads (due and never deferred) or
        // (deferred once over 7 days ago). The space threshold and the not-yet-entered flag must
        // hold in both cases.
        if (mModels.isSpaceBeyondThreshold() && (DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_space_beyond_time", 0))> fis.getTipFreq() && spaceCount == 0 || (spaceDay >7 && spaceCount <2 && spaceCount >0)) && !in2) {
            // A tracking event is sent each time the space card is produced.
            if(mContext!=null){
                EventTrackerUtils.trackZSC120Event(mContext);
            }
            makeDiskCleanItem(weight);
            mRedPot.showDiskCleanRedPot();
        } else {
            mRedPot.removeDiskCleanRedPot();
        }
        //后台活动应用
        FunctionItem fi_slient_count =  FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "relatedautostart");
        boolean in_slient_count = SafeCenterSharedPrefs.getBooleanValue(mContext, "isEnterAutoRunSlient_redpot", false);
        LogUtil.d(TAG,"AutoRunSlient,threshold = " + fi_slient_count.getCondition()+",tipFreq = "+fi_slient_count.getTipFreq());
        int laterCountAutoRunSlient = SafeCenterSharedPrefs.getIntValue(mContext, fi_slient_count.getItemKey() + "_later_click_count", 0);
        int laterDayAutoRunSlient = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fi_slient_count.getItemKey() + "_later_click_time", 0));
        LogUtil.d(TAG,"generate card " + fi_slient_count.getItemKey() + " count " + laterCountAutoRunSlient + " day " + laterDayAutoRunSlient);
        // Silent-start autorun uses its own threshold, snooze keys and timestamp, but
        // makeAutorunItem always builds the "autostart" item.
        if (mModels.getAutorunSilentStartAppCount() >= fi_slient_count.getCondition() && ((DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_autorunslientstartapp_count_beyond10_time", 0))> fi_slient_count.getTipFreq() && laterCountAutoRunSlient == 0) ||(laterDayAutoRunSlient >7 && laterCountAutoRunSlient <2 && laterCountAutoRunSlient>0) )&& !in_slient_count) {
            makeAutorunItem(weight);
            mRedPot.showAutoRunRedPot();
        } else {
            mRedPot.removeAutoRunRedPot();
        }
        //后台驻留应用
        FunctionItem fi_autostart =  FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "autostart");
        boolean in_autostart = SafeCenterSharedPrefs.getBooleanValue(mContext, "isEnterAutoRun_redpot", false);
        LogUtil.d(TAG,"AutoRun,threshold = " + fi_autostart.getCondition()+",tipFreq = "+fi_autostart.getTipFreq());
        int laterCountAutoRun = SafeCenterSharedPrefs.getIntValue(mContext, fi_autostart.getItemKey() + "_later_click_count", 0);
        int laterDayAutoRun = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fi_autostart.getItemKey() + "_later_click_time", 0));
        LogUtil.d(TAG,"generate card " + fi_autostart.getItemKey() + " count " + laterCountAutoRun + " day " + laterDayAutoRun + " isEnterAutoRun " + in_autostart+ " day "+DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_autorunapp_count_beyond_time", 0)));
        // Both checks lead to the same card, so this one adds it only when the silent-start block
        // has not already added it and shown the red pot, and it leaves that red pot in place.
        if (!mRedPot.isShowAutoRunRedPot && mModels.getAutorunAppCount() >= fi_autostart.getCondition() && ((DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_autorunapp_count_beyond_time", 0))> fi_autostart.getTipFreq() && laterCountAutoRun == 0) || (laterDayAutoRun >7 && laterCountAutoRun <2 && laterCountAutoRun >0)) && !in_autostart) {
            makeAutorunItem(weight);
            mRedPot.showAutoRunRedPot();
        } else if (!mRedPot.isShowAutoRunRedPot) {
            mRedPot.removeAutoRunRedPot();
        }
    }

    /**
     * Adds the virus card only when its snooze rule passes. Returns the added item, or null when
     * the policy has no "virusfiles" item or the card is held back.
     */
    private FunctionItem makeAntiVirusItem(int weight) {
        FunctionItem item = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "virusfiles");
        if (item == null) {
            return null;
        }

        FunctionItem showItem = null;
        int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, item.getItemKey() + "_later_click_count", 0);
        int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, item.getItemKey() + "_later_click_time", 0));
        LogUtil.d(TAG,"generate card " + item.getItemKey() + " count " + laterCount + " day " + laterDay);
        // Unlike the other prompts, there is no branch here for a count of zero. The card shows
        // only when the last deferral is more than 7 days old and fewer than two deferrals are
        // stored.
        if ((laterDay >7 && laterCount <2)) {
            showItem = new FunctionItem(item, mContext);
            showItem.setTitleText(mContext.getString(R.string.manui_emergency_has_virus_new_title));
            showItem.setDispText(mContext.getString(R.string.manui_emergency_has_more_virus_count, mModels.getVirusNum()));
            showItem.setVirusNum(mModels.getVirusNum());
            showItem.setVirusFilesNum(mModels.getVirusFileNum());
            // 按钮文字根据病毒应用数与病毒文件数决定
            int apkVirusNum = mModels.getVirusAppNum();
            int fileVirusNum = mModels.getVirusFileNum();
            // The button label depends on the mix of virus apps and files. For example, 1 app and
            // 0 files gives the single-uninstall text, 0 apps and 3 files gives the one-key delete
            // text, and 2 apps and 1 file gives the one-key handle text. With 0 apps and 0 files
            // no button text is set.
            if (apkVirusNum == 1 && fileVirusNum == 0) {
                showItem.setBtnText(mContext.getString(R.string.manui_two_row_once_uninstall));
            } else if (apkVirusNum == 0 && fileVirusNum == 1) {
                showItem.setBtnText(mContext.getString(R.string.manui_two_row_once_delete));
            } else if (apkVirusNum == 0 && fileVirusNum > 1) {
                showItem.setBtnText(mContext.getString(R.string.manui_two_row_onekey_deleted));
            } else if (apkVirusNum > 1 && fileVirusNum == 0) {
                showItem.setBtnText(mContext.getString(R.string.manui_two_row_onekey_uninstall));
            } else if (apkVirusNum >=1 && fileVirusNum >=1 ) {
                showItem.setBtnText(mContext.getString(R.string.manui_two_row_onekey_deal));
            }

            showItem.setBtnEnable(true);
            showItem.addWeight(weight);

            mFunctionItems.add(showItem);
            // The type passed here matches DataChangeListener.TYPE_ANTIVIRUS. The memory, space
            // and autorun builders below pass 2, 3 and 4 the same way.
            mListener.onAddItem(1);
        }

        return showItem;
    }

    private FunctionItem makeMemAccelerateItem(int weight) {
        FunctionItem item = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "memory");
        if (item == null) {
            return null;
        }

        FunctionItem showItem = new FunctionItem(item, mContext);
        showItem.setDispText(mContext.getString(R.string.manui_memory_content, mModels.getRunningAppNum(), mModels.getUsedMemByRunningApp()));
        // The title shows 100 minus the used-memory percentage; for example, 85 percent used gives
        // 15.
        showItem.setTitleText(mContext.getString(R.string.manui_memory_title, 100 - mModels.getUsedMemPercentage()));
        showItem.setBtnText(mContext.getString(R.string.manui_two_row_onekey_accelerate));
        showItem.setBtnEnable(true);
        showItem.addWeight(weight);

        mFunctionItems.add(showItem);
        mListener.onAddItem(2);

        return showItem;
    }

    private FunctionItem makeDiskCleanItem(int weight) {
        // The caller has already decided that the space card is due, so this builder only fills
        // the text and appends the item.
        FunctionItem item = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "space");
        if (item == null) {
            return null;
        }

        FunctionItem showItem = new FunctionItem(item, mContext);
        showItem.setDispText(mContext.getString(R.string.manui_spaceclean_content, mModels.getUnusedStorage()));
        showItem.setTitleText(mContext.getString(R.string.manui_spaceclean_title));
        showItem.setBtnEnable(true);
        showItem.addWeight(weight);

        mFunctionItems.add(showItem);
        mListener.onAddItem(3);

        return showItem;
    }
    //后台驻留应用
    private FunctionItem makeAutorunItem(int weight) {
        // The same "autostart" policy item is used whichever of the two autorun checks in
        // refreshPromptOptCardUI triggered this call.
        FunctionItem item = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "autostart");
        if (item == null) {
            return null;
        }

        FunctionItem showItem = new FunctionItem(item, mContext);
        // When every autorun app is also a silent-start app, the text uses the related-autostart
        // wording; otherwise it uses the plain autostart wording. Both take the autorun app count.
        if(mModels.getAutorunSilentStartAppCount() == mModels.getAutorunAppCount()){
            showItem.setDispText(mContext.getString(R.string.manui_funccard_promptopt_relativeautostart_disp,
                    mModels.getAutorunAppCount()));

        }else {
            showItem.setDispText(mContext.getString(R.string.manui_funccard_promptopt_autostart_disp, mModels.getAutorunAppCount()));
        }

        showItem.setTitleText(mContext.getString(R.string.manui_funccard_promptopt_relativeautostart_title));
        showItem.setBtnText(mContext.getString(R.string.manui_funccard_promptopt_relativeautostart_btn));

        showItem.addWeight(weight);

        mFunctionItems.add(showItem);
        mListener.onAddItem(4);

        return showItem;
    }

    /**
     * 功能开启引导卡片，仅对 2020-9-1 之后激活的设备显示
     */
    private void refreshFuncOpenGuideCardUI() {
        // The activation time comes from the global setting "systemActiveTime" and falls back to 0
        // when the setting is absent, so such a device fails the cutoff check below and gets no
        // guide cards.
        long activeTime = Settings.Global.getLong(mContext.getContentResolver(), "systemActiveTime", 0L);

        FunctionCard card = FuncPolicyUtil.getInstance(mContext).findFuncCard("funcopenguide");
        if (card == null) {
            return;
        }
        int weight = card.getPriority()*100;
        try
        {

            // Parsing happens before any item is added, so a ParseException leaves this card group
            // empty.
            DateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = sFormat.parse("2020-9-1 00:00:00");
            LogUtil.d(TAG,"activeTime = "+activeTime+", "+sFormat.format(new Date(activeTime)));
            LogUtil.d(TAG,"startDate = 2020-9-1 00:00:00");
            LogUtil.d(TAG,"TWO_WEEK_MILLIS = 1209600000");
            LogUtil.d(TAG,"ONE_WEEK_MILLIS = 604800000");
            if(activeTime<=startDate.getTime()){
                return;
            }
            LogUtil.d(TAG,"activeTime = "+activeTime);
            long currentTimeMillis = System.currentTimeMillis();
            FunctionItem fi = FuncPolicyUtil.getInstance(mContext).findCardItem("funcopenguide", "applock");
            long appLockClickTime = SafeCenterSharedPrefs.getLongValue(mContext, "applock_clicktime", 0);
            // Each guide item below compares this elapsed time against its own threshold. The
            // findphone and zspace items use the value logged as TWO_WEEK_MILLIS, and the backup
            // item uses the value logged as ONE_WEEK_MILLIS.
            long intervalForActive = currentTimeMillis - activeTime;
            LogUtil.d(TAG,"refreshFuncOpenGuideCardUI currentTimeMillis - activeTime = "+intervalForActive);

            int appLockCount = 0;
            int appLockDay = 0;
            if (fi != null) {
                appLockCount = SafeCenterSharedPrefs.getIntValue(mContext, fi.getItemKey() + "_later_click_count", 0);
                appLockDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fi.getItemKey() + "_later_click_time", 0));
                LogUtil.d(TAG,"generate card " + fi.getItemKey() + " appLockCount " + appLockCount + " appLockDay " + appLockDay);
            }

            // The app-lock guide needs enough time since activation, no recorded app-lock click
            // and the fingerprint-lock switch off. The snooze rule is then checked: never
            // deferred, or fewer than two deferrals with the last one more than 7 days ago.
            if (intervalForActive > 2592000000L && appLockClickTime<=0 && fi != null && !ReflectUtils.getFingerPrintLockSwitch(mContext)) {
                fi = FuncPolicyUtil.getInstance(mContext).findCardItem("funcopenguide", "applock");
                if (fi != null && (appLockCount == 0 || (appLockDay >7 && appLockCount <2 ))) {
                    FunctionItem item = new FunctionItem(fi, mContext);
                    item.addWeight(weight);
                    mFunctionItems.add(item);
                }
            }

            FunctionItem zspace = FuncPolicyUtil.getInstance(mContext).findCardItem("funcopenguide", "zspace");
            long zspaceClickTime = SafeCenterSharedPrefs.getLongValue(mContext, "zspace_clicktime", 0);
            // The zspace guide has no snooze check: it shows until a click time is stored or the
            // feature reports that it has been entered.
            if(intervalForActive>1209600000L && zspace != null
                    && zspaceClickTime<=0 && !ReflectUtils.getZSpaceHasBeenEntered(mContext)){
                zspace = FuncPolicyUtil.getInstance(mContext).findCardItem("funcopenguide", "zspace");
                if (zspace != null) {
                    FunctionItem showItem = new FunctionItem(zspace, mContext);
                    showItem.addWeight(weight);
                    mFunctionItems.add(showItem);
                }
            }

            FunctionItem backup = FuncPolicyUtil.getInstance(mContext).findCardItem("funcopenguide", "backup");
            long backupClickTime = SafeCenterSharedPrefs.getLongValue(mContext, "backup_clicktime", 0);
            // Like zspace, the backup guide uses only the click time and the feature switch, with
            // a one-week wait after activation.
            if(intervalForActive>604800000L && backup != null
                    && backupClickTime<=0 && !ReflectUtils.getSafeBackUpSwitch(mContext)){
                backup = FuncPolicyUtil.getInstance(mContext).findCardItem("funcopenguide", "backup");
                if (backup != null) {
                    FunctionItem showItem = new FunctionItem(backup, mContext);
                    showItem.addWeight(weight);
                    mFunctionItems.add(showItem);
                }

            }

            // 仅 WLAN 版平板不显示查找手机
            if(!ActivityUtil.isPadWithWifi()){
                FunctionItem findphone = FuncPolicyUtil.getInstance(mContext).findCardItem("funcopenguide", "findphone");
                long findphoneClickTime = SafeCenterSharedPrefs.getLongValue(mContext, "findphone_clicktime", 0);
                // The find-phone guide needs the anti-theft switch off and no click time. It then
                // applies the same snooze rule as the app-lock guide.
                if(intervalForActive>1209600000L && findphone != null
                        && findphoneClickTime<=0 && !ReflectUtils.getAntiTheftSwitch(mContext)){
                    findphone = FuncPolicyUtil.getInstance(mContext).findCardItem("funcopenguide", "findphone");
                    int findPhoneCount = SafeCenterSharedPrefs.getIntValue(mContext, findphone.getItemKey() + "_later_click_count", 0);
                    int findPhoneDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, findphone.getItemKey() + "_later_click_time", 0));
                    LogUtil.d(TAG,"generate card " + findphone.getItemKey() + " count " + findPhoneCount + " day " + findPhoneDay);

                    if(findPhoneCount == 0 || (findPhoneDay >7 && findPhoneCount <2)){
                        FunctionItem showItem = new FunctionItem(findphone, mContext);
                        showItem.addWeight(weight);
                        mFunctionItems.add(showItem);
                    }
                }
            }

        } catch (ParseException e)
        {
            // Only the parse of the fixed cutoff string can throw here; the error is printed and
            // the guide cards are skipped.
            e.printStackTrace();
        }

    }


    /**
     * 新功能卡片（微信专清）
     */
    private void refreshNewFunctionCardUI() {

        FunctionCard card = FuncPolicyUtil.getInstance(mContext).findFuncCard("newfunction");
        if (card == null) {
            return;
        }

        int weight = card.getPriority()*100;

        FunctionItem fi = FuncPolicyUtil.getInstance(mContext).findCardItem("newfunction", "weixinclean");
        int weixinCleanDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "weixinclean_clicktime", 0));
        // The WeChat-clean card returns once the days since its last click exceed the policy tip
        // frequency.
        if (fi != null && weixinCleanDay > fi.getTipFreq()) {
            fi = FuncPolicyUtil.getInstance(mContext).findCardItem("newfunction", "weixinclean");
            if (fi != null) {
                FunctionItem item = new FunctionItem(fi, mContext);
                item.addWeight(weight);
                mFunctionItems.add(item);
            }
        }

    }

    private void refreshLowFreqCardData() {
        // All three values come from the HealthScanner singleton and are read later by
        // refreshLowFreqCardUI.
        mVerifyCodeSmsCount = HealthScanner.getInstance(mContext).getVerifyCodeSmsCount();
        mScreenShotPicsCount = HealthScanner.getInstance(mContext).getScreenShotPicsCount();
        mScreenShotSize = HealthScanner.getInstance(mContext).getScreenShotSize();
    }

    private void refreshLowFreqCardUI() {
        FunctionCard card = FuncPolicyUtil.getInstance(mContext).findFuncCard("lowfreqfunc");
        if (card == null) {
            return;
        }

        int weight = card.getPriority()*100;

        List<FunctionItem> items = new ArrayList<FunctionItem>();

        //verify code sms
        FunctionItem item = null;
        int day = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "smsverifycode_clicktime", 0));
        FunctionItem fi = FuncPolicyUtil.getInstance(mContext).findCardItem("lowfreqfunc", "smsverifycode");
        LogUtil.d(TAG,"getVerifyCodeSMS fi = "+fi);
        // The verify-code SMS card needs more messages than the policy condition and a last click
        // older than the tip frequency, in days.
        if (fi != null && mVerifyCodeSmsCount > fi.getCondition() && day > fi.getTipFreq()) {
            fi = FuncPolicyUtil.getInstance(mContext).findCardItem("lowfreqfunc", "smsverifycode");
            if (fi != null) {
                item = new FunctionItem(fi, mContext);
                item.setTitleText(mContext.getString(R.string.manui_funccard_lowfreqfunc_smsverifycode_title, mVerifyCodeSmsCount));
                item.setVerifyCodeSmsCnt(mVerifyCodeSmsCount);
                item.addWeight(weight);
                mFunctionItems.add(item);
            }
        }

        //screenshot
        item = null;
        day = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "screenshot_clicktime", 0));
        fi = FuncPolicyUtil.getInstance(mContext).findCardItem("lowfreqfunc", "screenshot");
        LogUtil.d(TAG,"getDaysNumFromToday fi = "+fi);
        // The screenshot card compares the total screenshot size, not the picture count, against
        // the condition. Its text appends the size formatted by Formatter.formatFileSize.
        if (fi != null && mScreenShotSize > fi.getCondition() && day > fi.getTipFreq()) {
            fi = FuncPolicyUtil.getInstance(mContext).findCardItem("lowfreqfunc", "screenshot");
            if (fi != null) {
                item = new FunctionItem(fi, mContext);
                item.setDispText(mContext.getString(R.string.manui_funccard_lowfreqfunc_screenshot_disp) + Formatter.formatFileSize(mContext, mScreenShotSize));
                item.setTitleText(mContext.getString(R.string.manui_funccard_lowfreqfunc_screenshot_title, mScreenShotPicsCount));
                item.setScreenShotCnt(mScreenShotPicsCount);
                item.setScreenShotSize(mScreenShotSize);
                item.addWeight(weight);
                mFunctionItems.add(item);
            }
        }
    }

    private void refreshOptItemCardUI() {

        FunctionCard card = FuncPolicyUtil.getInstance(mContext).findFuncCard("optitem");
        if (card == null) {
            return;
        }

        int weight = card.getPriority()*100;

        //unused app
        FunctionItem fi = FuncPolicyUtil.getInstance(mContext).findCardItem("optitem", "notcommonusedapp");


        // Here day first holds the raw click timestamp for logging. The next assignment replaces
        // it with the number of days since that click.
        long day = SafeCenterSharedPrefs.getLongValue(mContext,"notcommonusedapp_clicktime",0);
        LogUtil.d(TAG,"notcommonusedapp click time = "+day);
        LogUtil.d(TAG,"notcommonusedapp time = "+new SimpleDateFormat("yyyy-MM-dd   HH:mm").format(new Date(day)));

        day = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext,"notcommonusedapp_clicktime",0));
        LogUtil.d(TAG,"notcommonusedapp day = "+day + " mUnusedAppCount " +mUnusedAppCount);

        if (fi != null ) {

            int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, fi.getItemKey() + "_later_click_count", 0);
            int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fi.getItemKey() + "_later_click_time", 0));
            LogUtil.d(TAG,"generate card " + fi.getItemKey() + " count " + laterCount + " day " + laterDay);
            // The card is due after tipFreq days without a click and with no deferral, or when it
            // was deferred once more than 7 days ago.
            if((day >fi.getTipFreq() && laterCount == 0) || (laterDay >7 && laterCount <2 && laterCount >0)) {
                // mUnusedAppCount is only positive after scanOptItemData found a threshold that
                // was exceeded, so without a prior scan this card never shows.
                if (mUnusedAppCount >0) {
                    fi = FuncPolicyUtil.getInstance(mContext).findCardItem("optitem", "notcommonusedapp");
                    if (fi != null) {
                        FunctionItem item = new FunctionItem(fi, mContext);
                        item.setDispText(mContext.getString(R.string.manui_funccard_optitem_notcommonused_disp,mUnusedAppDay));
                        item.setTitleText(mContext.getString(R.string.manui_funccard_optitem_notcommonused_title,mUnusedAppCount));
                        item.setNotCommonUsedAppDay(mUnusedAppDay);
                        item.setNotCommonUsedAppCnt(mUnusedAppCount);
                        item.addWeight(weight);
                        mFunctionItems.add(item);
                    }
                }
            }
        }
    }

    private void refreshManualCloseCardUI() {

        FunctionCard card = FuncPolicyUtil.getInstance(mContext).findFuncCard("manualclose");
        if (card == null) {
            return;
        }

        // Each manual-close item below shows only while its feature is switched off. It then
        // passes the snooze rule: never deferred (count 0), or deferred once with the last
        // deferral more than 7 days ago. Count 2 or more hides it for good.
        int weight = card.getPriority()*100;

        //manualclose item
        FunctionItem item = null;

        //safeurl
        if(!ReflectUtils.isEnableSafeUrlCheck(mContext)){
            FunctionItem fi = FuncPolicyUtil.getInstance(mContext).findCardItem("manualclose", "safeurl");

            if(fi != null){
                int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, fi.getItemKey() + "_later_click_count", 0);
                int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fi.getItemKey() + "_later_click_time", 0));
                LogUtil.d(TAG,"generate card " + fi.getItemKey() + " count " + laterCount + " day " + laterDay);
                if (laterCount == 0 || (laterDay >7 && laterCount <2)) {
                    item = new FunctionItem(fi, mContext);
                    item.addWeight(weight);
                    mFunctionItems.add(item);
                }
            }

        }
        //safewlan
        if(!ReflectUtils.isEnabelWlanSafeCheck(mContext)){
            FunctionItem fi = FuncPolicyUtil.getInstance(mContext).findCardItem("manualclose", "safewlan");
            if(fi != null) {
                int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, fi.getItemKey() + "_later_click_count", 0);
                int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fi.getItemKey() + "_later_click_time", 0));
                LogUtil.d(TAG,"generate card " + fi.getItemKey() + " count " + laterCount + " day " + laterDay);
                if (laterCount == 0 || (laterDay >7 && laterCount <2)) {
                    item = new FunctionItem(fi, mContext);
                    item.addWeight(weight);
                    mFunctionItems.add(item);
                }
            }
        }
        //accelerate
        if (!ReflectUtils.isSmartMemoryCleanEnabled(mContext)) {
            FunctionItem fiAccel = FuncPolicyUtil.getInstance(mContext).findCardItem("manualclose", "accelerate");
            if (fiAccel != null) {
                int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, fiAccel.getItemKey() + "_later_click_count", 0);
                int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fiAccel.getItemKey() + "_later_click_time", 0));
                LogUtil.d(TAG,"generate card " + fiAccel.getItemKey() + " count " + laterCount + " day " + laterDay);
                if (laterCount == 0 || (laterDay >7 && laterCount <2)) {
                    item = new FunctionItem(fiAccel, mContext);
                    item.addWeight(weight);
                    mFunctionItems.add(item);
                }
            }
        }

        //分区清理
        if (!ReflectUtils.getIsStartAutoClean(mContext)) {
            FunctionItem fiClean = FuncPolicyUtil.getInstance(mContext).findCardItem("manualclose", "autoclean");
            if (fiClean != null) {
                int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, fiClean.getItemKey() + "_later_click_count", 0);
                int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fiClean.getItemKey() + "_later_click_time", 0));
                LogUtil.d(TAG,"generate card " + fiClean.getItemKey() + " count " + laterCount + " day " + laterDay);
                if ((laterCount == 0 || (laterDay >7 && laterCount <2))) {
                    item = new FunctionItem(fiClean, mContext);
                    item.addWeight(weight);
                    mFunctionItems.add(item);
                }
            }
        }

        //blackblock
        if (!ReflectUtils.getStaticBlackblockFeatureStatus(mContext)) {
            FunctionItem fivirus = FuncPolicyUtil.getInstance(mContext).findCardItem("manualclose", "blackblock");
            if (fivirus != null) {
                int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, fivirus.getItemKey() + "_later_click_count", 0);
                int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fivirus.getItemKey() + "_later_click_time", 0));
                LogUtil.d(TAG,"generate card " + fivirus.getItemKey() + " count " + laterCount + " day " + laterDay);
                if (laterCount == 0 || (laterDay >7 && laterCount <2)) {
                    item = new FunctionItem(fivirus, mContext);
                    item.addWeight(weight);
                    mFunctionItems.add(item);
                }
            }
        }

        /**
         * 敏感权限拦截提醒开关判断
         */
        if(Settings.System.getInt(mContext.getContentResolver(), "permission_sensitivi_action_switch", 1) == 0){
            // The sensitive-permission reminder uses the system setting
            // "permission_sensitivi_action_switch". A missing setting reads as 1, so the card
            // appears only when the value is explicitly 0.
            FunctionItem fisensitive = FuncPolicyUtil.getInstance(mContext).findCardItem("manualclose", "sensitive");
            if(fisensitive != null){
                int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, fisensitive.getItemKey() + "_later_click_count", 0);
                int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fisensitive.getItemKey() + "_later_click_time", 0));
                LogUtil.d(TAG,"generate card " + fisensitive.getItemKey() + " count " + laterCount + " day " + laterDay);
                if (laterCount == 0 || (laterDay >7 && laterCount <2)) {
                    item = new FunctionItem(fisensitive, mContext);
                    item.addWeight(weight);
                    mFunctionItems.add(item);
                }
            }
        }

        //功能闲置-深度清理
        long buildTime = SystemProperties.getLong("ro.build.date.utc", 0)*1000;
        long defTime = Settings.Global.getLong(mContext.getContentResolver(), "systemActiveTime", buildTime);

        FunctionItem fidz = FuncPolicyUtil.getInstance(mContext).findCardItem("manualclose", "deepclean");
        if (fidz != null) {
            // When no deep-clean click is stored, the count of days starts from activation or,
            // failing that, from build time. A new device therefore waits the same 30 days as a
            // user who last cleaned on activation day.
            int clickOffset = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "deepclean_clicktime", defTime));

            int laterCount = SafeCenterSharedPrefs.getIntValue(mContext, fidz.getItemKey() + "_later_click_count", 0);
            int laterDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, fidz.getItemKey() + "_later_click_time", 0));
            LogUtil.d(TAG,"generate card " + fidz.getItemKey() + " count " + laterCount + " day " + laterDay + " click " + clickOffset +" buildTime " + buildTime + " activeTime " +defTime);
            // The deep-clean card needs more than 30 days since the last click and no deferral, or
            // a single deferral more than 7 days old.
            if ((clickOffset > 30 && laterCount == 0) || (laterDay >7 && laterCount <2 && laterCount>0)) {
                item = new FunctionItem(fidz, mContext);
                item.addWeight(weight);
                mFunctionItems.add(item);
            }
        }

    }

    private void refreshMessageUI() {
        FunctionCard card = FuncPolicyUtil.getInstance(mContext).findFuncCard("safereport");
        if (card == null) {
            return;
        }

        int weight = card.getPriority()*100;

        {
            // The message card depends on the message loaded by refreshMessageData; a null message
            // adds nothing.
            if (mFuncMessage != null) {
                DateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long curTime = System.currentTimeMillis();
                Date netDateStart = null;
                Date netDateEnd = null;
                try {
                    netDateStart = sFormat.parse(mFuncMessage.getStartTime());
                    netDateEnd = sFormat.parse(mFuncMessage.getEndTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    // If either time string cannot be parsed, the message card is skipped for this
                    // refresh.
                    return;
                }


                // Both bounds are exclusive: a current time equal to the start or end time does
                // not show the card.
                if (curTime > netDateStart.getTime() && netDateEnd.getTime() > curTime) {
                    FunctionItem fi = FuncPolicyUtil.getInstance(mContext).findCardItem("safereport", "safemessage");
                    if (fi != null) {
                        FunctionItem item = new FunctionItem(fi, mContext);
                        item.setTitleText(mFuncMessage.getTitle());
                        item.setDispText(mFuncMessage.getSubTitle());
                        item.setFuncMessage(mFuncMessage);
                        item.addWeight(weight);
                        mFunctionItems.add(item);
                    }
                    LogUtil.d(TAG,"message in time");
                }
                LogUtil.d(TAG,"message in not time");
            }
        }

    }

    private void refreshPromptOptCardData() {
        // The "entered" flags hide a prompt after the user visits it from its red pot. The memory
        // flag is cleared once its stored time is no longer today, and the other three are cleared
        // once their stored time is more than 7 days old.
        if(!DateTimeUtils.isInTheSameDay(System.currentTimeMillis(), SafeCenterSharedPrefs.getLongValue(mContext,"prompt_memory_beyond_time", 0))){
            SafeCenterSharedPrefs.putBooleanValue(mContext, "isEnterMemory_redpot", false);
        }
        if (DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_space_beyond_time", 0))> 7) {
            SafeCenterSharedPrefs.putBooleanValue(mContext, "isEnterStorageSpace_redpot", false);
        }
        if (DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_autorunslientstartapp_count_beyond10_time", 0))> 7) {
            SafeCenterSharedPrefs.putBooleanValue(mContext, "isEnterAutoRunSlient_redpot", false);
        }
        LogUtil.d(TAG,"refreshPromptOptCardData isEnterAutoRun_redpot "+DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_autorunapp_count_beyond_time", 0)));
        if (DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_autorunapp_count_beyond_time", 0))> 7) {
            SafeCenterSharedPrefs.putBooleanValue(mContext, "isEnterAutoRun_redpot", false);
        }
    }

    public void scanOptItemData() {

        // The returned array is read as size at index 0 and count at index 1.
        long result[] = ReflectUtils.getInstalledApkSize(mContext);
        mInstalledApkCount = (int)result[1];
        mInstalledApkSize = result[0];
        LogUtil.d("scanOptItemData", "getInstalledApkSize result[0] = " + result[0] + ",result[1] = " + result[1]);

        // Both fields are reset before the scan, so they stay at -1 unless this run finds a
        // threshold that is exceeded, even when the policy item is missing.
        mUnusedAppCount = -1;
        mUnusedAppDay = -1;

        FunctionItem fi = FuncPolicyUtil.getInstance(mContext).findCardItem("optitem", "notcommonusedapp");
        if (fi == null) {
            return;
        }

        // 按阈值依次查询，取第一个超过数量阈值的闲置天数
        TreeMap<Long, Long> threshold = fi.getConditionMap();
        // TreeMap iterates keys in ascending order. Each key is a minimum app count, and its value
        // is the number of idle days to query. For example, with {3: 30, 5: 15}, the 30-day query
        // is tried first; a result of 4 apps exceeds 3, so the count is 4, the days are 30, and
        // the loop stops.
        for (Long key : threshold.keySet()) {
            result = ReflectUtils.getUnuseAppCount(mContext, threshold.get(key).intValue());
            LogUtil.d("scanOptItemData", "getUnuseAppCount result[0] = " + result[0] + ",result[1] = " + result[1]);

            // The comparison is strictly greater than, so a count equal to the key does not
            // qualify and the next threshold is tried.
            if (result[1] > key.intValue()) {
                mUnusedAppCount = (int)result[1];
                mUnusedAppDay = threshold.get(key).intValue();
                LogUtil.d("scanOptItemData", "mUnusedAppCount = " + mUnusedAppCount + ",mUnusedAppDay = " + mUnusedAppDay);
                break;
            }
        }
    }

    /**
     * onDataChange fires once after refreshUI has rebuilt and sorted the list. onAddItem fires
     * from each prompt-optimisation builder with one of the TYPE_ codes below.
     */
    public interface DataChangeListener {
        public static final int TYPE_ANTIVIRUS = 1;
        public static final int TYPE_MEM_ACC = 2;
        public static final int TYPE_SPACE_CLEAN = 3;
        public static final int TYPE_AUTORUN = 4;

        void onDataChange();
        void onAddItem(int type);
    }

    private void refreshFuncOpenGuideCardData() {

    }

    private void refreshNewFunctionCardData() {

    }

    private void refreshMessageData() {
        // Replaces any earlier message with whatever the policy loader returns now, which
        // refreshMessageUI then checks against its time window.
        mFuncMessage = FuncPolicyUtil.getInstance(mContext).loadFuncMessage(mContext);
    }

    private void refreshManualCloseCardData() {

    }

}
