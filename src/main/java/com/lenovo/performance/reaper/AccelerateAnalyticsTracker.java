/*
 * Gathers the accelerate feature's analytics reporting into static one-line wrappers around
 * ZenderenAnalyticsTracker, so callers report an event without knowing its category or event name.
 * Most methods send a category plus a fixed event name. The memory and count reports also pass the
 * event name a second time, followed by an integer value. Events prefixed Pi go under the plugin
 * category and the other events under the accelerate category, while the lifecycle helpers forward
 * a Context unchanged. The class holds no state, so any method can be called without setup.
 */
package com.lenovo.performance.reaper;

import android.content.Context;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;

public class AccelerateAnalyticsTracker {
	/**
	 * Changing either category string sends later events under a different category from the one
	 * used by earlier events.
	 */
	private static final String CATEGORY="CG_ACCELERATE";
	private static final String CATEGORY1X1="CG_PLUGIN";
	private static final String TAG = "AccelerateAnalyticsTracker";

    private static final String ONE_KEY_ACCELERATE = "OneKeyAccelerate";// 点击一键加速
    private static final String SAFE_MAIN_ACCELERATE = "SafeMainAccelerate";// 在安全软件主界面点击了一键加速
    private static final String FREE_APP_MEMORY_FROM_CLEAN_VIEW = "FreeAppMemoryFromCleanView";// 释放加速内存大小(单次，点击一键加速到加速结束)
    private static final String FREE_APP_MEMORY = "FreeAppMemory";// 释放加速内存总大小（执行一键加速后杀掉的总进程大小）
    private static final String DIS_ONE_SYS_APP = "DisOneSysApp";// 在关闭随机启动项列表执行禁用单个系统应用操作
    private static final String CANCEL_DIS_ONE_SYS_APP = "CancelDisOneSysApp";// "在关闭随机启动项列表执行取消禁用"
    private static final String DIS_SYS_APPS = "DisSysApps";// 在关闭随机启动项列表执行禁用多个系统应用操作
    private static final String CANCEL_DIS_SYS_Apps = "CancelDisSysApps";// "在关闭随机启动项列表执行取消禁用（多个应用）"
    private static final String SET_AUTO_START_MNG = "SetAutoStartMng";// 在安全软件中执行设置自启动管理操作
    private static final String SET_WHITE_LIST = "SetWhiteList";// 在设置-锁屏清理中查看白名单列表
    private static final String DETAIL_RUN_APP = "DetailRunApp";// 在进程详细界面中点击结束进程
    private static final String RUNNING_APP_COUNT = "RunningAppCount";// 运行中程序数量
    private static final String RUNNING_APP_MEMORY = "RunningAppMemory";// 运行中程序占用内存大小
    private static final String ACC_TO_ACCAPPF = "AccToAccAppF";
    private static final String ACC_TO_APP_FREEZE = "AccToAppFreeze";//通过加速页进入应用冻结
    private static final String ACC_TO_ASM = "AccToAsm";//通过加速页进入自启动
    private static final String APP_TO_WHITE_LIST = "AppToWhiteList";//通过进程管理页面进入白名单
    private static final String SETTING = "Setting";//进入加速相关页面或升级提示有设置选项
    private static final String ACC_TO_ACC_ASM = "AccToAccAsm";//进入加速页面，点击首页说明，定位到自启动项

    private static final String ADD_WHITE_LIST = "AddWhiteList";//在锁屏清理添加白名单
    private static final String DIS_USER_APPS = "DisUserApps";//在关闭随机启动项页面禁用锁屏清理
    private static final String CANCEL_DIS_USER_APPS = "CancelDisUserApps";//在关闭随机启动项页面取消禁用锁屏清理
    private static final String PI_CLICK="PiCLick";//插件使用次数
    private static final String PI_WHITE_LIST="PiWhiteList";//添加某个应用到锁屏清理白名单中
    private static final String PI_SPACE_CLEAR="PiSpaceClear";//通过插件清理了多少内存

    /**
     * The reported string differs from the constant's name, so the event appears under
     * StrMToSuperModel and not under AUTO_RUN_TO_ROOT_PAGE.
     */
    private static final String AUTO_RUN_TO_ROOT_PAGE = "StrMToSuperModel";

