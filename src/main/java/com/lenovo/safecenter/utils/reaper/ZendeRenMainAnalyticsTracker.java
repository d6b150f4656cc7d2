/*
 * Gives each tracked user action in the safety centre its own static method that forwards a fixed
 * category/action pair to ZenderenAnalyticsTracker, so callers never build event strings
 * themselves. Most methods send a bare two-part event: an SQ_SafeC category for the main, H1 and
 * H2 screens, a CG_ category for settings, about, feedback, recommend and similar pages, or
 * SQ_Sight for the sight flow. Counted reports add a label, an int value and sometimes a map of
 * extra text fields, and several of them write a LogUtil debug line before sending. The class
 * holds no mutable state and imposes no call order. The generic trackEvent, page and Context
 * pause/resume methods pass their arguments through unchanged.
 */
package com.lenovo.safecenter.utils.reaper;

import android.content.Context;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 分析统计上报工具类.
 */
public class ZendeRenMainAnalyticsTracker {

    /**
     * Used only as the log tag for the debug lines in the count-reporting methods. The class keeps
     * no other state, and every method is static and forwards straight to ZenderenAnalyticsTracker.
     */
    private static final String TAG = "ZendeRenMainAnalyticsTracker";

    // 切换页面标签
    public static final String EVENT_MAIN_PAGE = "EventMainPage";
    /**
     * These four page-switch names are public, while every other constant in the class is private.
     * Code outside the class can name these strings directly, but it reaches every other action
     * only through the report methods below.
     */
    public static final String EVENT_SETTINGS = "EventSettings";
    public static final String EVENT_LIST = "EventList";
    public static final String EVENT_NOTIFICATION = "EventNotification";

    // 滑动类型
    private static final String SLIDE_TOOLS = "SlideTools";
    private static final String SLIDE_SETTINGS = "SlideSettings";

    // 事件类型
    private static final String CLICK_TOOLS = "ClickTools";
    //一键体检
    private static final String ONE_KEY_OPTIMIZE = "OneKeyOptimize";
    //一键扫描
    private static final String ONE_KEY_SCAN = "OneKeyScan";
    private static final String CLICK_SETTINGS = "ClickSettings";
    // 设置LeSafe页面的事件类型
    private static final String TFC_FLOAT_OFF = "TfcFloatOff";
    private static final String TFC_FLOAT_ON = "TfcFloatOn";
    private static final String RGL_TFC_FLOAT_OFF = "RglTfcFloatOff";
    private static final String RGL_TFC_FLOAT_ON = "RglTfcFloatOn";
    private static final String INTCPT_APP_OFF = "IntcptAppOff";
    private static final String INTCPT_APP_ON = "IntcptAppOn";
    private static final String CLEAR_SHORT_CUT = "ClearShortcut";
    private static final String CALL_FLOAT_OFF = "CallFloatOff";
    private static final String CALL_FLOAT_ON = "CallFloatOn";
    private static final String AUTO_UPDATE_ON = "AutoUpdateOn";
    private static final String AUTO_UPDATE_OFF = "AutoUpdateOff";
    private static final String BAD_POINT = "BadPoint";
    private static final String BAD_POINT_OK = "BadPointOK";
    private static final String BAD_POINT_CANCEL = "BadPointCancel";

    private static final String ABOUT = "About";
    private static final String ACC_WEB_SITE = "AccWebsite";
    private static final String ACC_BLOG = "AccBlog";
    private static final String ACC_FORUM = "AccForum";

    private static final String UPDATE_ZENDEREN = "UpdateZendeRen";
    private static final String UPDATE_3Lib = "Update3Lib";

    private static final String COMMON_PHONE_NUM = "CommonPhoneNum";

    private static final String FEED_BACK = "FeedBack";
    private static final String FB_COMMIT = "FbCommit";
    private static final String FB_CANCEL = "FbCancel";

    private static final String HELP = "help";

    private static final String LE_SYNC = "LeSync";
    private static final String DOWNLOAD_LESYNC = "DownLoadLeSync";


    private static final String PHONE_NUM_LOCATION = "PhoneNumLocation";

