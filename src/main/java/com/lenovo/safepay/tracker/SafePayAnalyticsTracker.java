/*
 * Gives the app one static call per analytics event, so screens report usage without knowing the
 * category or key strings. Every method makes a single trackEvent call with CATEGORY_SAFEPAY and
 * one EVENT_ constant. Methods with no argument use the two-argument form, so no label or value is
 * sent. Methods taking a String pass it as the event label, with the value fixed at 0. No state is
 * kept, and the calls may come in any order.
 */
package com.lenovo.safepay.tracker;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;

/**
 * Thin wrappers around ZenderenAnalyticsTracker. Every event goes under CATEGORY_SAFEPAY, and the
 * event strings below are the keys the reports are grouped by.
 */
public class SafePayAnalyticsTracker {

    /**
     * All methods share this string, so changing it moves every event of this class to a different
     * category in the reports.
     */
    public static final String CATEGORY_SAFEPAY = "SQ_Zzone";  //category
    /**
     * 统计飞租首页
     * */
    public static final String EVENT_ZENTERDESK = "ZEnterDesk";
    /**
     * 统计出ZSapce内部沉浸式安全软件列表
     * */
    public static final String EVENT_ZCLICKPS = "ZClickPs";
    /**
     * 统计飞租设置页
     * */
    public static final String EVENT_ZSETTING = "ZSetUp";
    /**
     * 统计飞租区域内，安装的app数量
     * */
    public static final String EVENT_ZAPPNUM = "ZAPP_num";

    /**
     * 统计飞租病毒开启
     * */
    public static final String EVENT_ZCASE = "Zcase";

    /**
     * 统计飞租智能检测风险个数
     * */
    public static final String EVENT_ZPRISK = "ZPrisk";

    /**
     * 统计飞租身份证识别关闭
     * */
    public static final String EVENT_ZPIDSTATE = "ZPIDstate";
    /**
     * 统计飞租病毒查杀删除按钮
     * */
    public static final String EVENT_ZVIRUSDEL = "ZVirusDel";
    /**
     * 统计飞租查看
     * */
    public static final String EVENT_ZVIRUSEXIT = "ZVirusExit";

    /**
     * 统计UP-in风险处理时删除按钮
     * */
    public static final String EVENT_UPDEL = "UPDel";

    /**
     * 统计UP-in 查看
     * */
    public static final String EVENT_UPEXIT = "UPExit";

    /**
     * 统计UP-in提示
     * */
    public static final String EVENT_PROMPT = "Prompt";

    /**
     * 统计窥屏问题
     * */
    public static final String EVENT_ZSUSCREEN = "ZSUscreen";

    /**
     * 统计短信风险
     * */
    public static final String EVENT_ZSUSMS = "ZSUSMS";

    /**
     * 统计查询到自启动软件
     * */
    public static final String EVENT_ZSUCASE = "ZSUcase";

    /**
     * 统计风控呼出开启
     * */
    public static final String EVENT_ZRUSE = "ZRUse";

    /**
     * 统计风控呼出关闭
     * */
    public static final String EVENT_ZRQUIT = "ZRQuit";

    /**
     * 统计进入安全软件商店
     */
    public static final String EVENT_ZSHOP = "ZShop";

    /**
     * 统计从安全软件商店下搜索
     */
    public static final String EVENT_ZSSO = "ZSso";

    public static void reportEnterZSpaceFromDesk() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZENTERDESK);
    }

    /**
     * The method name and the key differ: this sends EVENT_ZCLICKPS, whose key is ZClickPs.
     */
    public static void reportEnterZENVList() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZCLICKPS);
    }

    public static void reportEnterSettings() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZSETTING);
    }

    /**
     * The count arrives already as a string and is sent as the label, while the numeric value slot
     * is always 0. A caller holding an int must convert it first, so 12 becomes the label "12".
     */
    public static void reportZSpaceAPPnum(String num) {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZAPPNUM, num, 0);
    }

    public static void reportEnterCase(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZCASE);
    }

    public static void reportFindRisk(String risk){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZPRISK, risk, 0);
    }

    /**
     * bClose goes through unchanged as the label of ZPIDstate; this wrapper does not check or
     * normalise it.
     */
    public static void reportZPIDstate(String bClose){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZPIDSTATE, bClose, 0);
    }

    /**
     * Sends ZVirusExit. reportVirusDel below sends the separate ZVirusDel key, so the two actions
     * are reported apart.
     */
    public static void reportVirusExit(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZVIRUSEXIT);
    }

    public static void reportVirusDel(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZVIRUSDEL);
    }

    public static void reportUPExit(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_UPEXIT);
    }

    public static void reportUPDel(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_UPDEL);
    }

    /**
     * op becomes the label of the Prompt event. With the value fixed at 0, any difference between
     * outcomes must be carried in this string.
     */
    public static void reportPrompt(String op){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_PROMPT, op, 0);
    }

    public static void reportZSusScreen(String op){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZSUSCREEN, op, 0);
    }

    public static void reportZSusSMS(String op){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZSUSMS, op , 0);
    }

    public static void reportZSuCase(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZSUCASE);
    }

    /**
     * ZRUse and ZRQuit are separate keys, so an on/off pair is reported as two events, not as one
     * event with a label.
     */
    public static void reportZRUse(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZRUSE);
    }

    public static void reportZRQuit(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZRQUIT);
    }

    public static void reportEnterSafeStore(){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZSHOP);
    }
    /**
     * op is sent as the label of ZSso with value 0, like the other String-taking methods.
     */
    public static void reportSearchFromStore(String op){
        ZenderenAnalyticsTracker.trackEvent(CATEGORY_SAFEPAY, EVENT_ZSSO, op, 0);
    }
}