    /**
     * Sends only the category and the event name, with no extra arguments.
     */
    public static void reportUserOneKeyAccelerate() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, ONE_KEY_ACCELERATE);
    }
    /**
     * Plugin events use CATEGORY1X1 rather than CATEGORY; moving one of them to the other constant
     * changes the category it is reported under.
     */
    public static void reportUserPiWhiteList() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY1X1, PI_WHITE_LIST);
    }
    public static void reportUserPiClick() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY1X1, PI_CLICK);
    }
    public static void reportUserPiSpaceClear() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY1X1, PI_SPACE_CLEAR);
    }
    public static void reportUserSafeMainAccelerate() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, SAFE_MAIN_ACCELERATE);
    }

    /**
     * The event name doubles as the third argument, and appMemorySize is passed through in
     * whatever unit the caller measured. For example, a clean that frees 150 reports 150 under
     * FreeAppMemoryFromCleanView.
     */
    public static void reportFreeAppMemoryFromCleanView(int appMemorySize) {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,
                                          FREE_APP_MEMORY_FROM_CLEAN_VIEW,
                                          FREE_APP_MEMORY_FROM_CLEAN_VIEW,
                                          appMemorySize);
    }

    /**
     * Same shape as the clean-view report but uses FREE_APP_MEMORY. The two are separate events,
     * so calling one does not report the other.
     */
    public static void reportFreeAppMemory(int appMemorySize) {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, FREE_APP_MEMORY,
                                            FREE_APP_MEMORY, appMemorySize);
    }

    public static void reportUserDisOneSysApp() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, DIS_ONE_SYS_APP);
    }

    public static void reportUserCancelDisOneSysApp() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CANCEL_DIS_ONE_SYS_APP);
    }

    public static void reportUserDisSysApps() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, DIS_SYS_APPS);
    }

    public static void reportUserCancelDisSysApps() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CANCEL_DIS_SYS_Apps);
    }

    public static void reportUserDisUserApps() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, DIS_USER_APPS);
    }
    
    public static void reportUserCancelDisUserApps() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, CANCEL_DIS_USER_APPS);
    }

    public static void reportUserSetAutoStartMng() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, SET_AUTO_START_MNG);
    }

    public static void reportUserSetWhiteList() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, SET_WHITE_LIST);
    }

    public static void reportUserDetailRunApp() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, DETAIL_RUN_APP);
    }

    /**
     * appCount is forwarded unchanged, so zero and negative counts are reported exactly as given.
     */
    public static void reportRunningAppCount(int appCount) {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, RUNNING_APP_COUNT,
                                                    RUNNING_APP_COUNT, appCount);
    }

    /**
     * Despite the method name, the event reported is RunningAppMemory, and the same string is also
     * the third argument.
     */
    public static void reportScanAppMemory(int appMemory) {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, RUNNING_APP_MEMORY,
                                                    RUNNING_APP_MEMORY, appMemory);
    }

	/**
	 * Forwards the given Context to the tracker's resume hook; trackPause is the matching call for
	 * the pause hook.
	 */
	public static void trackResume(Context mcontext) {
		ZenderenAnalyticsTracker.trackResume(mcontext);
	}

	public static void trackPause(Context mcontext) {
		ZenderenAnalyticsTracker.trackPause(mcontext);
	}

    /**
     * Each of these navigation reports sends one fixed event name under the accelerate category,
     * with no value.
     */
    public static void reportUserAccToAccAppF() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,ACC_TO_ACCAPPF);
    }
    public static void reportUserAccToAppFreeze() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,ACC_TO_APP_FREEZE);
    }
    public static void reportUserAccToAsm() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,ACC_TO_ASM);
    }
    public static void reportUserAppToWhiteList() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,APP_TO_WHITE_LIST);
    }
    public static void reportUserSetting() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,SETTING);
    }
    public static void reportUserAccToAccAsm() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,ACC_TO_ACC_ASM);
    }

    public static void reportAutoToRootPage() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,AUTO_RUN_TO_ROOT_PAGE);
    }
    /**
     * Sends AddWhiteList, which is a separate event from SetWhiteList and PiWhiteList.
     */
    public static void reportUserAddWhiteList() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,ADD_WHITE_LIST);
    }
}
