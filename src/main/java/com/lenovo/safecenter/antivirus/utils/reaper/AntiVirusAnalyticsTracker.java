/*
 * Turns user actions in the antivirus screens into analytics events and forwards them through
 * ZenderenAnalyticsTracker; the class holds no state beyond string constants. Most report methods
 * send the shared virus category plus one fixed event name through the two-argument trackEvent. A
 * few also pass a caller-supplied label (a switch state, a virus string, a count or a dialog
 * choice) with a numeric value of 0. trackPause and trackResume only hand a Context to the
 * tracker's matching session calls.
 */
package com.lenovo.safecenter.antivirus.utils.reaper;

import android.content.Context;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;

/**
 * Every member is static, so callers use the reports without creating an instance.
 */
public class AntiVirusAnalyticsTracker {
    public static final String CATEGORY_ROOT = "CG_ROOT";
    public static final String CATEGORY_VIRUS = "SQ_Virus";
    public static final String EVENT_ATVIRUS = "AtVirus";
    /**
     * CATEGORY aliases CATEGORY_VIRUS, so the report methods that use CATEGORY and
     * reportInterAntiVirusUi all send the same category string.
     */
    private static final String CATEGORY = AntiVirusAnalyticsTracker.CATEGORY_VIRUS;
    //1.取消清除查杀记录
    private static final String CANCEL_RECORD_CLEAR = "CancelRecordClear";
    //2.取消全盘查杀
    private static final String CANCEL_SCAN_VIRUS = "CancelScanVirus";
    //3.取消病毒库更新
    private static final String CANCEL_VIRUS_LIB_UPDATE = "CancelVirusLibUpdate";
    //4.清除云查杀 ，取消 监听 ，是否继续 取消
    private static final String CLEAR_CLOUD_KILL_CANCEL = "ClearCloudKillCancel";
    //5.清除云查杀 ，取消 监听 ，是否继续 ok
    private static final String CLEAR_CLOUD_KILL_OK = "ClearCloudKillOK";
    //6.关闭恶意软件监控 ，取消 监听 ，是否继续 取消
    private static final String CLOSE_VIRUS_MONITOR_CANCEL = "CloseVirusMonitorCancel";
    //7.关闭恶意软件监控 ，取消 监听 ，是否继续 OK
    private static final String CLOSE_VIRUS_MONITOR_OK = "CloseVirusMonitorOK";
    //8.关闭云查杀
    private static final String CLOUD_KILL_OFF = "CloudKilOff";
    //9.打开云查杀
    private static final String CLOUD_KILL_ON = "CloudKillOn";
    //10.关闭云服务
    private static final String CLOUD_SERVICE_OFF = "CloudServiceOff";
    //11.开启云服务
    private static final String CLOUD_SERVICE_ON = "CloudServiceOn";
    //12.完成查杀病毒
    private static final String FINISH_SCAN_VIRUS = "FinishScanVirus";
    //13.忽略病毒
    private static final String IGNORE_VIRUS = "IgnoreVirus";
    //14.杀毒记录
    private static final String KILL_RECORD = "KillRecord";
    //15.杀毒纪律中的是否删除按钮中的是的事件
    private static final String KILL_RECORDCLEAR_OK = "KillRecordClearOK";
    //16.病毒防护开关
    static final String CATEGORY_FIVE_PROTECT = "FiveProtectSwitch";
    /**
     * Unlike the private event names, this and the next constant are package-visible. Here it is
     * the event name for reportScannedVirusCount.
     */
    static final String VIRUS_COUNT = "VirusCount";
    /**
     * Event name sent by reportClickVirusDetails.
     */
    static final String VIRUS_INFO_DETAILS = "VirusDetails";

