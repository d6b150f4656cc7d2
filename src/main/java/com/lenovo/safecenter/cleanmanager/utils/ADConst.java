/*
 * Shared constants for the ad-interception part of the cleaner: database table names, an intent
 * action, preference keys, and integer codes for init results, receiver actions, report modes,
 * scan types, handler messages, permission states and notification ids. It also holds four mutable
 * static fields that act as process-wide state for whatever code reads and writes them. A private
 * constructor keeps it from being instantiated.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import java.io.DataOutputStream;
import java.io.InputStream;

public class ADConst {
    /**
     * Changing a table name string points every query built from it at a different table, so rows
     * in the old table are no longer read.
     */
    public static final String AD_APPS_TABLE = "ad_apps";
    public static final String INTERCEPT_PERMISSION_TABLE = "intercept_permissions";
    public static final String INTERCEPT_RECORD_TABLE = "intercept_records";
    public static final String NOTIFICATION_AD_TABLE = "notification_ad";
    
    public static final String NOTIFICATIONRECEIVER_ACTION = "com.lenovo.safecenter.notification.intercept";
    
    public static final String PREFS_LAST_AD_APPS = "prefs_last_ad_apps"; 
    public static final String PREFS_LAST_AD_PLUGINS = "prefs_last_ad_plugins"; 
    

    
    public static final String PREFS_AD_FIRST_INIT = "ad_first_scan";
    //初始化状态
    /**初始化完成*/
    public static final int MSG_INIT_DATA_COMPLETED = 0;
    /**数据为空*/
    public static final int MSG_EMPTY_DATA = 1;

    //广播Action
    /**开机*/
    public static final int RECEIVER_ACTION_BOOT_COMPLETED = 1;
    /**ad程序初始化*/
    public static final int RECEIVER_ACTION_APP_INIT = 2;
    /**启动云查*/
    public static final int ACTION_CLOUD_SACN_NOTIFICAITON_AD = 3;
    /**ad程序初始化*/
    public static final int ACTION_APP_FIRST_INIT = 4;
    /**数据库更新*/
    public static final int ACTION_URL_UPDATE = 5;
    /** 记录上报方式 */
    /**全部上报*/
    public static final int REPORT_BOTH = 0;
    /**拦截通知后上报到安全中心*/
    public static final int REPORT_NOTIFICATION = 2;
    /**内置上报*/
    public static final int REPORT_AD_INLINE = 1;

    //扫描类型
    public static final int SCAN_FEATURE_DEFAULT = 0;
    public static final int SCAN_NORMAL_NOTIFICATION = 1;
    public static final int SCAN_PLANTFORM_AD = 2;
    public static final int SCAN_PLANTFORM_NOTIFICATION = 3;
    public static final String SUS_CHANNEL = "AQ200015";
    
    //消息定义
    //扫描都用的消息
    /**扫描过程中alpha变化*/
    public static final int MSG_SCAN_ALPHA_CHANGED = 4;
    
    
    
    //扫描APK用的消息
    /**初始加载根节点信息（进行树标题刷新）*/
    public static final int MSG_SCANVIEW_ONMEASURE = 0;
    /**初始化创建完成（进行刷新完成的状态刷新）*/
    public static final int MSG_SCANVIEW_INIT_COMPLETED = 1;
    /**分割完成，进行树状态刷新*/
    public static final int MSG_SCANVIEW_SPLIT_COMPLETED = 2;
    /**扫描完成*/
    public static final int MSG_NOTI_SCAN_COMPLETED = 3;
    //云查用的消息
    /**读取特征完成*/
    public static final int MSG_SCAN_LOADFEATURE_COMPLETED = 3;
    /**扫描插件列表（进行列表刷新）*/
    public static final int MSG_SCAN_PLUGIN_CHANGED = 4;
    /**扫描插件完成*/
    public static final int MSG_SCAN_PLUGIN_COMPLETED = 5;
    
    /**ad通知扫描完成*/
    public static final int MSG_SCAN_NOTI_COMPLETED = 6;

    
    
    public static final int PERMISSION_FIRST_ALLOW = 0;
    public static final int PERMISSION_ALLOW = 1;
    public static final int PERMISSION_FORBID = 2;
    public static final int PERMISSION_DEFAULT_ALLOW = 3;
    
    public static final String URL_BLACK_TABLE = "url_black";
    
    /**
     * Three consecutive notification ids. The notification manager replaces a posted notification
     * that has the same id, so keeping these distinct lets each kind be shown or cancelled on its
     * own.
     */
    public static final int NOTIFY_ID = 133331;
    
    
    public static final int NOTIFY_ID_EMPTY = 133332;
    
    
    public static final int NOTIFY_ID_SCAN = 133333;
    
    
    /** 系统更新的年 **/
    public static final int UPDATE_YEAR = 2013;
    
    /** 系统更新的月 **/
    public static final int UPDATE_MONTH = 8;
    
    /** 系统更新的日 **/
    public static final int UPDATE_DAY = 30;
    
    /**
     * Mutable process-wide state with no synchronization. Every reader sees whatever the last
     * writer set, and both streams stay null until some code assigns them, so readers must check
     * for null.
     */
    public static boolean isRooted = false;
    public static boolean updateAPK = false;
    public static InputStream mInputStream = null;
    public static DataOutputStream mOutputStream = null;

    private ADConst() {
    }
    
}
