/*
 * Models one entry of a function card, keyed by an item string. Both constructors end in
 * initFuncItem, so the item's title, description, button text, icon and health-check key are
 * resolved from resources as soon as the object exists. Threshold rules arrive as "amount,unit"
 * strings. addCondition stores them either as one condition value or in a sorted map from one
 * quantity to another, and setTipFreq converts a prompt interval to days the same way. operate
 * uses the key to optionally report to the analytics tracker and then open a screen or switch a
 * setting on, reading counters that callers fill in beforehand through the setters.
 */
package com.lenovo.safecenter.Model.FunctionCard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.utils.CommonUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

import java.util.TreeMap;

public class FunctionItem {
    private static final String TAG = "FunctionItem";
    /**
     * Selects the texts in initFuncItem and the action in operate; it is compared with equals, so
     * it must not be null.
     */
    private String ITEM_KEY = "";
    private String CARD_KEY = "";
    /**
     * Set only for virusfiles, memory, space, autostart and relatedautostart; every other key
     * leaves it at 0.
     */
    private int HEALTH_KEY = 0;
    private String mTitleText = "";
    private String mDispText = "";
    private String mBtnText = "";
    private Drawable mIconDrawable = null;
    private int mPriority = 0; // 优先级
    /**
     * Single threshold written by addCondition when no pair of inputs is given: bytes for a size,
     * days for a time span, or the raw percent or number.
     */
    private long mCondition = 0;
    /**
     * Created lazily by addCondition. Its keys are either byte sizes mapped to a percent, or
     * counts mapped to a number of days, depending on which input pair was supplied.
     */
    private TreeMap<Long,Long> mConditionMap;
    /**
     * Prompt interval in days, filled by setTipFreq or copied by the copy constructor.
     */
    private int mTipFreq; // 提示频率
    private int mStatus = 0;
    private boolean mBtnEnable = true;
    private int mVirusNum = 0;
    private int mVirusFilesNum = 0;
    /**
     * Context kept from construction; initFuncItem loads icons through it and several operate
     * branches start activities and write settings through it.
     */
    private Context mContext = null;
    /**
     * Only read by operate for the "safemessage" key, so setFuncMessage has to be called before
     * operate for that key.
     */
    private FuncPolicyUtil.FuncMessage mFMsg = null;
    private int mNotCommonUsedAppDay = 0;
    private int mNotCommonUsedAppCnt = 0;
    private int mInstalledAppCnt = 0;
    private int mScreenShotCnt = 0;
    private long mScreenShotSize = 0;
    private int mVerifyCodeSmsCnt = 0;

    /**
     * Copies keys, priority, conditions, button state and tip frequency, then rebuilds the texts
     * for the given context. The condition map reference is shared, so a later addCondition on
     * either item shows up in both. Virus counts, app counts and screenshot figures are not copied
     * and start at zero.
     */
    public FunctionItem(FunctionItem item,Context context){
        this.CARD_KEY = item.getCardKey();
        this.ITEM_KEY = item.getItemKey();
        this.mPriority = item.getPriority();
        this.mContext = context;
        this.mConditionMap = item.getConditionMap();
        this.mCondition = item.getCondition();
        this.mBtnEnable = item.getBtnEnable();
        this.mTipFreq = item.getTipFreq();;
        initFuncItem(mContext);
    }

    /**
     * The condition map stays null here until addCondition is first called.
     */
    public FunctionItem(String carKey,String itemKey,int priority,Context context){
        this.CARD_KEY = carKey;
        this.ITEM_KEY = itemKey;
        this.mPriority = priority;
        this.mContext = context;
        initFuncItem(mContext);
    }

    public String getCardKey(){
        return CARD_KEY;
    }

    public String getItemKey(){
        return ITEM_KEY;
    }

    public int getHealthKey(){
        return HEALTH_KEY;
    }

    public Drawable getIconDrawable(){
        return mIconDrawable;
    }

    public void setPriority(int priority){
        mPriority = priority;
    }
    public int getPriority(){
        return mPriority;
    }

    public void setBtnEnable(boolean enable){
        mBtnEnable = enable;
    }
    public boolean getBtnEnable(){
        return mBtnEnable;
    }