    //17.尝试病毒库更新
    private static final String RETRY_VIRUS_LIB_UPDATE = "RetryVirusLibUpdate";
    //18.全面系统杀毒
    private static final String SAFE_MAIN_KILL_VIRUS = "SafeMainKillVirus";
    //19.一键加速查杀
    private static final String SCAN_VIRUS = "QVirus";
    //20.卸载应用
    private static final String UNINSTALL_VIRUS = "UninstallVirus";
    //21.更新病毒库
    private static final String UPDATE_VIRUS_LIB = "UpdateVirusLib";
    //22.病毒监控关
    private static final String VIRUS_MONITIOR_OFF = "VirusMonitorOff";
    //23.病毒监控开
    private static final String VIRUS_MONITIOR_ON = "VirusMonitorOn";
    //24.详情页卸载
    private static final String VIRUS_INFO_DETAILS_UNINSTALL = "VirusDetailUninStall";
    //25.使用系统漏洞卸载应用
    private static final String LOOPHOLE_KILL = "LoopholeKill";
    //26.弹出提示卸载应用的文案点击卸载
    private static final String MSG_TOUNINSTALL_APP = "MsgToUinstallApp";
    //27.弹出提示卸载应用的文案点击取消
    private static final String MSG_TOCANCEL = "MsgToCancel";

    /**
     * 记录取消清除杀毒记录
     */
    public static void reportCancelRecordClear() {

        // The two-argument form sends only a category and an action, with no label or value.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CANCEL_RECORD_CLEAR);
    }

    /**
     * 记录取消查杀病毒
     */
    public static void reportCancelScanVirus() {
        // Same pattern as above, with its own event name.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CANCEL_SCAN_VIRUS);
    }

