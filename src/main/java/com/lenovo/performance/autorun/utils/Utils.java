/*
 * Static helpers for an app-autorun feature, grouped around four concerns. The first is typed
 * getters and setters that persist cursors, counters, timestamps, a switch and a package-name set
 * in one private SharedPreferences file. Day-based throttle checks build on that store: each seeds
 * its timestamp on first use and then compares it with the current time through isOverOneDay.
 * Running processes are read from ActivityManager and grouped by uid. The remaining helpers handle
 * files, signing certificates, pinyin, dp conversion, time differences and Wi-Fi state, and none
 * of them depend on each other except through shared file helpers.
 */
package com.lenovo.performance.autorun.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.lenovo.performance.autorun.beans.ProcessRecord;
import com.zenderen.utils.storage.PathUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members and has no instance state; the only mutable static state is the
 * reflective pinyin cache used by getPinyin.
 */
public class Utils {

    /**
     * Name of the single private preferences file that every getter and setter below reads or
     * writes, so all keys share one namespace.
     */
    private static final String AUTO_RUN_CONFIG = "autoron_config";

    private final static String AUTORUN_UPLOAD_DB1_CURSOR = "autorun_upload_db1_cursor";

    private final static String AUTORUN_UPLOAD_DB2_CURSOR = "autorun_upload_db2_cursor";

    private final static String AUTORUN_UPLOAD_DB_TIME = "autorun_upload_db_time";

    private static final String TAG = "Utils";

    public static final String CLEAN_APP_EVENT = "com.lenovo.safecenter.action.CLEAN_APP_EVENT";

    private static final String STOP_ALL_AUTOAPP_TIME = "stop_all_app_time";

    /**
     * The MILLIS_IN_* constants are long and are used only by getDiff, so its divisions stay in
     * long arithmetic.
     */
    private static final long MILLIS_IN_SEC = 1000;
    private static final long MILLIS_IN_MIN = MILLIS_IN_SEC * 60;
    private static final long MILLIS_IN_HOUR = MILLIS_IN_MIN * 60;
    private static final long MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;


    /* 时间转换 */
    public enum TIME_UNIT {
        MILLIS,
        SECS,
        MINS,
        HOURS,
        DAYS,
    }

    public static final String AUTORUN_TIME_CHANGE_ACTION = "com.syteza.safecenter.TIME_CHANGE_ACTION";
    public static final int AUTORUN_NOTIFICATION_ID = 10101;

    private static final String AUTORUN_NOTIFICATION_TRIGER_TIMER = "autorun_notification_triger_timer";

    /**
     * Cached transliterator instance and its transliterate method, built by reflection on the
     * first getPinyin call that succeeds; both stay null until then, so later calls retry setup.
     */
    private static Object mPinyinTransliterator;
    private static Method methodTransliterate;

    /**
     * The ONE_* constants are int; ONE_DAY is 86,400,000, which fits in an int, and isOverOneDay
     * divides a long difference by it.
     */
    public final static int ONE_MIN = 60 * 1000;
    public final static int ONE_HOUR = 60 * 60 * 1000;
    public final static int ONE_DAY = 24 * 60 * 60 * 1000;
    public final static int ONE_SECOND = 1 * 1000 ;

    public static final String FRAGMENT_UPDATE_ACTION =  "com.syteza.safecenter.FRAGMENT_UPDATE_ACTION";

    private static final String AUTORUN_FRAMEWORK_BOOT_AUXILIARY = "autorun_framework_boot_auxiliary";

    private static final String AUTORUN_BOOTLOAD_KILL_PACKAGENAME = "autorun_bootload_kill_packagename";
    /**
     * 是否禁止应用开机启动：Utils.OP_MODE_OPEN：允许 Utils.OP_MODE_CLOSE：不允许
     */
    public static final int OP_BOOT_COMPLETED = 53;
    /**
     * 是否禁止应用唤醒:Utils.OP_MODE_OPEN：不禁止 Utils.OP_MODE_CLOSE：禁止
     */
    public static final int OP_POST_NOTIFICATION = 11;
    public static final int OP_MODE_OPEN = 0;
    public static final int OP_MODE_CLOSE = 1;