    private static final String SAFE_MAIN_ANTI_THEFT = "SafeMainAntiTheft";
    private static final String SET_ZENDEREN_KEY = "SetZendeRenKey";
    private static final String MOD_ZENDEREN_KEY = "ModZendeRenKey";
    private static final String FORGET_KEY = "ForgetKey";
    private static final String SET_KEY_QUESTION = "SetKeyQuestion";
    private static final String SET_KEY_QUESTION_FINISH = "SetKeyQuestionFinish";
    private static final String FORGET_KEY_IKNOW = "ForgetKeyIKnow";
    private static final String MOD_KEY = "ModKey";
    private static final String MOD_KEY_IKNOW = "ModKeyIKnow";
    private static final String MOD_KEY_OK = "ModKeyOK";
    private static final String MOD_KEY_CANCEL = "ModKeyCancel";

    private static final String SUGGEST = "Suggest";
    private static final String SEL_SMS = "SelSms";
    private static final String SEL_WE_CHAT = "SelWeChat";
    private static final String SEL_BLUE_TOOTH = "SelBlueTooth";
    private static final String SEL_QR_CODE = "SelQRCode";

    private static final String SYS_INFO = "SysInfo";

    private static final String TOOLS_CHILDREN_DESKTOP = "ToolsChildrenDesktop";

    private static final String UPDATE = "Update";

    /**
     * CG_ category names. Each report method pairs one of these with one action constant; for
     * example, reportUserAbout sends CG_ABOUT with About, and reportUserFeedBackCommit sends
     * CG_FEEDBACK with FbCommit.
     */
    private static final String CATEGORY_HEALTHCHECK = "CG_HEALTH";
    private static final String CATEGORY_TOOLS = "CG_TOOLS";
    private static final String CATEGORY_SETTINGS = "CG_SETTINGS";
    private static final String CATEGORY_EVENT = "CG_EVENT";
    private static final String CATEGORY_UPDATE = "CG_UPDATE";
    private static final String CATEGORY_CHILDREN = "CG_CHILDREN";
    private static final String CATEGORY_ABOUT = "CG_ABOUT";
    private static final String CATEGORY_COM_PHONE_NUM = "CG_COMPHONENUM";
    private static final String CATEGORY_FEEDBACK = "CG_FEEDBACK";
    private static final String CATEGORY_HELP = "CG_HELP";
    private static final String CATEGORY_SYNC = "CG_SYNC";
    private static final String CATEGORY_PHONENUMLOC = "CG_PHONENUMLOC";
    private static final String CATEGORY_THEFT = "CG_THEFT";
    private static final String CATEGORY_RECOMMEND = "CG_RECOMMEND";
    private static final String CATEGORY_SYSINFO = "CG_SYSINFO";

    /**
     * Action names for the main-screen flow. The methods below pair each one with
     * CATEGORY_SQ_SAFECSTA, CATEGORY_SQ_SAFECH1 or CATEGORY_SQ_SAFECH2, depending on whether the
     * event comes from the start screen, H1 or H2.
     */
    private static final String SC_H1SSUMan = "H1SSUMan";
    private static final String SC_H1SlideTime = "H1SlideTime";
    private static final String SC_H1TOH2 = "H1ToH2";
    private static final String SC_WFDClean = "WFDClean";
    private static final String SC_WFVirus = "WFVirus";
    private static final String SC_TCUNINS_APP = "TCuninsApp";
    private static final String SC_TCINS_APP = "TCinsApp";
    private static final String SC_TCAPPUP = "TCAppUp";
    //H2界面
    private static final String SC_H2RIGHTM = "H2RightM";
    private static final String SC_H2SSUMan = "H2SSUMan";
    private static final String SC_H2SPEEDUP = "H2SpeedUp";
    private static final String SC_H2VIRUS = "H2Virus";
    private static final String SC_H2TRAFFIC = "H2Traffic";
    private static final String SC_H2CLEAN = "H2Clean";
    private static final String SC_H2INTERCEPT = "H2Intercept";
    private static final String SC_H2SlideTime = "H2SlideTime";
    private static final String SC_AUTOCLEAN = "AutoClean";
    private static final String SC_AUTOSPEED = "AutoSpeed";
    private static final String SC_WFMANSSU = "WFManSSU";
    private static final String SC_WFSPEEDUP = "WFSpeedUp";
    /**
     * TSpeedUp and TClean hold the same text as the action literals inside reportTSpeedUp and
     * reportTClean. Those methods declare their own local strings and do not read these fields, so
     * editing a constant here leaves their events unchanged.
     */
    private static final String SC_TSPEED_UP = "TSpeedUp";
    private static final String SC_TCLEAN = "TClean";
    private static final String SC_H1CLEAN = "H1Clean";
    private static final String SC_H1SPEEDUP = "H1SpeedUp";
    //H1界面
    private static final String SC_H1TRAFFIC = "H1Traffic";
    private static final String SC_ISWORKING = "SCisWorking";
    private static final String SC_ENTER_SAFECENTER_FROM_ICON = "EnterFrIcon";
    private static final String SC_H1 = "EnterH1";
    private static final String SC_H2 = "EnterH2";
    /**
     * Of the three SQ_ categories, only SQ_SafeCH1 is also spelled out as a literal elsewhere:
     * inside reportTSpeedUp, reportTClean, reportTCAppUp, reportTCinsApp and reportTCuninsApp.
     * Renaming CATEGORY_SQ_SAFECH1 alone would therefore not move those five reports.
     */
    private static final String CATEGORY_SQ_SAFECSTA = "SQ_SafeCSTA";
    private static final String CATEGORY_SQ_SAFECH1 = "SQ_SafeCH1";
    private static final String CATEGORY_SQ_SAFECH2 = "SQ_SafeCH2";
    private static final String SC_ATSCHOME = "AtSCHome";