    /**
     * 记录取消病毒库更新
     */
    public static void reportCancelVirusLibUpdate() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CANCEL_VIRUS_LIB_UPDATE);
    }

    /**
     * 记录清除云互杀取消
     */
    public static void reportClearCloudKillCancel() {
        // Sent from the confirmation step of clearing cloud scanning, for the cancel choice.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CLEAR_CLOUD_KILL_CANCEL);
    }

    /**
     * 记录清除云互杀确认
     */
    public static void reportClearCloudKillOK() {

        // The matching confirm choice of that same prompt.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CLEAR_CLOUD_KILL_OK);
    }

    /**
     * 记录关闭病毒监控取消
     */
    public static void reportCloseVirusMonitorCancel() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CLOSE_VIRUS_MONITOR_CANCEL);
    }

    /**
     * 关闭病毒监控确认
     */
    public static void reportCloseVirusMonitorOK() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CLOSE_VIRUS_MONITOR_OK);
    }

    /**
     * 记录开启云查杀
     */
    public static void reportCloudKillOn() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CLOUD_KILL_ON);

    }

    /**
     * 记录关闭云查杀
     */
    public static void reportCloudKilOff() {

        // The event string for this report differs in spelling from its constant name; the string
        // is what gets sent.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CLOUD_KILL_OFF);
    }

    /**
     * 实际整理云服务关闭
     */
    public static void reportCloudServiceOff() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CLOUD_SERVICE_OFF);
    }

    /**
     * 实际整理云服务开启
     */
    public static void reportCloudServiceOn() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CLOUD_SERVICE_ON);
    }

    /**
     * 记录完成查杀病毒
     */
    public static void reportFinishScanVirus() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, FINISH_SCAN_VIRUS);
    }

    /**
     * 记录忽略病毒
     */
    public static void reportIgnoreVirus() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, IGNORE_VIRUS);
    }

    /**
     * 记录杀毒记录
     */
    public static void reportKillRecord() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, KILL_RECORD);
    }

    /**
     * 记录确认清除杀毒记录
     */
    public static void reportKillRecordClearOK() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, KILL_RECORDCLEAR_OK);
    }

    /**
     * 记录保护病毒开关
     */
    public static void reportProtectVirusSwitchChange(Boolean isChecked, Context context) {
        // The action name is a local constant, and the category is CATEGORY_FIVE_PROTECT rather
        // than the virus category.
        String FIVE_PROTECT_ACTION = "Protect_Virus_Switch_change";
        // String.valueOf turns the Boolean into the label "true" or "false". A null isChecked
        // resolves to valueOf(Object) and is sent as "null" rather than throwing.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_FIVE_PROTECT, FIVE_PROTECT_ACTION, String.valueOf(isChecked), 0);

    }

    /**
     * 记录重试病毒库更新
     */
    public static void reportRetryVirusLibUpdate() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, RETRY_VIRUS_LIB_UPDATE);
    }

    /**
     * 记录全面查杀病毒
     */
    public static void reportSafeMainKillVirus() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, SAFE_MAIN_KILL_VIRUS);
    }

    /**
     * 记录一键加速查杀
     */
    public static void reportScanVirus() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, SCAN_VIRUS);
    }

    /**
     * 记录卸载应用
     */
    public static void reportUninstallVirus() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, UNINSTALL_VIRUS);
    }

    /**
     * 记录更新病毒库
     */
    public static void reportUpdateVirusLib() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, UPDATE_VIRUS_LIB);
    }

    /**
     * 记录病毒监控关闭
     */
    public static void reportVirusMonitorOff() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, VIRUS_MONITIOR_OFF);
    }

    /**
     * 记录病毒监控开启
     */
    public static void reportVirusMonitorOn() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, VIRUS_MONITIOR_ON);
    }

    /**
     * 记录点击详情
     */
    public static void reportClickVirusDetails() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, VIRUS_INFO_DETAILS);
    }

    /**
     * 记录详情卸载点击次数
     */
    public static void reportVirusDetailsUninstall(String Virus) {

        // The caller's string becomes the event label, so each distinct value is reported
        // separately. The numeric value stays 0.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, VIRUS_INFO_DETAILS_UNINSTALL, Virus, 0);
    }

    /**
     * 记录扫描到病毒数量
     */
    public static void reportScannedVirusCount(String num) {

        // The count arrives as text and travels as the label. For example, "3" is sent as label
        // "3" while the numeric value is still 0.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, VIRUS_COUNT, num, 0);
    }

    /**
     * 使用系统漏洞卸载应用
     */
    public static void reportLoopholeKill() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, LOOPHOLE_KILL);
    }

    /**
     * 记录弹出提示卸载应用的文案点击卸载
     */
    public static void reportMsgUninstall(String s) {

        // The caller's string s is the label for the uninstall choice. The cancel choice below
        // sends no label.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, MSG_TOUNINSTALL_APP, s, 0);
    }

    /**
     * 记录弹出提示卸载应用的文案点击取消
     */
    public static void reportMsgCancel() {

        ZenderenAnalyticsTracker.trackEvent(CATEGORY, MSG_TOCANCEL);
    }

    /**
     * 暂停
     */
    public static void trackPause(Context context) {
        // Pure pass-through to the tracker's pause hook for the given Context.
        ZenderenAnalyticsTracker.trackPause(context);
    }

    /**
     * resume
     */
    public static void trackResume(Context context) {
        // Pure pass-through to the tracker's resume hook.
        ZenderenAnalyticsTracker.trackResume(context);
    }

    /**
     * 记录使用 aidl 形式扫描杀毒
     */
    public static void reportScanVirusWithAIDL(Context context) {
        // The event name is a local constant rather than a class field.
        String SCAN_VIRUS_WITH_AIDL = "ScanVirusWithAIDL";
        // An explicit null label with value 0 is passed through the four-argument form instead of
        // the two-argument one.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, SCAN_VIRUS_WITH_AIDL, null, 0);

    }


    /**
     * Event name reported under CATEGORY_ROOT instead of the virus category.
     */
    private static final String EVENT_VIRUS_TO_SUPERMODEL = "UninstallVirusToSuperModel";

    /**
     * virus uninstall apk to Supermodel
     */
    public static void reportUninstallVirusToSuperModel() {
        // Only this report uses CATEGORY_ROOT.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_ROOT, EVENT_VIRUS_TO_SUPERMODEL);
    }

    public static void reportInterAntiVirusUi() {
        // Refers to CATEGORY_VIRUS directly, which is the same string the other virus reports send
        // through CATEGORY.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_VIRUS, EVENT_ATVIRUS);
    }
}