    public void setVirusNum(int num){
        mVirusNum = num;
    }

    public void setVirusFilesNum(int num){
        mVirusFilesNum = num;
    }
    public int getVirusNum(){
        return mVirusNum;
    }
    public int getVirusFilesNum(){
        return mVirusFilesNum;
    }


    /**
     * Raises the priority by the given amount; a negative weight lowers it.
     */
    public void addWeight(int weight){
        mPriority += weight;
    }

    /**
     * Each key is tested on its own and no branch returns early. A key matched by none of the
     * checks, such as "safemessage", keeps empty texts and no icon, so its text must come from
     * setTitleText and setDispText. Icons are loaded through mContext rather than the argument,
     * which is why both constructors assign mContext before calling this.
     */
    public void initFuncItem(Context context){
        if (ITEM_KEY.equals("virusfiles")){
            mTitleText = context.getString(R.string.manui_funccard_promptopt_virus_title);
            mDispText = context.getString(R.string.manui_funccard_promptopt_virus_disp);
            mBtnText = context.getString(R.string.manui_onekey_deleted);
            HEALTH_KEY = HealthKey.KEY_KILL_VIRUS;
        }
        if (ITEM_KEY.equals("memory")){
            mTitleText = context.getString(R.string.manui_funccard_promptopt_memory_title);
            mDispText = context.getString(R.string.manui_funccard_promptopt_memory_disp);
            mBtnText = context.getString(R.string.manui_funccard_promptopt_memory_btn);
            HEALTH_KEY = HealthKey.KEY_SCAN_RUNNING_APP_PROCESS;
        }
        if (ITEM_KEY.equals("space")){
            mTitleText = context.getString(R.string.manui_funccard_promptopt_space_title);
            mDispText = context.getString(R.string.manui_funccard_promptopt_space_disp);
            mBtnText = context.getString(R.string.manui_funccard_promptopt_space_btn);
            HEALTH_KEY = HealthKey.KEY_SPACE;
        }
        if (ITEM_KEY.equals("autostart")){
            mTitleText = context.getString(R.string.manui_funccard_promptopt_autostart_title);
            mDispText = context.getString(R.string.manui_funccard_promptopt_autostart_disp);
            mBtnText = context.getString(R.string.manui_funccard_promptopt_autostart_btn);
            HEALTH_KEY = HealthKey.KEY_BOOT_SPEED_APP;
        }
        if (ITEM_KEY.equals("relatedautostart")){
            mTitleText = context.getString(R.string.manui_funccard_promptopt_relativeautostart_title);
            mDispText = context.getString(R.string.manui_funccard_promptopt_relativeautostart_disp);
            mBtnText = context.getString(R.string.manui_funccard_promptopt_relativeautostart_btn);
            HEALTH_KEY = HealthKey.KEY_BOOT_SPEED_APP;
        }
        // Items from here on also carry an icon. Items that skip mBtnText, such as backup or
        // zspace, keep the empty default button text.
        if (ITEM_KEY.equals("findphone")){
            mTitleText = context.getString(R.string.manui_funccard_funcopenguide_findphone_title);
            mDispText = context.getString(R.string.manui_funccard_funcopenguide_findphone_disp);
            mBtnText = context.getString(R.string.manui_log_open_atonce);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_findphone);
        }
        if (ITEM_KEY.equals("applock")){
            mTitleText = context.getString(R.string.manui_funccard_funcopenguide_applock_title);
            // On pads, the description depends on whether fingerprint hardware is detected. Phones
            // always get the generic description.
            if (ActivityUtil.isPadWithWifi() || ActivityUtil.isPadWithSim()) {
                FingerprintManagerCompat fmc = FingerprintManagerCompat.from(mContext);
                if (fmc != null && fmc.isHardwareDetected()) {
                    mDispText = context.getString(R.string.manui_funccard_funcopenguide_applock_with_face_disp);
                } else {
                    mDispText = context.getString(R.string.manui_funccard_funcopenguide_applock_with_pass_disp);
                }
            } else {
                mDispText = context.getString(R.string.manui_funccard_funcopenguide_applock_disp);
            }

            mBtnText = context.getString(R.string.manui_log_open_atonce);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_applock);
        }
        if (ITEM_KEY.equals("backup")){
            mTitleText = context.getString(R.string.manui_funccard_funcopenguide_backup_title);
            mDispText = context.getString(R.string.manui_funccard_funcopenguide_backup_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_autobackupdata);
        }
        if (ITEM_KEY.equals("zspace")){
            mTitleText = context.getString(R.string.manui_funccard_funcopenguide_zspace_title);
            mDispText = context.getString(R.string.manui_funccard_funcopenguide_zspace_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_zspace);
        }
        if (ITEM_KEY.equals("trafficmonitor")){
            mTitleText = context.getString(R.string.manui_funccard_funcopenguide_trafficmonitor_title);
            mDispText = context.getString(R.string.manui_funccard_funcopenguide_trafficmonitor_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_trafficmonitor);
        }
        if (ITEM_KEY.equals("safeurl")){
            mTitleText = context.getString(R.string.manui_funccard_manualclose_safeurl_title);
            mDispText = context.getString(R.string.manui_funccard_manualclose_safeurl_disp);
            mBtnText = context.getString(R.string.manui_funccard_manualclose_safeurl_btn);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_safeurl);
        }
        if (ITEM_KEY.equals("safewlan")){
            mTitleText = context.getString(R.string.manui_funccard_manualclose_safewlan_title);
            mDispText = context.getString(R.string.manui_funccard_manualclose_safewlan_disp);
            mBtnText = context.getString(R.string.manui_funccard_manualclose_safewlan_btn);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_safewlan);
        }
        if (ITEM_KEY.equals("accelerate")){
            mTitleText = context.getString(R.string.manui_funccard_manualclose_autoaccelerate_title);
            mDispText = context.getString(R.string.manui_funccard_manualclose_autoaccelerate_disp);
            mBtnText = context.getString(R.string.manui_funccard_manualclose_autoaccelerate_btn);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_accelerate);
        }
        if (ITEM_KEY.equals("autoclean")){
            mTitleText = context.getString(R.string.manui_funccard_manualclose_autoclean_title);
            mDispText = context.getString(R.string.manui_funccard_manualclose_autoclean_disp);
            mBtnText = context.getString(R.string.manui_funccard_manualclose_autoclean_btn);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_autoclean);
        }
        if (ITEM_KEY.equals("deepclean")){
            // Reuses the autoclean icon, so the two items look alike on the card.
            mTitleText = context.getString(R.string.mainui_deep_clean);
            mDispText = context.getString(R.string.mainui_funcard_deep_clean_desc);
            mBtnText = context.getString(R.string.mainui_virus_details);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_autoclean);
        }
        if (ITEM_KEY.equals("weixinclean")){
            mTitleText = context.getString(R.string.manui_funccard_newfunction_wechat_title);
            mDispText = context.getString(R.string.manui_funccard_newfunction_wechat_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_wechat);
        }
        if (ITEM_KEY.equals("notcommonusedapp")){
            mTitleText = context.getString(R.string.manui_funccard_optitem_notcommonused_title);
            mDispText = context.getString(R.string.manui_funccard_optitem_notcommonused_disp);
            mBtnText = context.getString(R.string.mainui_virus_details);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_notcommonusedapp);
        }
        if (ITEM_KEY.equals("installedapp")){
            mTitleText = context.getString(R.string.manui_funccard_optitem_installedapp_title);
            mDispText = context.getString(R.string.manui_funccard_optitem_installedapp_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_installedapk);
        }
        if (ITEM_KEY.equals("repeatphotos")){
            mTitleText = context.getString(R.string.manui_funccard_optitem_repeatphotos_title);
            mDispText = context.getString(R.string.manui_funccard_optitem_repeatphotos_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_repeatpics);
        }
        if (ITEM_KEY.equals("smsverifycode")){
            mTitleText = context.getString(R.string.manui_funccard_lowfreqfunc_smsverifycode_title);
            mDispText = context.getString(R.string.manui_funccard_lowfreqfunc_smsverifycode_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_veritysms);
        }
        if (ITEM_KEY.equals("screenshot")){
            mTitleText = context.getString(R.string.manui_funccard_lowfreqfunc_screenshot_title);
            mDispText = context.getString(R.string.manui_funccard_lowfreqfunc_screenshot_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_screenshot);
        }
        if (ITEM_KEY.equals("sensitive")){
            mTitleText = context.getString(R.string.manui_funccard_promptopt_sensitive_title);
            mDispText = context.getString(R.string.manui_funccard_promptopt_sensitive_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_sensitive);
            mBtnText = context.getString(R.string.manui_log_open_atonce);
        }
        if (ITEM_KEY.equals("blackblock")){
            mTitleText = context.getString(R.string.manui_funccard_promptopt_blackblock_title);
            mDispText = context.getString(R.string.manui_funccard_promptopt_blackblock_disp);
            mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_vector_item_blackblock);
            mBtnText = context.getString(R.string.manui_log_open_atonce);
        }
    }

    public void setNotCommonUsedAppDay(int day){
        mNotCommonUsedAppDay = day;
    }

    public void setNotCommonUsedAppCnt(int cnt){
        mNotCommonUsedAppCnt = cnt;
    }

    public void setInstalledAppCnt(int cnt){
       mInstalledAppCnt = cnt;
    }

    public void setScreenShotCnt(int cnt){
       mScreenShotCnt = cnt;
    }

    public void setScreenShotSize(long size){
       mScreenShotSize = size;
    }

    public void setVerifyCodeSmsCnt(int cnt){
        mVerifyCodeSmsCnt = cnt;
    }

    /**
     * The first matching branch wins: a size with a percent, then a count with a time, then a
     * size, percent, count or time alone. Sizes and times must read "amount,unit", because
     * strArray[1] is read without a length check and input without a comma throws. An unrecognised
     * unit changes nothing.
     */
    public void addCondition(String sizeValue,String timeValue,String number,String percent){
        if (mConditionMap == null){
            mConditionMap = new TreeMap<>();
        }
        if (!TextUtils.isEmpty(sizeValue) && !TextUtils.isEmpty(percent)) {
            String strArray[] = sizeValue.split(",");
            LogUtil.d(TAG, "strArray = " + strArray);
            // Long.valueOf is unboxed to long before the multiplication, so large gigabyte values
            // do not overflow int. For example, "500,MB" with percent "80" stores 524288000 -> 80.
            if (TextUtils.equals(strArray[1], "GB")) {
                mConditionMap.put((Long.valueOf(strArray[0]) * 1024 * 1024 * 1024), Long.valueOf(percent));
            } else if (TextUtils.equals(strArray[1], "MB")) {
                mConditionMap.put((Long.valueOf(strArray[0]) * 1024 * 1024),Long.valueOf(percent));
            } else if (TextUtils.equals(strArray[1], "KB")) {
                mConditionMap.put((Long.valueOf(strArray[0]) * 1024),Long.valueOf(percent));
            }
        }else if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(timeValue)){
            String strArray[] = timeValue.split(",");
            LogUtil.d(TAG, "strArray = " + strArray);
            // Example: number "10" with timeValue "2,month" stores 10 -> 60, because a month is
            // counted as 30 days.
            if (TextUtils.equals(strArray[1], "day")) {
                mConditionMap.put(Long.valueOf(number),Long.valueOf(strArray[0]));
            } else if (TextUtils.equals(strArray[1], "month")) {
                mConditionMap.put(Long.valueOf(number),Long.valueOf(strArray[0]) * 30);
            }
        }else if (!TextUtils.isEmpty(sizeValue)) {
            String strArray[] = sizeValue.split(",");
            LogUtil.d(TAG, "strArray = " + strArray);
            // Example: "2,GB" alone sets mCondition to 2147483648 bytes.
            if (TextUtils.equals(strArray[1], "GB")) {
                mCondition = Long.valueOf(strArray[0]) * 1024 * 1024 * 1024;
            } else if (TextUtils.equals(strArray[1], "MB")) {
                mCondition = Long.valueOf(strArray[0]) * 1024 * 1024;
            } else if (TextUtils.equals(strArray[1], "KB")) {
                mCondition = Long.valueOf(strArray[0]) * 1024;
            }
        }else if (!TextUtils.isEmpty(percent)){
           LogUtil.d(TAG, "percent = " + percent);
            mCondition = Long.valueOf(percent);
        }else if (!TextUtils.isEmpty(number)){
           LogUtil.d(TAG, "number = " + number);
            mCondition = Long.valueOf(number);
        }else if (!TextUtils.isEmpty(timeValue)){
            String strArray[] = timeValue.split(",");
           LogUtil.d(TAG, "time = " + strArray);
            if (TextUtils.equals(strArray[1], "day")) {
                mCondition = Long.valueOf(strArray[0]);
            } else if (TextUtils.equals(strArray[1], "month")) {
                mCondition = Long.valueOf(strArray[0]) * 30;
            }
        }
    }

    public TreeMap<Long,Long> getConditionMap(){
        return mConditionMap;
    }
    public long getCondition(){
        return mCondition;
    }

    /**
     * Example: "7,day" gives 7 and "1,month" gives 30. Input without a comma, or with another
     * unit, keeps the previous value. A non-numeric amount makes Integer.valueOf throw.
     */
    public void setTipFreq(String freq){
        String strArray[] = freq.split(",");
        if (strArray != null && strArray.length > 1){
            if (TextUtils.equals(strArray[1], "day")) {
                mTipFreq = Integer.valueOf(strArray[0]);
            }
            if (TextUtils.equals(strArray[1], "month")) {
                mTipFreq = Integer.valueOf(strArray[0]) * 30;
            }
        }

    }
    public int getTipFreq(){
        return mTipFreq;
    }

    public void setTitleText(String titleText){
        mTitleText = titleText;
    }

    public String getTitleText(){
        return mTitleText;
    }

    public void setDispText(String dispText){
        mDispText = dispText;
    }

    public void setFuncMessage(FuncPolicyUtil.FuncMessage msg){
        mFMsg = msg;
    }

    public String getDispText(){
        return mDispText;
    }
    public void setBtnText(String btnText){
        mBtnText = btnText;
    }
    public String getBtnText(){
        return mBtnText;
    }

    /**
     * Each key is checked on its own. Some branches use the context argument and others the stored
     * mContext, so the two may differ. Counters passed to the tracker are whatever the setters
     * last stored, or zero.
     */
    public void operate(Context context){
        if (ITEM_KEY.equals("safemessage")){
            String url = null;
            // Type 0 appends only the language. Any other type also appends the device id and a
            // timestamp.
            if (mFMsg.getType() == 0){
                url = mFMsg.getUrl() + "?LANG=" + CommonUtils.getLanguage(mContext);
            }else{
                url = mFMsg.getUrl() + "?LANG=" + CommonUtils.getLanguage(mContext) + "&deviceid=" + CommonUtils.getDeviceId(mContext) + "&timestamp=" + CommonUtils.getDateTime();
            }
            LogUtil.d(TAG, "url = " + url);
            Intent intent = null;
            if (CommonUtils.isBrandMoto()) {
                intent = new Intent("android.settings.safecenter.common.WebView");
            } else {
                intent = new Intent("android.settings.safecenter.common.WebView");
            }
            intent.putExtra("title",mContext.getString(R.string.manui_safe_message_title));
            intent.putExtra("url", url);
            // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK empties
            // the task it lands in first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);


        }
        if (ITEM_KEY.equals("findphone")){
            ZendeRenMainAnalyticsTracker.reportLostPhone();
            ReflectUtils.jumpFindPhoneActivity(context);
        }
        // For applock this only reports to the tracker; no screen is opened here.
        if (ITEM_KEY.equals("applock")){
            ZendeRenMainAnalyticsTracker.reportAPPlock();
        }
        if (ITEM_KEY.equals("backup")){
            ZendeRenMainAnalyticsTracker.reportBackupdata();
            ReflectUtils.jumpActivityWithAction(context, MainConst.SAFE_BACKUP_ACTION);
        }
        if (ITEM_KEY.equals("zspace")){
            ZendeRenMainAnalyticsTracker.reportEnterPayC();
            ReflectUtils.jumpActivity(context, MainConst.PACKAGE_NAME,MainConst.SAFEPAY_UI_ACTIVITY);
        }
        if (ITEM_KEY.equals("trafficmonitor")){
            ZendeRenMainAnalyticsTracker.reportTraffic();
            // The context is cast to Activity because the screen is launched for a result, so this
            // branch throws if called with a non-activity context. A subid of -1 is passed as the
            // extra.
            ReflectUtils.jumpActivityWithActionForResultWithExtra((Activity)context,MainConst.TRAFFIC_MONITOR_ACTION, "subid",-1);
        }
        if (ITEM_KEY.equals("safeurl")){
            ZendeRenMainAnalyticsTracker.reportSafeWeb();
            ReflectUtils.enableSafeUrlCheck(mContext);
        }
        if (ITEM_KEY.equals("safewlan")){
            ZendeRenMainAnalyticsTracker.reportSafeWLAN();
            ReflectUtils.enableWlanSafeCheck(mContext);
        }
        if (ITEM_KEY.equals("accelerate")){
            ZendeRenMainAnalyticsTracker.reportMeAc();
            ReflectUtils.setSmartMemoryCleanEnabled(mContext);
        }
        if (ITEM_KEY.equals("autoclean")){
            ZendeRenMainAnalyticsTracker.reportCleanM();
            ReflectUtils.openStartAutoClean(mContext);
        }
        if (ITEM_KEY.equals("deepclean")){
            ReflectUtils.jumpActivity(context, MainConst.PACKAGE_NAME,MainConst.DEEP_CLEAN_ACTIVITY_ZUI15);
        }
        if (ITEM_KEY.equals("weixinclean")){
            ReflectUtils.jumpActivityWithAction(mContext,MainConst.PHONE_WECHAT_ACTION);
        }
        if (ITEM_KEY.equals("notcommonusedapp")){
            ZendeRenMainAnalyticsTracker.reportLayidleAPP(mNotCommonUsedAppCnt);

            // Type 1 together with the stored day count opens the shared deep-clean screen on
            // unused apps. If setNotCommonUsedAppDay was never called, day is 0.
            ReflectUtils.jumpActivityWithTwoExtra(context,MainConst.PACKAGE_NAME, MainConst.OPTITEM_DEEP_CLEAN_ACTIVITY,"type",1,"day",mNotCommonUsedAppDay);
            LogUtil.d(TAG,"type = 1,day = " + mNotCommonUsedAppDay);
        }
        if (ITEM_KEY.equals("installedapp")){
            ZendeRenMainAnalyticsTracker.reportInstallAPK(mInstalledAppCnt);

            // The same screen with type 0 shows installed packages; repeatphotos below opens it
            // with no extras.
            ReflectUtils.jumpActivityWithExtra(context,MainConst.PACKAGE_NAME, MainConst.OPTITEM_DEEP_CLEAN_ACTIVITY,"type",0);
        }
        if (ITEM_KEY.equals("repeatphotos")){
            ReflectUtils.jumpActivity(context,MainConst.PACKAGE_NAME, MainConst.OPTITEM_DEEP_CLEAN_ACTIVITY);
        }
        if (ITEM_KEY.equals("smsverifycode")){
            ZendeRenMainAnalyticsTracker.reportSmsMessage(mVerifyCodeSmsCnt);
            ReflectUtils.jumpActivityWithAction(mContext, MainConst.VERIFY_CODE_ACTION);
        }
        if (ITEM_KEY.equals("screenshot")){
            ZendeRenMainAnalyticsTracker.reportScreenshot(mScreenShotCnt,mScreenShotSize);
            ReflectUtils.jumpGalleryActivity(context);
        }

        if (ITEM_KEY.equals("sensitive")){
            // Writes the value 1 to a system setting instead of opening a screen. Writing
            // Settings.System needs the platform's write-settings permission.
            Settings.System.putInt(mContext.getContentResolver(), "permission_sensitivi_action_switch", 1);
        }
    }

    /**
     * Meant for logging. It leaves out the card key, button text and counters.
     */
    @Override
    public String toString() {
        return " ITEM_KEY = " + ITEM_KEY
                + ", mPriority = " + mPriority
                + ", mTitle = " + mTitleText
                + ", mDisp = " + mDispText
                + ", mConditionMap = " + mConditionMap
                + ", mCondition = " + mCondition
                + ", mTipFreq = "+ mTipFreq;
    }
}
