/*
 * Keeps app settings, counters and timestamps in one SharedPreferences file opened as a
 * process-wide singleton, plus a few values held in the system Settings tables. get() must run
 * first, because it fills the static mDefaultPreference and mContext that every instance method
 * and every static accessor reads; a static accessor called before any get() has no preference
 * object to use. Most members are typed getters and setters over fixed keys, and most writes are
 * committed synchronously one key at a time. recordWeekData keeps running month and year totals
 * under period-suffixed keys. recordWeekDataTemp and the getTemp* readers act as a one-slot
 * hand-off that clears each value as it is read.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class DefaultPreferenceUtils {
    /**
     * Name of the main preference file. The health-check time methods open it again by this name
     * through the caller's context, so they see the same data as mDefaultPreference.
     */
    public static final String DEFAULT_SP_NAME = "com.lenovo.safecenter_preferences";
    /**
     * Set only by get() and never reset. It is static so the static accessors further down can
     * reach the preference object without holding an instance.
     */
    private static DefaultPreferenceUtils mDefaultPreferenceUtils;
    private static SharedPreferences mDefaultPreference;
    private static final String KEY_DIALOG_NOTICE_UPDATE_TIME = "Dialog_Notice_Update_Time";
    private static final String KEY_AVOID_DOWNLOAD_COUNT = "avoid_download_count";
    private static final String KEY_ENTRY_PRIVACY_SPACE_COUNT = "Entry_privacy_space_count";

    public static final String KEY_HOLIDAY_IMG_URL = "holiday_img_imageurl";
    public static final String KEY_HOLIDAY_IMG_ID = "holiday_img_id";
    public static final String KEY_SAFE_MOBILE_NUMBER = "safe_number_preference";
    public static final String KEY_SAFE_MAIL = "safe_mail_preference";

    public static final String KEY_SAFEPAYMEN_ON = "safepaymen_on";

    /**
     * The four is_first_* flags read true while absent, and their setFirst* methods only ever
     * write false, so each flag reads true until its setter has run once.
     */
    private static final String KEY_IS_FIRST_USED_LESAFECENER = "is_first_used_lesafecenter";
    private static final String KEY_IS_FIRST_INSTALL_FLOATWINDOW_SHORTCUT = "is_first_install_floatwindow_shortcut";
    private static final String KEY_IS_FIRST_DECIDE_SHORTCUT = "is_first_decide_shortcut";

    private static final String KEY_IS_FIRST_HEALTH_CHECKUP = "is_first_health_checkup";

    /**
     * The check-up time lives in the main file. The check-up score uses the next key but is stored
     * in a separate "healthcheck" file.
     */
    private static final String KEY_HEALTH_CHECK_UP_TIME = "health_check_time";
    private static final String KEY_HEALTH_CHECK_UP_SCORE = "health_check_up_score";

    private static final String KEY_FIRST_USED_ZENDEREN_TIME = "first_used_zenderen_time";
    private static final String KEY_IS_PACKAGE_PERMISSION = "is_package_permission";
    private static final String KEY_LAST_VIRUS_SMART_SCAN_TIME = "last_virus_smart_scan_time";

    private static final String KEY_IS_HEALTH_CHECK_NO_OPTIMIZA = "is_health_check_no_optimiza";

    /**
     * Holds the last crash timestamp, read and written only by the static
     * getLastCrashTime/updateCrashTime pair.
     */
    private static final String KEY_SAFECENTER_CRASH_TIME = "safecenter_crash_time_flag";

    public static final String KEY_IS_SAFEINPUT_METHOD_STATE = "safeinput";

    public static final String KEY_ROOT_TRACK_TIME = "root_track_time";

    private static final String TAG = "DefaultPreferenceUtils";
    /**
     * Application context handed in by get(). It is used for the Settings.System and
     * Settings.Global calls and for opening the "antitheft" file in moveSave2.
     */
    private static Context mContext;

    private static final String KEY_TAB_POSITION = "tab_position";

    public static int sendSmsCount;
    public static int callCount;
    public static int chargeCount;
    public static int harassMsgCount;
    public static int harassCallCount;
    public static int privacyCount;
    /**
     * These two strings are preference keys, not sizes. Because they are mutable public statics,
     * reassigning either one changes which key setScreenSize and the screen getters use.
     */
    public static String screenHeight = "screen_height";
    public static String screenWidth = "screen_width";

    /**
     * Lazily creates the singleton on the first call and returns the same instance on every later
     * call, ignoring the context passed then. The check-and-create is not synchronized, so it
     * relies on the first call finishing before others start.
     */
    public static DefaultPreferenceUtils get(Context context) {
        if (mDefaultPreferenceUtils == null) {
            // Opening the file through the application context means the static fields keep the
            // application context rather than the caller's. MODE_MULTI_PROCESS asks the platform
            // to reload the file when other processes change it.
            mDefaultPreference = context.getApplicationContext().getSharedPreferences(
                    DEFAULT_SP_NAME, Context.MODE_MULTI_PROCESS);
            mDefaultPreferenceUtils = new DefaultPreferenceUtils(
                    context.getApplicationContext());
        }
        return mDefaultPreferenceUtils;
    }

    /**
     * A missing key yields an empty string, never null.
     */
    public String getStringValue(String key) {
        return mDefaultPreference.getString(key, "");
    }

    /**
     * Same lookup as above, but the caller chooses the fallback, which may be null.
     */
    public String getStringValue(String key,String def) {
        return mDefaultPreference.getString(key, def);
    }
    private DefaultPreferenceUtils(Context context) {
        mContext = context;
    }
    /**
     * Reads the current count, adds one and commits. A missing key counts as 0, so the first call
     * stores 1, and a stored 4 becomes 5.
     */
    public void AddDownloadCount(){
        int count = getAvoidDownloadCount()+1;
        mDefaultPreference.edit().putInt(KEY_AVOID_DOWNLOAD_COUNT, count).commit();
    }

    /**
     * Adds each of the seven amounts to two running totals. One total is keyed by the metric
     * prefix plus "year_month" and the other by the prefix plus "year". Each total is a read, add
     * and commit. For example, with accelerateCnt 3, a stored month total of 10 and a year total
     * of 40, the method writes 13 and 43. Earlier months keep their own keys, so history
     * accumulates in the file.
     */
    public void recordWeekData(long accelerateCnt, long accelerateTime, long cleanCnt, long cleanSpaceSize, long autoStartCnt, long installCnt, long uninstallCnt) {
        Calendar mCalendar = Calendar.getInstance();
        // The period is computed in the fixed GMT+8 zone, not the device zone, so near midnight at
        // a month's end the month key can differ from the device's local month.
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String year = String.valueOf(mCalendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so index 0 becomes "1" and index 9 becomes "10", with no
        // zero padding. The underscore keeps a month key such as prefix+Y+"_1" apart from the year
        // key prefix+Y.
        String month = String.valueOf(mCalendar.get(Calendar.MONTH)+1);
        String yearMonth = year + "_" + month;
        String day = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
        String str = null;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is mapped to a single character
        // used only in the log line below. Any value outside 1..7 would leave str null and log it
        // as "null".
        int weekDay = mCalendar.get(Calendar.DAY_OF_WEEK);
        switch(weekDay) {
            case 1:
                str = "天";
                break;
            case 2:
                str = "一";
                break;
            case 3:
                str = "二";
                break;
            case 4:
                str = "三";
                break;
            case 5:
                str = "四";
                break;
            case 6:
                str = "五";
                break;
            case 7:
                str = "六";
                break;
        }
        LogUtil.d(TAG,year+" 年"+month+"月"+day+"日"+"/星期"+str);
        // The month read defaults to 0, so the first record in a new month starts that month's
        // total from the amount passed in.
        long monthAccelerateCnt = mDefaultPreference.getLong(KEY_ACCELERATE_CNT + yearMonth, 0);
        mDefaultPreference.edit().putLong(KEY_ACCELERATE_CNT + yearMonth, monthAccelerateCnt + accelerateCnt).commit();
        long yearAccelerateCnt = mDefaultPreference.getLong(KEY_ACCELERATE_CNT + year, 0);
        mDefaultPreference.edit().putLong(KEY_ACCELERATE_CNT + year, yearAccelerateCnt + accelerateCnt).commit();

        long monthAccelerateTime = mDefaultPreference.getLong(KEY_ACCELERATE_TIME + yearMonth, 0);
        mDefaultPreference.edit().putLong(KEY_ACCELERATE_TIME + yearMonth, monthAccelerateTime + accelerateTime).commit();
        long yearAccelerateTime = mDefaultPreference.getLong(KEY_ACCELERATE_TIME + year, 0);
        mDefaultPreference.edit().putLong(KEY_ACCELERATE_TIME + year, yearAccelerateTime + accelerateTime).commit();

        long monthCleanCnt = mDefaultPreference.getLong(KEY_CLEAN_CNT + yearMonth, 0);
        mDefaultPreference.edit().putLong(KEY_CLEAN_CNT + yearMonth, monthCleanCnt + cleanCnt).commit();
        long yearCleanCnt = mDefaultPreference.getLong(KEY_CLEAN_CNT + year, 0);
        mDefaultPreference.edit().putLong(KEY_CLEAN_CNT + year, yearCleanCnt + cleanCnt).commit();

        long monthCleanSpaceSize = mDefaultPreference.getLong(KEY_CLEAN_SPACE_SIZE + yearMonth, 0);
        mDefaultPreference.edit().putLong(KEY_CLEAN_SPACE_SIZE + yearMonth, monthCleanSpaceSize + cleanSpaceSize).commit();
        long yearCleanSpaceSize = mDefaultPreference.getLong(KEY_CLEAN_SPACE_SIZE + year, 0);
        mDefaultPreference.edit().putLong(KEY_CLEAN_SPACE_SIZE + year, yearCleanSpaceSize + cleanSpaceSize).commit();

        long monthAutoStartCnt = mDefaultPreference.getLong(KEY_AUTO_START_CNT + yearMonth, 0);
        mDefaultPreference.edit().putLong(KEY_AUTO_START_CNT + yearMonth, monthAutoStartCnt + autoStartCnt).commit();
        long yearAutoStartCnt = mDefaultPreference.getLong(KEY_AUTO_START_CNT + year, 0);
        mDefaultPreference.edit().putLong(KEY_AUTO_START_CNT + year, yearAutoStartCnt + autoStartCnt).commit();

        long monthInstallCnt = mDefaultPreference.getLong(KEY_INSTALL_CNT + yearMonth, 0);
        mDefaultPreference.edit().putLong(KEY_INSTALL_CNT + yearMonth, monthInstallCnt + installCnt).commit();
        long yearInstallCnt = mDefaultPreference.getLong(KEY_INSTALL_CNT + year, 0);
        mDefaultPreference.edit().putLong(KEY_INSTALL_CNT + year, yearInstallCnt + installCnt).commit();

        long monthUninstallCnt = mDefaultPreference.getLong(KEY_UNINSTALL_CNT + yearMonth, 0);
        mDefaultPreference.edit().putLong(KEY_UNINSTALL_CNT + yearMonth, monthUninstallCnt + uninstallCnt).commit();
        long yearUninstallCnt = mDefaultPreference.getLong(KEY_UNINSTALL_CNT + year, 0);
        mDefaultPreference.edit().putLong(KEY_UNINSTALL_CNT + year, yearUninstallCnt + uninstallCnt).commit();
        // Re-reads the month totals after all commits, so the log shows the stored results rather
        // than the arguments.
        LogUtil.d(TAG, "recordWeekData accelerateCnt = " + mDefaultPreference.getLong(KEY_ACCELERATE_CNT + yearMonth, 0)
        + " accelerateTime = " + mDefaultPreference.getLong(KEY_ACCELERATE_TIME + yearMonth, 0) + " cleanCnt = " + mDefaultPreference.getLong(KEY_CLEAN_CNT + yearMonth, 0)
        + " cleanSpace = " + mDefaultPreference.getLong(KEY_CLEAN_SPACE_SIZE + yearMonth, 0) + " autoStartCnt = " + mDefaultPreference.getLong(KEY_AUTO_START_CNT + yearMonth, 0)
        + " installCnt = " + mDefaultPreference.getLong(KEY_INSTALL_CNT + yearMonth, 0) + " uninstallCnt = " + mDefaultPreference.getLong(KEY_UNINSTALL_CNT + yearMonth,0));
    }

    /**
     * Overwrites each temp slot instead of adding to it, so only the most recent call's values are
     * kept until the matching getTemp* reader consumes them.
     */
    public void recordWeekDataTemp(long accelerateCnt, long accelerateTime, long cleanCnt, long cleanSpaceSize, long autoStartCnt, long installCnt, long uninstallCnt) {
        mDefaultPreference.edit().putLong(KEY_TEMP_ACCELEARTE_CNT, accelerateCnt).commit();
        mDefaultPreference.edit().putLong(KEY_TEMP_ACCELEARTE_TIME, accelerateTime).commit();
        mDefaultPreference.edit().putLong(KEY_TEMP_CLEAN_CNT, cleanCnt).commit();
        mDefaultPreference.edit().putLong(KEY_TEMP_CLEAN_SPACE_SIZE, cleanSpaceSize).commit();
        mDefaultPreference.edit().putLong(KEY_TEMP_AUTO_START_CNT, autoStartCnt).commit();
        mDefaultPreference.edit().putLong(KEY_TEMP_INSTALL_CNT, installCnt).commit();
        mDefaultPreference.edit().putLong(KEY_TEMP_UNINSTALL_CNT, uninstallCnt).commit();
    }

    /**
     * Stores the start time of the last weekly-data operation. getOperateWeekDataTime returns 0
     * when nothing has been recorded.
     */
    public void recordOperateWeekDataTime(long beginTime) {
        mDefaultPreference.edit().putLong(KEY_WEEK_DATA_RECORD_TIME, beginTime).commit();
    }

    public long getOperateWeekDataTime() {
        return mDefaultPreference.getLong(KEY_WEEK_DATA_RECORD_TIME, 0);
    }

    /**
     * Read-and-clear: returns the stored value and then commits 0, so a second call with no
     * recordWeekDataTemp in between returns 0. The six getTemp* readers below follow the same
     * pattern for their own keys.
     */
    public long getTempAccelerateCnt() {
        long val = mDefaultPreference.getLong(KEY_TEMP_ACCELEARTE_CNT, 0);
        mDefaultPreference.edit().putLong(KEY_TEMP_ACCELEARTE_CNT, 0).commit();
        return val;
    }

    public long getTempaccelerateTime() {
        long val = mDefaultPreference.getLong(KEY_TEMP_ACCELEARTE_TIME, 0);
        mDefaultPreference.edit().putLong(KEY_TEMP_ACCELEARTE_TIME, 0).commit();
        return val;
    }

    public long getTempCleanCnt() {
        long val = mDefaultPreference.getLong(KEY_TEMP_CLEAN_CNT, 0);
        mDefaultPreference.edit().putLong(KEY_TEMP_CLEAN_CNT, 0).commit();
        return val;
    }

    public long getTempCleanSpaceSize() {
        long val = mDefaultPreference.getLong(KEY_TEMP_CLEAN_SPACE_SIZE, 0);
        mDefaultPreference.edit().putLong(KEY_TEMP_CLEAN_SPACE_SIZE, 0).commit();
        return val;
    }

    public long getTempAutoStartCnt() {
        long val = mDefaultPreference.getLong(KEY_TEMP_AUTO_START_CNT, 0);
        mDefaultPreference.edit().putLong(KEY_TEMP_AUTO_START_CNT, 0).commit();
        return val;
    }

    public long getTempInstallCnt() {
        long val = mDefaultPreference.getLong(KEY_TEMP_INSTALL_CNT, 0);
        mDefaultPreference.edit().putLong(KEY_TEMP_INSTALL_CNT, 0).commit();
        return val;
    }

    public long getTempUninstallCnt() {
        long val = mDefaultPreference.getLong(KEY_TEMP_UNINSTALL_CNT, 0);
        mDefaultPreference.edit().putLong(KEY_TEMP_UNINSTALL_CNT, 0).commit();
        return val;
    }

    /**
     * Logs the value written and then the value read back through getActiveIcon, which shows
     * whether the commit took effect.
     */
    public void setActiveIcon(boolean b) {
        mDefaultPreference.edit().putBoolean(KEY_ACTIVE_ICON, b).commit();
        LogUtil.d(TAG, "b = " + b);
        LogUtil.d(TAG, "getActiveIcon = " + getActiveIcon());
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean getActiveIcon() {
        return (mDefaultPreference.getBoolean(KEY_ACTIVE_ICON, true));
    }

    /**
     * Returns the new count after incrementing. The first call on an empty file returns 1.
     */
    public int addEntryPrivacySpaceCount() {
        int count = mDefaultPreference.getInt(KEY_ENTRY_PRIVACY_SPACE_COUNT, 0) + 1;
        mDefaultPreference.edit().putInt(KEY_ENTRY_PRIVACY_SPACE_COUNT, count).commit();
        return count;
    }
    public int getAvoidDownloadCount(){
        return mDefaultPreference.getInt(KEY_AVOID_DOWNLOAD_COUNT, 0);
    }
    /**
     * The caller's defValue is returned while no clear time has been stored.
     */
    public int getClearTrafficDataTime(int defValue) {
        return mDefaultPreference.getInt(KEY_NET_CLEAR_TRAFFIC_DATA_TIME, defValue);
    }

    /**
     * Returns -1 while no day has been stored, which callers can treat as unset.
     */
    public int getData2TopDay() {
        return mDefaultPreference.getInt(KEY_DATA2_USEUP_DATE, -1);
    }

    public long getDialogNoticeUpdateTime() {
        return mDefaultPreference.getLong(KEY_DIALOG_NOTICE_UPDATE_TIME, 0);
    }

    public long getFirstUsedTime() {
        return mDefaultPreference.getLong(KEY_FIRST_USED_ZENDEREN_TIME, 0);
    }

    /**
     * Serves as both reader and writer. With action "read", it returns the stored string for key
     * it, or "0" when absent, and ignores content. With any other action, it commits content under
     * key it and returns content unchanged. action must not be null because equals is called on
     * it.
     */
    public String getFromShare(String it, String action, String content) {
        LogUtil.i("status", it + "==" + content);
        if (action.equals("read")) {
            return mDefaultPreference.getString(it, "0");
        } else {
            mDefaultPreference.edit().putString(it, content).commit();
        }
        return content;
    }

    public boolean getHasNoticed2SetMonthLimit() {
        return mDefaultPreference.getBoolean(KEY_HAS_NOTICED_SET_MONTH_LIMIT, false);
    }

    /**
     * Reads from the separate private "healthcheck" file rather than the main one, defaulting to
     * 0. setHealthCheckupScore writes the same file.
     */
    public int getHealthCheckupScore(Context context) {
        return context.getSharedPreferences("healthcheck", Context.MODE_PRIVATE).getInt(KEY_HEALTH_CHECK_UP_SCORE, 0);
    }

    /**
     * When no time is stored, it returns the current time in seconds (currentTimeMillis / 1000),
     * so a check that never ran looks as if it just ran. The log line reads the same key with a
     * default of 0, so the logged and returned values differ while the key is unset.
     */
    public long getHealthCheckupTime(Context context) {
        LogUtil.d(TAG, "get checkuptime = " + context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_MULTI_PROCESS).getLong(KEY_HEALTH_CHECK_UP_TIME, 0));
        long v = context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_MULTI_PROCESS).getLong(KEY_HEALTH_CHECK_UP_TIME, System.currentTimeMillis() / 1000);
        return v;
    }

    /**
     * Same key as getHealthCheckupTime but with 0 as the fallback, letting callers tell a check
     * that never ran from a recorded one.
     */
    public long getHealthCheckupTimeDefaultValue(Context context) {
        LogUtil.d(TAG, "get checkuptime = " + context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_MULTI_PROCESS).getLong(KEY_HEALTH_CHECK_UP_TIME, 0));
        long v = context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_MULTI_PROCESS).getLong(KEY_HEALTH_CHECK_UP_TIME, 0);
        return v;
    }


    /**
     * The three holiday-image getters return null while unset, so callers must handle null rather
     * than an empty string.
     */
    public String getHolidayImgId() {
        return mDefaultPreference.getString(KEY_HOLIDAY_IMG_ID, null);
    }

    public String getHolidayImgUrl() {
        return mDefaultPreference.getString(KEY_HOLIDAY_IMG_URL, null);
    }

    public String getHolidayImgVersion() {
        return mDefaultPreference.getString(KEY_HOLIDAY_IMG_VERSION, null);
    }

    public boolean getIsData2Top() {
        return mDefaultPreference.getBoolean(KEY_IS_DATA2_TOP, false);
    }

    /**
     * Returns a boxed Boolean that defaults to true. isHealthCheckNoOptimiza is the matching
     * writer.
     */
    public Boolean getIsHealthCheckNoOptimiza() {
        return mDefaultPreference.getBoolean(KEY_IS_HEALTH_CHECK_NO_OPTIMIZA, true);
    }

    public boolean getIsTodayNoticed() {
        return mDefaultPreference.getBoolean(KEY_TODAY_NOTICED, false);
    }

    public boolean getIsTodayNoticed2() {
        return mDefaultPreference.getBoolean(KEY_TODAY_NOTICED2, false);
    }

    public int getNetCorrectCycle() {
        return mDefaultPreference.getInt(KEY_NET_CORRECT_CYCLE, 0);
    }

    public int getNetCorrectCycle2() {
        return mDefaultPreference.getInt(KEY_NET_CORRECT_CYCLE2, 0);
    }

    /**
     * Both SIM limits fall back to 10 until set. The unit is whatever the setters store.
     */
    public long getNetEverydayLimit() {
        return mDefaultPreference.getLong(KEY_NET_EVERYDAY_LIMIT, 10);
    }

    public long getNetEverydayLimit2() {
        return mDefaultPreference.getLong(KEY_NET_EVERYDAY_LIMIT2, 10);
    }
    public boolean getProtectPeepSwitchState() {
        return mDefaultPreference.getBoolean(KEY_PROTECT_PEEP_STATE, true);
    }

    public boolean getProtectTrafficSwitchState() {
        return mDefaultPreference.getBoolean(KEY_PROTECT_TRAFFIC_STATE, true);
    }

    public String getSafe_mail() {
        return mDefaultPreference.getString(KEY_SAFE_MAIL, "");
    }

    public String getSafe_mobile_number() {
        return mDefaultPreference.getString(KEY_SAFE_MOBILE_NUMBER, "");
    }

    /**
     * Returns -1 while the "safeinput" key is absent.
     */
    public int getSafeInputMethod_state() {
        return mDefaultPreference.getInt(KEY_IS_SAFEINPUT_METHOD_STATE,-1);
    }
    /**
     * Reads the number from Settings.System, not from the preference file, with three outcomes. An
     * empty or missing value returns "". A value whose "number_jiami" flag is not 1 is returned as
     * stored after being passed to setSafePhoneNumber. A value with the flag at 1 is returned
     * through Untils.jieMi with the same fixed key string that setSafePhoneNumber uses.
     */
    public String getSafePhoneNumber() {
        String mNumber = Settings.System.getString(mContext.getContentResolver(),DefaultPreferenceUtils.KEY_SAFE_MOBILE_NUMBER);
        // A stored number that is not flagged as encrypted yet gets re-saved in encrypted form
        if(!TextUtils.isEmpty(mNumber)&&Settings.System.getInt(mContext.getContentResolver(),"number_jiami",-1) !=1){
            setSafePhoneNumber(mNumber);
            return mNumber;
        }else if(!TextUtils.isEmpty(mNumber)){
            // Reached only when the value is non-empty and the flag is exactly 1, because the
            // branch above takes every other non-empty case.
            return Untils.jieMi(mNumber, "lenovo");
        }else{
            return "";
        }
    }
    /**
     * Falls back to 800 for height and 480 for width until setScreenSize stores real values.
     */
    public int getScreenHeight() {
        return mDefaultPreference.getInt(screenHeight, 800);
    }

    public int getScreenWidth() {
        return mDefaultPreference.getInt(screenWidth, 480);
    }
    public int getVersion() {
        return mDefaultPreference.getInt(KEY_LESEC_VERSION, 0);
    }

    public boolean isAutoDenyNet() {
        return mDefaultPreference.getBoolean(KEY_DEFAULT_AUTO_DENY_NET, false);
    }

    public boolean isFirstDecideShortCut() {
        return mDefaultPreference.getBoolean(KEY_IS_FIRST_DECIDE_SHORTCUT, true);
    }

    public boolean isFirstHealthCheckup() {
        return mDefaultPreference.getBoolean(KEY_IS_FIRST_HEALTH_CHECKUP, true);
    }

    public boolean isFirstInstallFloatwindowShortCut() {
        return mDefaultPreference.getBoolean(KEY_IS_FIRST_INSTALL_FLOATWINDOW_SHORTCUT, true);
    }

    /**
     * Reads KEY_IS_FIRST_USED_LESAFECENER, which setFirstUsedZendeRenCenter sets to false.
     */
    public boolean isFirstUsedZendeRenCenter() {
        return mDefaultPreference.getBoolean(KEY_IS_FIRST_USED_LESAFECENER, true);
    }

    /**
     * Despite its name, this writes the flag that getIsHealthCheckNoOptimiza reads. A null
     * argument throws when it is unboxed for putBoolean.
     */
    public void isHealthCheckNoOptimiza(Boolean b) {
        mDefaultPreference.edit().putBoolean(KEY_IS_HEALTH_CHECK_NO_OPTIMIZA, b).commit();
    }
    public boolean isNetAlarm() {
        return mDefaultPreference.getBoolean(KEY_NET_ALARM, true);
    }

    public boolean isNetAlarmedInMonth() {
        return mDefaultPreference.getBoolean(KEY_NET_ALARMED_IN_MONTH, false);
    }

    public boolean isNetAlarmedInMonth2() {
        return mDefaultPreference.getBoolean(KEY_NET_ALARMED_IN_MONTH2, false);
    }

    public boolean isNetLimitedInMonth() {
        return mDefaultPreference.getBoolean(KEY_NET_LIMITED_IN_MONTH, false);
    }

    public boolean isNetLimitedInMonth2() {
        return mDefaultPreference.getBoolean(KEY_NET_LIMITED_IN_MONTH2, false);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isSafepaymen_on() {

        return mDefaultPreference.getBoolean(KEY_SAFEPAYMEN_ON,true);
    }

    /**
     * Returns true unless the system setting "CALL_RECG" equals 1. A missing setting reads as 0,
     * which gives true.
     */
    public boolean isShowTaost() {
        return Settings.System.getInt(mContext.getContentResolver(),"CALL_RECG",0) !=1;
    }

    /**
     * Both harass-count getters read the main preference file regardless of the context passed in,
     * defaulting to 0.
     */
    public int getHarasssmsCount(Context context){
        return mDefaultPreference.getInt(KEY_HARASS_SMS_COUNT,0);
    }

    public int getHarascallCount(Context context){
        return mDefaultPreference.getInt(KEY_HARASS_CALL_COUNT,0);
    }

    /**
     * Adds x to the stored count rather than replacing it: a stored 7 with x = 2 becomes 9, and a
     * negative x lowers it. setHarassMsgCount below does the same for the SMS count.
     */
    public void setHarassCallCount(Context context,int x){
        int i = mDefaultPreference.getInt(KEY_HARASS_CALL_COUNT,0);
        mDefaultPreference.edit().putInt(KEY_HARASS_CALL_COUNT,i+x).commit();
    }

    public void setHarassMsgCount(Context context,int x){
        int i = mDefaultPreference.getInt(KEY_HARASS_SMS_COUNT,0);
        mDefaultPreference.edit().putInt(KEY_HARASS_SMS_COUNT, i + x).commit();
    }
    public void setClearTrafficDataTime(int time) {
        mDefaultPreference.edit().putInt(KEY_NET_CLEAR_TRAFFIC_DATA_TIME, time).commit();
    }

    public void setData2TopDay(int day) {
        mDefaultPreference.edit().putInt(KEY_DATA2_USEUP_DATE, day).commit();
    }

    public void setDialogNoticeUpdateTime(long time) {
        mDefaultPreference.edit().putLong(KEY_DIALOG_NOTICE_UPDATE_TIME, time).commit();
    }

    /**
     * The four setFirst* methods return the commit result, so callers can see whether the write
     * reached disk.
     */
    public boolean setFirstDecideShortCut() {
        return mDefaultPreference.edit().putBoolean(KEY_IS_FIRST_DECIDE_SHORTCUT, false).commit();
    }

    public boolean setFirstHealthCheckup() {
        return mDefaultPreference.edit().putBoolean(KEY_IS_FIRST_HEALTH_CHECKUP, false).commit();
    }

    public boolean setFirstInstallFloatwindowShortCut() {
        return mDefaultPreference.edit().putBoolean(KEY_IS_FIRST_INSTALL_FLOATWINDOW_SHORTCUT, false).commit();
    }

    public boolean setFirstUsedZendeRenCenter() {
        return mDefaultPreference.edit().putBoolean(KEY_IS_FIRST_USED_LESAFECENER, false).commit();
    }

    public void setHasNoticed2MonthLimit(boolean has) {
        mDefaultPreference.edit().putBoolean(KEY_HAS_NOTICED_SET_MONTH_LIMIT, has).commit();
    }

    public void setHealthCheckupScore(Context context, int score) {
        LogUtil.i(TAG, "record score = " + score);
        context.getSharedPreferences("healthcheck", Context.MODE_PRIVATE).edit().putInt(KEY_HEALTH_CHECK_UP_SCORE, score).commit();
    }

    /**
     * Writes through a freshly opened handle to the main file by name. In the same process this is
     * the same file that mDefaultPreference reads.
     */
    public void setHealthCheckupTime(Context context, long time) {
        LogUtil.d(TAG, "set checkuptime = " + time);
        context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_MULTI_PROCESS).edit().putLong(KEY_HEALTH_CHECK_UP_TIME, time).commit();
    }

    public void setIsAutoDenyNet(boolean is) {
        mDefaultPreference.edit().putBoolean(KEY_DEFAULT_AUTO_DENY_NET, is).commit();
    }

    public void setIsData2Top(boolean is) {
        mDefaultPreference.edit().putBoolean(KEY_IS_DATA2_TOP, is).commit();
    }

    public void setIsNetAlarm(boolean is) {
        mDefaultPreference.edit().putBoolean(KEY_NET_ALARM, is).commit();
    }

    public void setIsNetAlarmedInMonth(boolean is) {
        mDefaultPreference.edit().putBoolean(KEY_NET_ALARMED_IN_MONTH, is).commit();
    }

    public void setIsNetAlarmedInMonth2(boolean is) {
        mDefaultPreference.edit().putBoolean(KEY_NET_ALARMED_IN_MONTH2, is).commit();
    }

    public void setIsTodayNoticed(boolean is) {
        mDefaultPreference.edit().putBoolean(KEY_TODAY_NOTICED, is).commit();
    }

    public void setIsTodayNoticed2(boolean is) {
        mDefaultPreference.edit().putBoolean(KEY_TODAY_NOTICED2, is).commit();
    }

    public void setNetCorrectCycle(int cycle) {
        mDefaultPreference.edit().putInt(KEY_NET_CORRECT_CYCLE, cycle).commit();
    }

    public void setNetCorrectCycle2(int cycle) {
        mDefaultPreference.edit().putInt(KEY_NET_CORRECT_CYCLE2, cycle).commit();
    }

    public void setNetEverydayLimit(long limit) {
        mDefaultPreference.edit().putLong(KEY_NET_EVERYDAY_LIMIT, limit).commit();
    }

    public void setNetEverydayLimit2(long limit) {
        mDefaultPreference.edit().putLong(KEY_NET_EVERYDAY_LIMIT2, limit).commit();
    }

    public void setNetLimitedInMonth(boolean is) {
        mDefaultPreference.edit().putBoolean(KEY_NET_LIMITED_IN_MONTH, is).commit();
    }

    public void setNetLimitedInMonth2(boolean is) {
        mDefaultPreference.edit().putBoolean(KEY_NET_LIMITED_IN_MONTH2, is).commit();
    }

    public void setProtectPeepSwitchState(boolean state) {
        mDefaultPreference.edit().putBoolean(KEY_PROTECT_PEEP_STATE, state).commit();
    }

    public void setProtectTrafficSwitchState(boolean state) {
        mDefaultPreference.edit().putBoolean(KEY_PROTECT_TRAFFIC_STATE, state).commit();
    }

    public void setSafe_mail(String mail) {
        mDefaultPreference.edit().putString(KEY_SAFE_MAIL, mail).commit();
    }

    /**
     * Writes the preference file under the same key name that getSafePhoneNumber and
     * setSafePhoneNumber use in Settings.System. The two stores are independent, and neither
     * method reads the other's.
     */
    public void setSafe_mobile_number(String number) {
        mDefaultPreference.edit().putString(KEY_SAFE_MOBILE_NUMBER, number).commit();
    }
    /**
     * Sets the "number_jiami" flag to 1 before writing, even for empty input, so
     * getSafePhoneNumber afterwards treats any stored non-empty value as already transformed. An
     * empty string is stored as is. Any other value is stored as the output of Untils.jiaMi with
     * the fixed key string that getSafePhoneNumber passes to Untils.jieMi.
     */
    public void setSafePhoneNumber(String number) {
        Settings.System.putInt(mContext.getContentResolver(), "number_jiami", 1);
        if(("").equals(number)){
            Settings.System.putString(mContext.getContentResolver(),DefaultPreferenceUtils.KEY_SAFE_MOBILE_NUMBER,"");
        }else{
            Settings.System.putString(mContext.getContentResolver(),DefaultPreferenceUtils.KEY_SAFE_MOBILE_NUMBER, Untils.jiaMi(number, "lenovo"));
        }
    }
    /**
     * Both dimensions go through one editor and one commit, so they are stored together.
     */
    public void setScreenSize(int width, int height) {
        mDefaultPreference.edit()
                .putInt(screenWidth, width)
                .putInt(screenHeight, height).commit();
    }


    /**
     * Moves one value from the main file into the "antitheft" file. For type 0 (boolean), it acts
     * only when the source is true: it copies true and then resets the source to false. For type 1
     * (string), it acts only when the source is non-empty: it copies the value and then clears the
     * source to "". A false or empty source, or any other type, leaves both files untouched.
     */
    private void moveSave2(int type, String key) {
        SharedPreferences sp = mContext.getSharedPreferences("antitheft", Context.MODE_MULTI_PROCESS);
        switch (type) {
            case 0:
                boolean b = mDefaultPreference.getBoolean(key, false);
                if (b) {
                    sp.edit().putBoolean(key, true).commit();
                    mDefaultPreference.edit().putBoolean(key, false).commit();
                }
                break;
            case 1:
                String value = mDefaultPreference.getString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    sp.edit().putString(key, value).commit();
                    mDefaultPreference.edit().putString(key, "").commit();
                }
                break;
        }
    }
    public void setUserIsCheckNextNotPrompt(boolean cheack) {
        mDefaultPreference.edit().putBoolean(KEY_UserIsCheckNextNotPrompt, cheack).commit();
    }

    public boolean getUserIsCheckNextNotPrompt() {
        return mDefaultPreference.getBoolean(KEY_UserIsCheckNextNotPrompt,false);
    }

    public void setIsShowUserProtocol(boolean show) {
        mDefaultPreference.edit().putBoolean(KEY_IsShowUserProtocol, show).commit();
    }

    /**
     * Defaults to true, so the protocol counts as to be shown until it is set false.
     */
    public boolean getIsShowUserProtocol() {
        return mDefaultPreference.getBoolean(KEY_IsShowUserProtocol, true);
    }
    public void setIsRecordWelCome(boolean show){
        mDefaultPreference.edit().putBoolean(KEY_ISRECORDWELCOME, show).commit();
    }
    /**
     * Defaults to false until setIsRecordWelCome stores true.
     */
    public boolean getIsRecordWelCome(){
        return mDefaultPreference.getBoolean(KEY_ISRECORDWELCOME, false);
    }
    public void setCurrentPage(int mCurrentPage){
        mDefaultPreference.edit().putInt(KEY_CURRENTPAGE,mCurrentPage).commit();
    }
    public int getCurrentPage(){
        return mDefaultPreference.getInt(KEY_CURRENTPAGE,0);
    }
    /**
     * The generic accessors from here on let callers use arbitrary keys in the same file.
     * putBoolean and putBooleanValue perform identical writes.
     */
    public void putBoolean(String keyStr,boolean isShow){
        mDefaultPreference.edit().putBoolean(keyStr,isShow).commit();
    }
    public boolean getBoolean(String keyStr,boolean isShow){
        return mDefaultPreference.getBoolean(keyStr,isShow);
    }

    public void putIntValue(String key,int value){
        mDefaultPreference.edit().putInt(key, value).commit();
    }
    public int getIntValue(String key,int defaultVaule){
        return mDefaultPreference.getInt(key, defaultVaule);
    }
    /**
     * Unlike the other generic writers, this returns the commit result.
     */
    public boolean putLongValue(String key,long value){
        return mDefaultPreference.edit().putLong(key, value).commit();
    }
    public long getLongValue(String key,long defaultValue){
        return mDefaultPreference.getLong(key, defaultValue);
    }
    public void putBooleanValue(String key,boolean value){
        mDefaultPreference.edit().putBoolean(key, value).commit();
    }
    public boolean getBooleanValue(String key,boolean defaultValue){
        return mDefaultPreference.getBoolean(key, defaultValue);
    }

    /**
     * The seven metric prefixes are combined with a "year_month" or "year" suffix in
     * recordWeekData. The temp* keys each hold a single pending value for the read-and-clear
     * getters.
     */
    private static final String KEY_ACTIVE_ICON = "active_icon";
    private static final String KEY_ACCELERATE_CNT = "acceleratecnt";
    private static final String KEY_ACCELERATE_TIME = "acceleratetime";
    private static final String KEY_CLEAN_CNT = "cleancnt";
    private static final String KEY_CLEAN_SPACE_SIZE = "cleanspacesize";
    private static final String KEY_AUTO_START_CNT = "autostartcnt";
    private static final String KEY_INSTALL_CNT = "installcnt";
    private static final String KEY_UNINSTALL_CNT = "uninstallcnt";
    private static final String KEY_TEMP_ACCELEARTE_CNT = "tempacceleratecnt";
    private static final String KEY_TEMP_ACCELEARTE_TIME = "tempacceleratetime";
    private static final String KEY_TEMP_CLEAN_CNT = "tempcleancnt";
    private static final String KEY_TEMP_CLEAN_SPACE_SIZE = "tempcleanspacesize";
    private static final String KEY_TEMP_AUTO_START_CNT = "tempautostartcnt";
    private static final String KEY_TEMP_INSTALL_CNT = "tempinstallcnt";
    private static final String KEY_TEMP_UNINSTALL_CNT = "tempuninstallcnt";
    private static final String KEY_WEEK_DATA_RECORD_TIME = "weekdatareporttime";
    private static final String KEY_HARASS_SMS_COUNT = "harass_sms_count";
    private static final String KEY_HARASS_CALL_COUNT = "harass_call_count";
    private static final String KEY_NET_ALARM = "net_alarm";
    private static final String KEY_NET_EVERYDAY_LIMIT = "net_everyday_limit";
    private static final String KEY_NET_EVERYDAY_LIMIT2 = "net_everyday_limit_sim2";
    private static final String KEY_NET_CORRECT_CYCLE = "net_correct_cycle";
    private static final String KEY_NET_CORRECT_CYCLE2 = "net_correct_cycle2";
    private static final String KEY_NET_CLEAR_TRAFFIC_DATA_TIME = "net_clear_traffic_data_month";
    private static final String KEY_NET_ALARMED_IN_MONTH = "net_alarmed";
    private static final String KEY_NET_ALARMED_IN_MONTH2 = "net_alarmed2";
    private static final String KEY_NET_LIMITED_IN_MONTH = "net_limited_has_notice";
    private static final String KEY_NET_LIMITED_IN_MONTH2 = "net_limited_has_notice2";
    private static final String KEY_HAS_NOTICED_SET_MONTH_LIMIT = "has_noticed_month_limit";
    private static final String KEY_PROTECT_PEEP_STATE = "accessPInformation";
    private static final String KEY_PROTECT_TRAFFIC_STATE = "tariff";
    private static final String KEY_DEFAULT_AUTO_DENY_NET = "auto_deny_net";
    private static final String KEY_DATA2_USEUP_DATE = "traffic_useup_date";
    private static final String KEY_IS_DATA2_TOP = "isData2Top";
    private static final String KEY_LESEC_VERSION = "lesecversion";
    private static final String KEY_TODAY_NOTICED = "today_noticed";
    private static final String KEY_TODAY_NOTICED2 = "today_noticed2";
    public static final String KEY_HOLIDAY_IMG_VERSION = "holiday_img_version";
    private static final String KEY_UserIsCheckNextNotPrompt = "UserIsCheckNextNotPrompt";
    private static final String KEY_IsShowUserProtocol = "IsShowUserProtocol";
    private static final String KEY_ISRECORDWELCOME = "IsRecordWelCome";
    private static final String KEY_CURRENTPAGE = "currentPage";



    /**
     * The static synchronized accessors lock on the class, so they are serialized among themselves
     * but not against the unsynchronized instance methods. They use mDefaultPreference directly,
     * so get() must have been called first. Their context parameters play no part in the lookup.
     */
    public static synchronized void setZendeRenCTA_BeginTime(Context context, long value) {
            mDefaultPreference.edit().putLong("ZendeRenCTA_BeginTime", value).commit();
    }

    /**
     * The caller's defaultvalue is returned while the begin time is unset.
     */
    public static synchronized long getZendeRenCTA_BeginTime(Context context,long defaultvalue) {
            return mDefaultPreference.getLong("ZendeRenCTA_BeginTime", defaultvalue);
    }

    public static synchronized void setZendeRenIsWorkingTime(Context context, long value) {
        mDefaultPreference.edit().putLong("reportlesafeisworkingtime", value).commit();
    }

    public static synchronized long getZendeRenIsWorkingTime(Context context,long defaultvalue) {
        return mDefaultPreference.getLong("reportlesafeisworkingtime", defaultvalue);
    }
    public static synchronized void setAutoCleanSwitchTime(Context context, long value) {
        mDefaultPreference.edit().putLong("reportAutoCleanSwitchTime", value).commit();
    }
    public static synchronized long getAutoCleanSwitchTime(Context context,long defaultvalue) {
        return mDefaultPreference.getLong("reportAutoCleanSwitchTime", defaultvalue);
    }
    public static synchronized void setAutoSpeedSwitchTime(Context context, long value) {
        mDefaultPreference.edit().putLong("reportAutoSpeedSwitchTime", value).commit();
    }
    /**
     * The second parameter is the fallback returned while "systemActiveTime" is absent, not a
     * value to store.
     */
    public static synchronized long getSystemActiveTime(Context context, long value) {
        return  mDefaultPreference.getLong("systemActiveTime", value);
    }
    public static synchronized void setSystemActiveTime(Context context, long value) {
        mDefaultPreference.edit().putLong("systemActiveTime", value).commit();
    }

    public static synchronized long getAutoSpeedSwitchTime(Context context,long defaultvalue) {
        return mDefaultPreference.getLong("reportAutoSpeedSwitchTime", defaultvalue);
    }

    /**
     * lv is the fallback returned while no root-track time is stored.
     */
    public static synchronized long getRootTrackTime(Context context, long lv) {
        return mDefaultPreference.getLong(KEY_ROOT_TRACK_TIME, lv);
    }
    public static synchronized void setRootTrackTime(Context context, long time) {
        mDefaultPreference.edit().putLong(KEY_ROOT_TRACK_TIME, time).commit();
    }
    /**
     * Defaults to false in getIsPermissionRemap until setIsPermissionRemap writes true.
     */
    private static final String KEY_IS_PERMISSION_REMAP = "IsPermissionRemap";
    public boolean getIsPermissionRemap() {
        return mDefaultPreference.getBoolean(KEY_IS_PERMISSION_REMAP, false);
    }
    public void setIsPermissionRemap(boolean permission) {
        mDefaultPreference.edit().putBoolean(KEY_IS_PERMISSION_REMAP, permission).commit();
    }

    /**
     * Returns defaultTime while no crash time has been recorded.
     */
    public static synchronized long getLastCrashTime(long defaultTime) {
        return mDefaultPreference.getLong(KEY_SAFECENTER_CRASH_TIME, defaultTime);
    }

    public static synchronized void updateCrashTime(long time) {
        mDefaultPreference.edit().putLong(KEY_SAFECENTER_CRASH_TIME, time).commit();
    }

    /**
     * Writes the tab index both to Settings.Global and to the preference file, the latter with
     * apply(). apply() updates memory at once and writes to disk asynchronously. getTab reads only
     * the preference copy.
     */
    public static synchronized void recordTab(int tab) {
        Settings.Global.putInt(mContext.getContentResolver(), KEY_TAB_POSITION, tab);
        mDefaultPreference.edit().putInt(KEY_TAB_POSITION, tab).apply();
    }

    public static synchronized int getTab() {
        return mDefaultPreference.getInt(KEY_TAB_POSITION, 0);
    }

    /**
     * Uses apply(), so the in-memory value changes immediately while the disk write happens in the
     * background. The reader below defaults to false.
     */
    public static synchronized void putIsPackagePermission(boolean mpi) {
        mDefaultPreference.edit().putBoolean(KEY_IS_PACKAGE_PERMISSION, mpi).apply();
    }

    public static synchronized boolean getIsPackagePermission() {
        return mDefaultPreference.getBoolean(KEY_IS_PACKAGE_PERMISSION, false);
    }
    /**
     * Stored with apply(). getLastVirusSmartScanTime returns 0 while no scan time has been
     * recorded.
     */
    public static synchronized void recordLastVirusSmartScanTime(long time) {
        mDefaultPreference.edit().putLong(KEY_LAST_VIRUS_SMART_SCAN_TIME, time).apply();
    }

    public static synchronized long getLastVirusSmartScanTime() {
        return mDefaultPreference.getLong(KEY_LAST_VIRUS_SMART_SCAN_TIME, 0);
    }
}