    private static final String AUTORUN_INTERCEPT_TOTAL = "autorun_intercept_total";
    private static final String AUTORUN_INTERCEPT_WEEKLY_COUNT = "autorun_intercept_weekly_count";

    private static final String AUTORUN_INTERCEPT_STATISTICS_TIMER = "autorun_intercept_statistics_timer";

    private static final String STOP_ALL_SLIENT_APP_TIME = "stop_slient_app_time";
    private final static String AUTORUN_LOG_COUNT = "log_count";
    private final static String ENG_MODE_DEBUG_LOG_UPLOAD_TIME = "debug_log_upload_time";


    /**
     * Uses commit(), which writes to disk synchronously on the calling thread; its boolean result
     * is ignored here and in every other setter.
     */
    public static void setAutoRunUploadDb1Cursor(Context context, long id){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(AUTORUN_UPLOAD_DB1_CURSOR, id).commit();
    }

    /**
     * Returns 0 when no cursor has been stored yet.
     */
    public static long getAutoRunUploadDb1Cursor(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getLong(AUTORUN_UPLOAD_DB1_CURSOR, 0);
    }

    public static void setAutoRunUploadDb2Cursor(Context context, long id){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(AUTORUN_UPLOAD_DB2_CURSOR, id).commit();
    }

    public static long getAutoRunUploadDb2Cursor(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getLong(AUTORUN_UPLOAD_DB2_CURSOR, 0);
    }

    public static void setAutoRunUploadDbTime(Context context, long timer){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(AUTORUN_UPLOAD_DB_TIME, timer).commit();
    }

    public static long getAutoRunUploadDbTime(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getLong(AUTORUN_UPLOAD_DB_TIME, 0);
    }

    /**
     * 设置已拦截总数
     * @param context
     * @param total
     */
    public static void setAutoRunInterceptTotal(Context context, long total){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(AUTORUN_INTERCEPT_TOTAL, total).commit();
    }

    /**
     * Defaults to -1 rather than 0, so callers can tell a total that was never stored from a
     * stored total of zero.
     */
    public static long getAutoRunINterceptTotal(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getLong(AUTORUN_INTERCEPT_TOTAL, -1);
    }

    /**
     *  设置框架中自启动的辅助开关：默认为关
     * @param context
     * @param isChecked
     */
    public static void setAutoRunFrameWorkBootAuxiliary(Context context, boolean isChecked){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putBoolean(AUTORUN_FRAMEWORK_BOOT_AUXILIARY, isChecked).commit();
    }

    public static boolean getAutoRunFrameWorkBootAUxiliary(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(AUTORUN_FRAMEWORK_BOOT_AUXILIARY, false);
    }