    /**
     * 安全中心主界面DAU SQ_SafeCSTA:SCisWorking<br>
     */
    public static void reportIsWorking() {
        // Sends only category SQ_SafeCSTA and action SCisWorking, with no label or value. Each
        // call is one occurrence, so calling it twice for one screen visit is counted twice.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECSTA, SC_ISWORKING);
    }
    /**
     * 安全中心图标进入次数SQ_SafeCSTA:EnterFrIcon<br>
     */
    public static void reportEnterFrIcon() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECSTA, SC_ENTER_SAFECENTER_FROM_ICON);
    }
    /**
     * 安全中心H1主界面进入次数 SQ_SafeCSTA:EnterH1<br>
     */
    public static void reportEnterH1() {
        // EnterH1 and EnterH2 share the SQ_SafeCSTA category with SCisWorking and EnterFrIcon, so
        // all four are counted side by side in one category.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECSTA, SC_H1);
    }
    /**
     * 安全中心H2主界面进入次数 SQ_SafeCSTA:EnterH2<br>
     */
    public static void reportEnterH2() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECSTA, SC_H2);
    }
    /**
     * 安全中心H1阶段清理垃圾入口 SQ_SAFECH1: H1Clean<br>
     */
    public static void reportEnterH1Clean() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_H1CLEAN);
    }
    /**
     * 安全中心H1阶段加速入口 SQ_SAFECH1: H1SpeedUp <br>
     */
    public static void reportEnterH1SpeedUp() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_H1SPEEDUP);
    }
    /**
     * 安全中心H1阶段流量入口 SQ_SafeCH1:H1Traffic <br>
     */
    public static void reportEnterH1Traffic() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_H1TRAFFIC);
    }
    /**
     * 安全中心H1界面体检日志记录入口 SQ_SafeCH1: H1SSUMan<br>
     */
    public static void reportEnterH1SSUMan() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_H1SSUMan);
    }
    /**
     * 安全中心H1界面进入H2 SQ_SAFECH1: H1ToH2 <br>
     */
    public static void reportEnterH1ToH2() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_H1TOH2);
    }
    /**
     * 安全中心H1界面手机结果较差，需要人工体检 SQ_SAFECH1: WFManSSU <br>
     */
    public static void reportEnterH1WFManSSU() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_WFMANSSU);
    }

    /**
     * 安全中心H1界面手机结果较差，需要加速 SQ_SAFECH1: WFSpeedUp <br>
     */
    public static void reportEnterH1WFSpeedUp() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_WFSPEEDUP);
    }
    /**
     * 安全中心H1界面手机结果较差，需要病毒查杀<br>
     * SQ_SAFECH1: WFVirus
     */
    public static void reportEnterH1WFVirus() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_WFVirus);
    }
    /**
     * 安全中心H1界面手机结果较差，需要清理垃圾<br>
     * SQ_SAFECH1: WFDClean
     */
    public static void reportEnterH1WFDClean() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_WFDClean);
    }
    /**
     * 安全中心H1界面自动清理垃圾<br>
     * SQ_SAFECH1: AutoClean
     */
    public static void reportEnterH1AutoClean() {
        // Sends the same category and action as reportH1AutoClean, but with no label or value. The
        // two calls differ only in that reportH1AutoClean adds the label autoclean and a count.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_AUTOCLEAN);
    }
    /**
     * 安全中心H1界面自动加速<br>
     * SQ_SAFECH1: AutoSpeed<br>
     */
    public static void reportEnterH1AutoSpeed() {
        // Paired with reportH1AutoSpeed in the same way: same SQ_SafeCH1/AutoSpeed pair, sent here
        // without label or value.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_AUTOSPEED);
    }
    /**
     * 安全中心H1界面 ：H1阶段点击自动清理的垃圾 SQ_SAFECH1: AutoClean<br>
     *
     */
    public static void reportH1AutoClean(int count) {
        // Adds the lowercase label autoclean and passes count as the int value exactly as given. A
        // count of zero or a negative number is sent unchanged, because nothing here checks the
        // range.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_AUTOCLEAN, "autoclean", count);
    }
    /**
     * 安全中心H1界面 ： H1阶段点击自动加速 SQ_SAFECH1: AutoSpeed <br>
     *
     */
    public static void reportH1AutoSpeed(int count) {
        // Same shape as reportH1AutoClean, with the label autospeed. Calling this with count 3
        // sends SQ_SafeCH1, AutoSpeed, autospeed, 3.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_AUTOSPEED, "autospeed", count);
    }
    /**
     * 安全中心H1界面滑动到H2 SQ_SAFECH1: H1SlideTime<br>
     *
     */
    public static void reportH1SlideTime() {
        // Despite the action name, no duration is attached. Only the occurrence of the slide from
        // H1 to H2 is sent.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH1, SC_H1SlideTime);
    }
    /**
     * 安全中心H2阶段清理垃圾 SQ_SafeCH2:H2Clean<br>
     *
     */
    public static void reportEnterH2Clean() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH2, SC_H2CLEAN);
    }
    /**
     * 安全中心H2阶段加速 SQ_SafeCH2:H2SpeedUp<br>
     *
     */
    public static void reportEnterH2SpeedUp() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH2, SC_H2SPEEDUP);
    }
    /**
     * 安全中心H2阶段流量通过<br>
     * SQ_SafeCH2:H2Traffic<br>
     * <br>
     */
    public static void reportEnterH2Traffic() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH2, SC_H2TRAFFIC);
    }
    /**
     * 安全中心在H2阶段针对体检不佳结果而选择人工体检的入口
     * SQ_SafeCH2:H2SSUMan<br>
     * <br>
     */
    public static void reportEnterH2SSUMan() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH2, SC_H2SSUMan);
    }
    /**
     * 安全中心H2阶段针对病毒查杀的入口
     * SQ_SafeCH2:H2Virus<br>
     * <br>
     */
    public static void reportEnterH2Virus() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH2, SC_H2VIRUS);
    }
    /**
     * 安全中心H2阶段体检结果不佳右上角>> 是否进入人工体检
     * SQ_SafeCH2:H2RightM<br>
     * <br>
     */
    public static void reportEnterH2RightM(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH2,SC_H2RIGHTM);
    }
    /**
     * 安全中心H2阶段拦截管理入口
     * SQ_SafeCH2:H2Intercept
     * <br>
     */
    public static void reportEnterH2Intercept(){

        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH2, SC_H2INTERCEPT);
    }
    /**
     * 安全中心H2主界面滑动到H1 SQ_SafeCH2: H2SlideTime<br>
     * <br>
     */
    public static void reportH2SlideTime(){
        // Mirrors reportH1SlideTime for the opposite direction, under the SQ_SafeCH2 category
        // instead. As there, only the occurrence is sent, not a time.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECH2, SC_H2SlideTime);
    }
    /**
     * 安全中心主界面W点 SQ_SafeCSTA:AtSCHome<br>
     */
    public static void reportAtSCHome() {
        // Shares the SQ_SafeCSTA category with reportIsWorking and the enter reports.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SQ_SAFECSTA, SC_ATSCHOME);
    }

    /**
     * 用户点击工具<br>
     * CG_TOOLS:ClickTools<br>
     * <br>
     */

    public static void reportClickTools() {
        // CG_TOOLS is paired only with ClickTools here, so this is the one tools-category event
        // the class sends.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_TOOLS, CLICK_TOOLS);
    }

    public static void reportEvent(String eventType) {
        // The caller's string becomes the action under CG_EVENT and is forwarded unchanged.
        // Nothing here checks it for null or empty, and no label or value is added.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_EVENT, eventType);
    }

    public static void reportTSpeedUp(long cnt , long speedtime){
        // Declares local category and action literals instead of using the class constants. Their
        // text equals CATEGORY_SQ_SAFECH1 and SC_TSPEED_UP, so the two must be kept in step by
        // hand.
        final String categoryC19 = "SQ_SafeCH1";
        final String actionC19 = "TSpeedUp";
        final String keyC19_cnt    = "acceleratecnt"; //累计加速次数
        final String keyC19_time   = "speedtime"; //加速时间

        // A fresh map is built on each call. Both longs become decimal text through + "", so cnt
        // 12 and speedtime 3500 become the entries acceleratecnt="12" and speedtime="3500".
        Map<String, String> contentMap = new HashMap<String, String>();
        contentMap.put(keyC19_cnt, cnt + "");
        contentMap.put(keyC19_time, speedtime + "");
        // The debug line is written before the event is sent, so it appears even if the tracker
        // call that follows throws.
        LogUtil.d(TAG, "reportTSpeedUp cnt = " + cnt + " speedtime = " + speedtime);
        // The action is reused as the label, and cnt is narrowed for the int value slot. (int)
        // keeps only the low 32 bits, so 2147483648L arrives as -2147483648, while the map still
        // carries the exact text "2147483648".
        ZenderenAnalyticsTracker.trackEvent(categoryC19, actionC19, actionC19, (int)cnt, contentMap);
    }
    public static void reportTClean(long cnt, long cleanspace) {
        // Same shape as reportTSpeedUp, with action TClean. The variable keyC20_time holds the key
        // cleanspace and receives the cleanspace argument, not a time.
        final String categoryC20 = "SQ_SafeCH1";
        final String actionC20 = "TClean";
        final String keyC20_cnt    = "spacecleancnt"; //累计清理次数
        final String keyC20_time   = "cleanspace"; //清理容量

        Map<String, String> contentMap = new HashMap<String, String>();
        contentMap.put(keyC20_cnt, cnt + "");
        contentMap.put(keyC20_time, cleanspace + "");
        LogUtil.d(TAG, "reportTClean cnt = " + cnt + " cleanspace = " + cleanspace);
        // As in reportTSpeedUp, the label repeats the action and cnt is cast to int, so only the
        // spacecleancnt map entry keeps the full long value.
        ZenderenAnalyticsTracker.trackEvent(categoryC20, actionC20, actionC20, (int)cnt, contentMap);
    }
    /**
     * Takes an int, so no cast is needed. The count goes in the value slot, the action is repeated
     * as the label, and no extra map is sent.
     */
    public static void reportTCAppUp(int updownCnt) {
        final String categoryC23 = "SQ_SafeCH1";
        final String actionC23   = "TCAppUp";

        LogUtil.d(TAG, "reportTCAppUp cnt = " + updownCnt);
        ZenderenAnalyticsTracker.trackEvent(categoryC23, actionC23, actionC23, updownCnt);
    }
    /**
     * Same pattern as reportTCAppUp, with action TCinsApp. The install count goes in the value
     * slot after the debug line is written.
     */
    public static void reportTCinsApp(int installCnt) {
        final String categoryC21 = "SQ_SafeCH1";
        final String actionC21   = "TCinsApp";

        LogUtil.d(TAG, "reportTCinsApp installCnt = " + installCnt);
        ZenderenAnalyticsTracker.trackEvent(categoryC21, actionC21, actionC21, installCnt);
    }
    /**
     * Same pattern again, with action TCuninsApp. For example, unInstallCnt 2 sends SQ_SafeCH1,
     * TCuninsApp, TCuninsApp, 2.
     */
    public static void reportTCuninsApp(int unInstallCnt) {
        final String categoryC22 = "SQ_SafeCH1";
        final String actionC22   = "TCuninsApp";

        LogUtil.d(TAG, "reportTCuninsApp unInstallCnt = " + unInstallCnt);
        ZenderenAnalyticsTracker.trackEvent(categoryC22, actionC22, actionC22, unInstallCnt);
    }
    /**
     * 用户点击设置<br>
     * CG_SETTINGS:ClickSettings<br>
     * <br>
     */
    public static void reportClickSettings() {
        // ClickSettings is the entry count for the settings page. The toggle reports that follow
        // share its CG_SETTINGS category.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, CLICK_SETTINGS);
    }

    /**
     * 关闭系统流量监控<br>
     * CG_SETTINGS:TfcFloatOff<br>
     * <br>
     */
    public static void reportTfcFloatOff() {
        // Off and On are sent as two separate actions rather than one action with a value, so the
        // new switch state is read from the action name alone. reportTfcFloatOn is the matching On
        // call.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, TFC_FLOAT_OFF);
    }

    /**
     * 开启系统流量监控<br>
     * CG_SETTINGS:TfcFloatOn<br>
     * <br>
     */
    public static void reportTfcFloatOn() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, TFC_FLOAT_ON);
    }

    /**
     * 关闭规则流量拦截<br>
     * CG_SETTINGS:RglTfcFloatOff<br>
     * <br>
     */
    public static void reportRglTfcFloatOff() {
        // The rule-traffic toggle follows the same Off/On split, with its own RglTfcFloat actions.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, RGL_TFC_FLOAT_OFF);
    }

    /**
     * 开启规则流量拦截<br>
     * CG_SETTINGS:RglTfcFloatOn<br>
     * <br>
     */

    public static void reportRglTfcFloatOn() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, RGL_TFC_FLOAT_ON);
    }

    /**
     * 关闭应用拦截<br>
     * CG_SETTINGS:IntcptAppOff<br>
     * <br>
     */
    public static void reportIntcptAppOff() {
        // The app-intercept toggle is split into IntcptAppOff and IntcptAppOn in the same way.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, INTCPT_APP_OFF);
    }

    /**
     * 开启应用拦截<br>
     * CG_SETTINGS:IntcptAppOn<br>
     * <br>
     */
    public static void reportIntcptAppOn() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, INTCPT_APP_ON);
    }

    /**
     * 清除桌面快捷方式<br>
     * CG_SETTINGS:ClearShortcut<br>
     * <br>
     */
    public static void reportClearShortcut() {
        // A one-shot action with no On/Off partner: each call counts one clearing of the desktop
        // shortcut.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, CLEAR_SHORT_CUT);
    }

    /**
     * 关闭悬浮球<br>
     * CG_SETTINGS:CallFloatOff<br>
     * <br>
     */
    public static void reportCallFloatOff() {
        // The floating-ball toggle is split into CallFloatOff and CallFloatOn, like the other
        // settings switches.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, CALL_FLOAT_OFF);
    }

    /**
     * 开启悬浮球<br>
     * CG_SETTINGS:CallFloatOn<br>
     * <br>
     */
    public static void reportCallFloatOn() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SETTINGS, CALL_FLOAT_ON);
    }

    /**
     * 关于<br>
     * CG_ABOUT:About<br>
     * <br>
     */
    public static void reportUserAbout() {
        // About, AccWebsite, AccBlog and AccForum all share CG_ABOUT. Opening the page and
        // following each of its links are four separate counts in one category.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_ABOUT, ABOUT);
    }

    /**
     * 官方网站<br>
     * CG_ABOUT:AccWebsite<br>
     * <br>
     */
    public static void reportAccWebsite() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_ABOUT, ACC_WEB_SITE);
    }

    /**
     * 官方博客<br>
     * CG_ABOUT:AccBlog<br>
     * <br>
     */
    public static void reportAccBlog() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_ABOUT, ACC_BLOG);
    }

    /**
     * 官方论坛<br>
     * CG_ABOUT:AccForum<br>
     * <br>
     */
    public static void reportAccForum() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_ABOUT, ACC_FORUM);
    }

    /**
     * 用户点击常用号码
     */
    public static void reportUserCommonPhoneNum() {
        // Uses the category CG_COMPHONENUM, with CommonPhoneNum as its only action in this class.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_COM_PHONE_NUM, COMMON_PHONE_NUM);
    }
    /**
     * 反馈<br>
     * CG_FEEDBACK:FeedBack<br>
     * <br>
     */
    public static void reportUserFeedBack() {
        // FeedBack, FbCommit and FbCancel share CG_FEEDBACK, so opening, submitting and cancelling
        // feedback are counted separately within one category.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_FEEDBACK, FEED_BACK);
    }
    /**
     * 反馈提交<br>
     * CG_FEEDBACK:FbCommit<br>
     * <br>
     */
    public static void reportUserFeedBackCommit() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_FEEDBACK, FB_COMMIT);
    }
    /**
     * 反馈取消<br>
     * CG_FEEDBACK:FbCancel<br>
     * <br>
     */
    public static void reportUserFeedBackCancel() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_FEEDBACK, FB_CANCEL);
    }
    /**
     * 帮助<br>
     * CG_HELP:help<br>
     * <br>
     */
    public static void reportUserhelp() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_HELP, HELP);
    }
    /**
     * 乐嗖同步<br>
     * CG_SYNC:LeSync<br>
     * <br>
     */
    public static void reportUserLeSync() {
        // LeSync is sent under CG_SYNC.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SYNC, LE_SYNC);
    }
    /**
     * 手机号码归属地<br>
     * CG_PHONENUMLOC:PhoneNumLocation<br>
     * <br>
     */
    public static void reportUserPhoneNumLocation() {
        // Uses the category CG_PHONENUMLOC, with PhoneNumLocation as its only action in this
        // class.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_PHONENUMLOC, PHONE_NUM_LOCATION);
    }
    /**
     * 重点保护<br>
     * CG_THEFT:SafeMainAntiTheft<br>
     * <br>
     */
    public static void reportUserSafeMainAntiTheft() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_THEFT, SAFE_MAIN_ANTI_THEFT);
    }
    /**
     * 推荐给好友<br>
     * CG_RECOMMEND:Suggest<br>
     * <br>
     */
    public static void reportUserSuggest() {
        // Suggest and the four Sel actions all use CG_RECOMMEND. The sharing channel is carried
        // only in the action name, never in a label or value.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_RECOMMEND, SUGGEST);
    }
    /**
     * 蓝牙推荐给朋友<br>
     * CG_RECOMMEND:SelBlueTooth<br>
     * <br>
     */
    public static void reportSelBlueTooth() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_RECOMMEND, SEL_BLUE_TOOTH);
    }
    /**
     * The QR-code channel, sent as SelQRCode under the same recommend category.
     */
    public static void reportSelQRCode(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_RECOMMEND, SEL_QR_CODE);
    }
    /**
     * The SMS channel, sent as SelSms under CG_RECOMMEND.
     */
    public static void reportSelSms() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_RECOMMEND, SEL_SMS);
    }
    /**
     * The WeChat channel, sent as SelWeChat under CG_RECOMMEND.
     */
    public static void reportSelWeChat() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_RECOMMEND, SEL_WE_CHAT);
    }
    /**
     * 系统信息<br>
     * CG_SYSINFO:SysInfo<br>
     * <br>
     */
    public static void reportUserSysInfo() {
        // Uses the category CG_SYSINFO, with SysInfo as its only action in this class.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SYSINFO, SYS_INFO);
    }
    /**
     * 应用百宝箱<br>
     * CG_CHILDREN:ToolsChildrenDesktop<br>
     * <br>
     */
    public static void reportUserToolsChildrenDesktop() {
        // Sends ToolsChildrenDesktop under CG_CHILDREN.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_CHILDREN, TOOLS_CHILDREN_DESKTOP);
    }
    /**
     * 应用的升级<br>
     * CG_UPDATE:Update<br>
     * <br>
     */
    public static void reportUserUpdate() {
        // Sends Update under CG_UPDATE.
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_UPDATE, UPDATE);
    }

    public static void reportPreRootCount(int cnt) {
        // CG_ROOT and PreROOTSucNum are local literals with no matching class constant. The label
        // equals the action, and cnt is sent as the value unchanged.
        final String category = "CG_ROOT";
        final String action = "PreROOTSucNum";
        final String label = "PreROOTSucNum";
        ZenderenAnalyticsTracker.trackEvent(category, action, label, cnt);
    }

    /**
     * Generic pass-through for an event with a label and value. The caller supplies all four
     * parts, so none of this class's category or action names is applied.
     */
    public static void trackEvent(String category, String action, String label, int value) {
        ZenderenAnalyticsTracker.trackEvent(category, action, label, value);
    }

    /**
     * Same as the four-argument overload, plus a map of extra text fields. It is the public form
     * of the call that reportTSpeedUp, reportTClean and reportScreenshot make directly on
     * ZenderenAnalyticsTracker.
     */
    public static void trackEvent(String category, String action, String label, int value, Map<String, String> contentMap) {
        ZenderenAnalyticsTracker.trackEvent(category, action, label, value, contentMap);
    }

    /**
     * Forwards the package name and id unchanged. This class keeps no record of which page is
     * open, so matching each pause with a resume is up to the caller.
     */
    public static void trackPagePause(String packageName, String id){
        ZenderenAnalyticsTracker.trackPagePause(packageName, id);
    }

    /**
     * Counterpart of trackPagePause, taking the same package name and id arguments.
     */
    public static void trackPageResume(String packageName, String id) {
        ZenderenAnalyticsTracker.trackPageResume(packageName, id);
    }

    /**
     * The Context-based pause call, forwarded unchanged.
     */
    public static void trackPause(Context context) {
        ZenderenAnalyticsTracker.trackPause(context);
    }

    /**
     * The Context-based resume call, forwarded unchanged.
     */
    public static void trackResume(Context context) {
        ZenderenAnalyticsTracker.trackResume(context);
    }

    public static void reportScanVirusWithAIDL(Context context) {
        // Local literals CG_KILLVIRUS and ScanVirusWithAIDL. Only the category and action reach
        // the tracker.
        final String category = "CG_KILLVIRUS";
        final String action = "ScanVirusWithAIDL";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    /*******************Sight流AB版本上报*******************************/
    public static void reportEnterSightA() {
        // Variants A and B send the same category SQ_Sight and action EnterSight, and differ only
        // in the value: 1 for A, 2 for B. Swapping those numbers would swap the two variants'
        // counts.
        final String category = "SQ_Sight";
        final String action = "EnterSight";
        ZenderenAnalyticsTracker.trackEvent(category, action, action, 1);
    }
    /**
     * The B variant: SQ_Sight, EnterSight, EnterSight, 2.
     */
    public static void reportEnterSightB() {
        final String category = "SQ_Sight";
        final String action = "EnterSight";
        ZenderenAnalyticsTracker.trackEvent(category, action, action, 2);
    }
    /**
     * This report and the others that follow, down to reportSafeWLAN, send only SQ_Sight and an
     * action beginning with S, with no label or value.
     */
    public static void reportVirusContent() {
        final String category = "SQ_Sight";
        final String action = "SVirusContent";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportLostPhone() {
        final String category = "SQ_Sight";
        final String action = "Slostphone";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportProP() {
        final String category = "SQ_Sight";
        final String action = "SProP";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportBigevent() {
        final String category = "SQ_Sight";
        final String action = "SBigevent";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportFraudcase() {
        final String category = "SQ_Sight";
        final String action = "SFraudcase";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportAPPlock() {
        final String category = "SQ_Sight";
        final String action = "SAPPlock";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportEnterPayC() {
        final String category = "SQ_Sight";
        final String action = "SEnterPayC";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    /**
     * STraffic lives under SQ_Sight and is separate from the H1Traffic and H2Traffic actions,
     * which use the SQ_SafeC categories.
     */
    public static void reportTraffic() {
        final String category = "SQ_Sight";
        final String action = "STraffic";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportBackupdata() {
        final String category = "SQ_Sight";
        final String action = "SBackupdata";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportMeAc() {
        final String category = "SQ_Sight";
        final String action = "SMeAc";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportCleanM() {
        final String category = "SQ_Sight";
        final String action = "SCleanM";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportSafeWeb() {
        final String category = "SQ_Sight";
        final String action = "SSafeWeb";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    public static void reportSafeWLAN() {
        final String category = "SQ_Sight";
        final String action = "SSafeWLAN";
        ZenderenAnalyticsTracker.trackEvent(category, action);
    }
    /**
     * Carries a count as the value, with the action repeated as the label. reportLayidleAPP below
     * uses the same shape.
     */
    public static void reportInstallAPK(int count) {
        final String category = "SQ_Sight";
        final String action = "SInstallAPK";
        ZenderenAnalyticsTracker.trackEvent(category, action, action, count);
    }
    public static void reportLayidleAPP(int count) {
        final String category = "SQ_Sight";
        final String action = "SLayidleAPP";
        ZenderenAnalyticsTracker.trackEvent(category, action, action, count);
    }
    /**
     * count goes in the value slot without a cast, while size travels only as text under the key
     * screenshotsize. For example, count 4 and size 1048576 send value 4 with
     * screenshotsize="1048576".
     */
    public static void reportScreenshot(int count , long size){
        final String category = "SQ_Sight";
        final String action = "SScreenshot";
        final String keyScreenshotSize    = "screenshotsize";

        Map<String, String> contentMap = new HashMap<String, String>();
        contentMap.put(keyScreenshotSize, size + "");
        // Logged before sending, like the other counted reports, so the line appears even if the
        // tracker call then throws.
        LogUtil.d(TAG, "screenshotsize cnt = " + count + ",size = " + size);
        ZenderenAnalyticsTracker.trackEvent(category, action, action, count, contentMap);
    }
    /**
     * The action text STextMessage does not match the method name. The count goes in the value
     * slot, with the action repeated as the label.
     */
    public static void reportSmsMessage(int count) {
        final String category = "SQ_Sight";
        final String action = "STextMessage";
        ZenderenAnalyticsTracker.trackEvent(category, action, action, count);
    }
}