    /**
     * 设置开机后自动杀掉的包
     * @param context
     * @param set
     */
    public static void setAutoRunBootLoadKillPackage(Context context, Set<String> set){
        // Writing a null string set removes the key, so the second commit always stores set as a
        // new value, even when it is the same instance that getAutoRunBootLoadKillPackage returned
        // and was edited in place.
        SharedPreferences sp = context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE);
        sp.edit()
                .putStringSet(AUTORUN_BOOTLOAD_KILL_PACKAGENAME, null).commit();
        sp.edit()
                .putStringSet(AUTORUN_BOOTLOAD_KILL_PACKAGENAME, set).commit();;
    }

    /**
     * Returns null, not an empty set, when nothing has been stored or the key was removed.
     */
    public static Set<String> getAutoRunBootLoadKillPackage(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getStringSet(AUTORUN_BOOTLOAD_KILL_PACKAGENAME, null);
    }

    /**
     * 上次触发通知时保存的时间
     */
    public static long getAutoRunNotificationTrigerTimer(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getLong(AUTORUN_NOTIFICATION_TRIGER_TIMER, 0);
    }

    public static void setAutoRunNotificationTrigerTimer(Context context, long timer){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(AUTORUN_NOTIFICATION_TRIGER_TIMER, timer).commit();
    }


    /**
     * 自启动拦截广播后设置的时间
     * @param context
     * @return
     */
    public static long getAutoRunInterceptStatisticsTimer(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getLong(AUTORUN_INTERCEPT_STATISTICS_TIMER, 0);
    }

    public static void setAutoRunInterceptStatisticsTimer(Context context, long timer){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(AUTORUN_INTERCEPT_STATISTICS_TIMER, timer).commit();
    }

    public static int getAutoRunInterceptWeeklyCount(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getInt(AUTORUN_INTERCEPT_WEEKLY_COUNT, 0);
    }

    public static void setAutoRunInterceptWeeklyCount(Context context, int count){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putInt(AUTORUN_INTERCEPT_WEEKLY_COUNT, count).commit();
    }

    public static int getAutoRunLogCount(Context context){
        return context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getInt(AUTORUN_LOG_COUNT, 0);
    }

    public static void setAutoRunLogCount(Context context, int count){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putInt(AUTORUN_LOG_COUNT, count).commit();
    }

    public static void setDebugLogUploadTime(Context context){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(ENG_MODE_DEBUG_LOG_UPLOAD_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * Throttles debug log uploads to about one per day, based on the timestamp in
     * ENG_MODE_DEBUG_LOG_UPLOAD_TIME.
     */
    public static boolean isDebugLogUploadTimeOver(Context context){
        long lastUploadTime = context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getLong(ENG_MODE_DEBUG_LOG_UPLOAD_TIME, 0);
        // A missing timestamp reads as 0; the first call records now and returns true at once.
        if (lastUploadTime == 0){
            setDebugLogUploadTime(context);
            return true;
        }
        // The elapsed-days branch leaves the stored time unchanged, so this keeps returning true
        // until setDebugLogUploadTime is called again.
        int day = isOverOneDay(lastUploadTime, System.currentTimeMillis());
        if (day >= 1){// 大于1天了，需要改变 debug_log_upload_time 的时间戳
            return true;
        }
        return false;
    }

    public static void setCloseAllAutoRunAppLog(Context context){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(STOP_ALL_AUTOAPP_TIME, System.currentTimeMillis()).commit();
    }

    public static void setCloseAllSlientAppLog(Context context){
        context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE).edit()
                .putLong(STOP_ALL_SLIENT_APP_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * Same first-use and one-day rule as isDebugLogUploadTimeOver, applied to
     * STOP_ALL_AUTOAPP_TIME; only the first-use branch writes the timestamp.
     */
    public static boolean isUpdateCloseAllAutoRunApplog(Context context){
        long lastStopAutoRUnvalue = context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getLong(STOP_ALL_AUTOAPP_TIME, 0);
        if (lastStopAutoRUnvalue == 0){
            setCloseAllAutoRunAppLog(context);
            return true;
        }
        int day = isOverOneDay(lastStopAutoRUnvalue, System.currentTimeMillis());
        if (day >= 1){// 大于1天了，需要改变 stop_all_app_time 的时间戳
            return true;
        }
        return false;
    }

    /**
     * Same rule for STOP_ALL_SLIENT_APP_TIME; when a day has passed, the caller must call
     * setCloseAllSlientAppLog to restart the window.
     */
    public static boolean isUpdateCloseAllSlientApplog(Context context){
        long lastStopAutoRUnvalue = context.getSharedPreferences(AUTO_RUN_CONFIG, Context.MODE_PRIVATE)
                .getLong(STOP_ALL_SLIENT_APP_TIME, 0);
        if (lastStopAutoRUnvalue == 0){
            setCloseAllSlientAppLog(context);
            return true;
        }
        int day = isOverOneDay(lastStopAutoRUnvalue, System.currentTimeMillis());
        if (day >= 1){// 大于1天了，需要改变 stop_slient_app_time 的时间戳
            return true;
        }
        return false;
    }
    /**
     * 比较两个时间相差天数
     *
     * @param time1
     * @param time2
     * @return
     */
    public static int isOverOneDay(long time1, long time2) {
        // Zero is the value an unset preference timestamp reads as, so either argument being 0
        // yields 0 days instead of a huge span.
        if (time1 == 0 || time2 == 0) {
            return 0;
        }

        // mTime2 ends up as the larger and mTime1 as the smaller value, so the result does not
        // depend on argument order.
        long mTime2 = time1;
        if (time2 >= time1) {
            mTime2 = time2;
        }
        long mTime1 = time1;
        if (time1 > time2) {
            mTime1 = time2;
        }
        // Whole days, truncated: 90,000,000 ms apart (25 hours) gives 90,000,000 / 86,400,000 = 1,
        // and 23 hours gives 0.
        int day = (int) ((mTime2 - mTime1) / ONE_DAY);
        return day;
    }

    private static final String PROC_PATH = "/proc/";
    private static final String PROC_STATUS = "status";
    private static final String OOM_ADJ_FILE = "oom_adj";


    /**
     * Builds one ProcessRecord per running process from its uid, pid and package list. The method
     * is static synchronized, so it shares the class lock with the other synchronized process and
     * file helpers.
     */
    public static synchronized List<ProcessRecord> getRunningProcessList(ActivityManager am, boolean skipBefellWorm) {
        List<ProcessRecord> listRunningApp = new ArrayList<>();
        try {
            List<ActivityManager.RunningAppProcessInfo> actProcList = am.getRunningAppProcesses();
            ProcessRecord pRecord;
            for (ActivityManager.RunningAppProcessInfo info : actProcList) {
                // Android app uids start at 10000, so lower uids belong to system processes and
                // are skipped when filtering is requested.
                if (skipBefellWorm) {
                    // 过滤系统自带进程
                    if (info.uid < 10000) {
                        continue;
                    }
                }
                // The third constructor argument is always passed as 0 here.
                pRecord = new ProcessRecord(info.uid, info.pid, 0, info.pkgList);
                listRunningApp.add(pRecord);
            }
        } catch (Exception e) {
        }
        // Any exception, including a null process list, ends collection and returns whatever
        // records were gathered before it.
        return listRunningApp;
    }

    /**
     * Matches against every package hosted in each process, not only the process name, so a
     * shared-uid process counts for each package it lists.
     */
    public static synchronized boolean isRunningPackage(ActivityManager am, String packageName) {
        if (am == null || packageName == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> actProcList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : actProcList) {
            for (String pkname : process.pkgList) {
                if (pkname.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Maps each non-system uid to a comma-separated list of its pids. For example, uid 10123
     * running pids 501 and 733 becomes "501,733", in the order ActivityManager reported them.
     */
    public static synchronized HashMap<Integer, String> getPs(ActivityManager am) {
        List<ProcessRecord> list = getRunningProcessList(am, true);
        HashMap<Integer, String> ps = new HashMap<>();
        for (ProcessRecord r : list) {
            int uid = r.getUid();
            // The first pid for a uid starts the string; each later pid is appended after a comma.
            if (ps.get(uid) == null) {
                ps.put(uid, String.valueOf(r.getPid()));
            } else {
                String pids = ps.get(uid) + "," + r.getPid();
                ps.put(uid, pids);
            }
        }

        // Logging only; the map is returned unchanged.
        for(Map.Entry<Integer,String> entry : ps.entrySet()){
            AutoRunLog.d(TAG, "getPs: uid=" + entry.getKey() + ", pids=" + entry.getValue());
        }
        return ps;
    }


    /**
     * Reads a one-shot list of comma-separated entries from cleanlist.txt in the app files
     * directory and consumes the file. Every failure path returns an empty or partial list rather
     * than throwing.
     */
    public static synchronized List<String> getRecentCleanList(Context context) {

        List<String> results = new ArrayList<>();
        if (context == null) {
            AutoRunLog.e(TAG, "getRecentCleanList: context is null.");
            return results;
        }

        File recentFile;
        try {
            // getFilesDir can return null, which surfaces here as a NullPointerException and is
            // treated as no file.
            recentFile = new File(context.getFilesDir().getAbsolutePath() + "/cleanlist.txt");
        } catch (NullPointerException e) {
            AutoRunLog.e(TAG, "getRecentCleanList: new File cleanlist.txt failed.");
            return results;
        }

        if (!recentFile.exists()){
            AutoRunLog.e(TAG, "getRecentCleanList: File cleanlist.txt not exist.");
            return results;
        }

        if (!recentFile.canRead()) {
            AutoRunLog.e(TAG, "getRecentCleanList: File cleanlist.txt can't read.");
            return results;
        }

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStream = new FileInputStream(recentFile);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer();
            String line;

            // Lines are concatenated with no separator, so an entry broken across two lines is
            // read as one entry.
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
            // The joined text passes through PathUtils.filter before splitting on commas; each
            // resulting piece is added as-is, with no trimming or removal of empty pieces.
            String recentStr = PathUtils.filter(sb.toString());
            String[] recentRules = recentStr.split(",");

            for (int i = 0; i < recentRules.length; i ++){
                results.add(recentRules[i]);
                AutoRunLog.d(TAG, "getRecentCleanList: " + recentRules[i]);
            }

            // Deleting right after a successful read makes each list readable only once; on an
            // IOException the loop is cut short and the file is kept.
            recentFile.delete(); // 读取此文件后立即删除
        }catch (IOException e){
            AutoRunLog.e(TAG, "getRecentCleanList IOException", e);
        } finally {
            // Each wrapper is closed separately, and close failures are ignored so that all three
            // closes are attempted.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return results;
    }



    /**
     * Returns the subject DN of the package's first signing certificate, or null when the package
     * is not found, has no signatures or cannot be parsed; every exception is swallowed.
     */
    public static String getSingInfo(PackageManager pm, String pkgName) {

        String signInfo = null;
        try {
            PackageInfo pInfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            // Only signatures[0] is read, so any additional signers are ignored.
            signInfo = parseSignature(pInfo.signatures[0].toByteArray());
        } catch (Exception pNot) {
        }
        return signInfo;
    }

    @SuppressWarnings("deprecation")
    private static String parseSignature(byte[] signature) {
        try {
            // Parses the raw signature bytes as an X.509 certificate; a CertificateException leads
            // to a null result.
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            String subjectDN = cert.getSubjectDN().toString();
            return subjectDN;
        } catch (CertificateException e) {

        }
        return null;
    }

    /**
     * 此方法用于将dp（dip）单位转换为px（pixel）单位
     *
     * @param context  上下文
     * @param dipValue 要转换的值
     * @return 返回对应的px值
     */
    public static int dip2px(Context context, float dipValue) {
        // density is the screen's scale factor relative to 160 dpi.
        float m = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * m + 0.5f);
    }

    /**
     * 判断字符串中是否含有汉字
     */
    public static boolean isChinese(String str) {
        // Covers the CJK Unified Ideographs range U+4E00 to U+9FA5 only, so characters outside it
        // are not counted.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);

        int count = 0;
        while (m.find()) {
            // The pattern has no capture groups, so groupCount() is 0 and each match adds exactly
            // 1; the result is true if any match is found. A null str throws from matcher().
            for (int i = 0; i <= m.groupCount(); i++) {
                count += 1;
            }
        }

        return count != 0;
    }

    /**
     * 获取字符串的拼音
     *
     * @param str
     * @return
     */
    public static String getPinyin(String str) {
        // Null and empty input are returned unchanged without touching the transliterator.
        if (str == null || str.length() <= 0) {
            return str;
        }
        String resultStr = str;
        // ICU4JTransliterator
        if (mPinyinTransliterator == null || methodTransliterate == null) {
            // Setup uses the platform-internal libcore.icu.Transliterator by reflection; if the
            // class or its members are absent, the input is returned unchanged and the cache stays
            // incomplete, so the next call tries again.
            try {
                Class<?> transliteratorClz = Class.forName("libcore.icu.Transliterator");
                if (transliteratorClz == null) {
                    return resultStr;
                }
                Constructor<?> transliteratorCon = transliteratorClz.getConstructor(String.class);
                if (transliteratorCon == null) {
                    return resultStr;
                }
                // The rule chain converts Han characters to Latin using name readings, reduces the
                // result to ASCII and upper-cases it.
                mPinyinTransliterator = transliteratorCon
                        .newInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
                if (mPinyinTransliterator == null) {
                    return resultStr;
                }
                methodTransliterate = transliteratorClz.getMethod("transliterate", String.class);
                if (methodTransliterate == null) {
                    return resultStr;
                }
                // The first successful call transliterates inside the setup block and returns from
                // there, so the code after the block runs only on later calls.
                Object result = methodTransliterate.invoke(mPinyinTransliterator, str);
                if (result != null) {
                    // The output is lower-cased with the English locale and trimmed, so the
                    // upper-casing step of the rule chain never shows in the result.
                    resultStr = ((String) result).toLowerCase(Locale.ENGLISH)
                            .trim();
                }
                return resultStr;
            } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                    | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                return resultStr;
            }
        }
        // Cached path; if invoke fails, resultStr still holds the original string, which is what
        // is returned.
        try {
            Object result = methodTransliterate.invoke(mPinyinTransliterator, str);
            if (result != null) {
                resultStr = ((String) result).toLowerCase(Locale.ENGLISH).trim();
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        }
        return resultStr;
    }
    /**
     * Check if {@code string} is null or empty.
     *
     * @param string the string to be checked.
     * @return true if {@code string} is null ot empty, false otherwise
     */
    public static boolean isEmpty(String string) {
        // Whitespace-only strings are not empty by this test.
        return (string == null || string.length() == 0);
    }

    /**
     * Get the folder name of a specified file path. When <code>isEmpty(filePath)</code> is true,
     * just return the {@code filePath}.
     *
     * @param filePath the path to a file.
     * @return the folder name of a specified file path, return 'filePath' directly when isEmpty(filePath).
     */
    public static String getFolderName(String filePath) {

        if (isEmpty(filePath)) {
            return filePath;
        }

        // Splits on the last File.separator: "/a/b/c.txt" gives "/a/b", while "c.txt" (no
        // separator) and "/c.txt" (separator at index 0) both give "".
        int filePosi = filePath.lastIndexOf(File.separator);
        return (filePosi == -1) ? "" : filePath.substring(0, filePosi);
    }

    /**
     * Make directories of the specified file path.
     *
     * @param filePath the path to a file.
     * @return true if directories made, false otherwise.
     */
    public static boolean makeDirs(String filePath) {
        // An empty folder name, as for a bare file name or a file at the root, returns false
        // without touching the file system.
        String folderName = getFolderName(filePath);

        if (isEmpty(folderName)) {
            return false;
        }

        File folder = new File(folderName);
        // An existing directory counts as success; otherwise mkdirs creates the whole missing
        // chain, and its result is false if a path element is a regular file.
        return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
    }

    /**
     * 写文件
     *
     * @param newFile  要写入的文件
     * @param inStream 数据流
     * @param append   方式是否为追加
     * @return
     */
    public static boolean writeFile(File newFile, InputStream inStream, boolean append) {

        // Copies inStream into newFile and always closes inStream, so the caller's stream is
        // consumed and must not be reused. It returns true or throws; it never returns false.
        OutputStream outStream = null;
        try {
            // The result of makeDirs is ignored; if the parent folder still does not exist, the
            // FileOutputStream constructor fails with FileNotFoundException.
            makeDirs(newFile.getAbsolutePath());
            outStream = new FileOutputStream(newFile, append);
            // Copies in 1024-byte chunks, writing only the byteread bytes actually filled on each
            // pass.
            byte[] buffer = new byte[1024];
            int byteread = 0;
            while ((byteread = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, byteread);
            }

            outStream.flush();
        } catch (FileNotFoundException e) {
            // Checked I/O errors are wrapped in RuntimeException, so callers must catch unchecked
            // exceptions to handle disk failures.
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }

                // inStream is closed even when the copy failed. A null newFile throws
                // NullPointerException from getAbsolutePath before any writing, and this block
                // still closes inStream.
                inStream.close();
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            }
        }

        return true;
    }

    /**
     * A null path is passed on as a null File, which ends in a NullPointerException in the File
     * overload.
     */
    public static boolean writeFile(String filePathAndName, InputStream inStream, boolean append) {
        File newFile = (filePathAndName != null) ? new File(filePathAndName) : null;
        return writeFile(newFile, inStream, append);
    }

    /**
     * Overwrites the destination, since append is false. A missing source throws RuntimeException,
     * and the opened source stream is closed by writeFile.
     */
    public static boolean copyFile(String srcPathAndFile, String dstPathAndFile) {
        // Preparing the source stream.
        InputStream inSteam;
        try {
            inSteam = new FileInputStream(srcPathAndFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        }

        return writeFile(dstPathAndFile, inSteam, false);
    }


    /**
     * 计算 c2 - c1 之间相差的时间
     *
     * @param c1   指定的时间
     * @param c2   用于比较的时间
     * @param unit 单位
     * @return c2 - c1
     */
    public static long getDiff(Calendar c1, Calendar c2, TIME_UNIT unit) {
        // Null arguments are rejected up front with an explicit NullPointerException instead of
        // failing inside the switch.
        if (c1 == null || c2 == null || unit == null) {

            throw new NullPointerException("invaild param");
        }

        // The result is signed: it is negative when c2 is earlier than c1.
        long diffMills = c2.getTimeInMillis() - c1.getTimeInMillis();

        long result;
        switch (unit) {

            case MILLIS:
                result = diffMills;
                break;

            case SECS:
                // Long division truncates toward zero: 90 minutes in HOURS gives 1, and minus 90
                // minutes gives -1.
                result = diffMills / MILLIS_IN_SEC;
                break;

            case MINS:
                result = diffMills / MILLIS_IN_MIN;
                break;

            case HOURS:
                result = diffMills / MILLIS_IN_HOUR;
                break;

            case DAYS:
                result = diffMills / MILLIS_IN_DAY;
                break;

            // Every TIME_UNIT value has its own case, so this branch is reached only if a new enum
            // value is added without a case.
            default:
                result = diffMills;
                break;
        }

        return result;
    }

    /**
     * 判断wifi是否连接上
     */
    public static boolean isWifiAvailable(final Context c) {
        // Uses the application context for the system service lookup; a null ConnectivityManager
        // or network array yields false.
        final ConnectivityManager cm = (ConnectivityManager) c.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            //获取所有网络连接的信息
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                //通过循环将网络信息逐个取出来
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo netInfo = cm.getNetworkInfo(networks[i]);
                    // Returns true as soon as any network is of Wi-Fi type and reports itself
                    // connected, so other active networks do not affect the answer.
                    if (netInfo != null) {
                        //判断当前网络是否已经连接
                        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
                            return true;
                        }
                    }

                }
            }
        }
        return false;
    }

}
