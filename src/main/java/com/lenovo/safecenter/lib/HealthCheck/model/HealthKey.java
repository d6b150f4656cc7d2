/*
 * Integer identifiers for health-check items and result section titles, stored through
 * HealthItemResult.setKey() and in each item's mKey. Values 1 to 46 run in order apart from a gap
 * between 26 and 30, and a second group starts at 101. No two constants share a value, so a key
 * names one item.
 */
package com.lenovo.safecenter.lib.HealthCheck.model;

public class HealthKey {
	/**
	 * Used by HealthVirusRealTimeprotection as its mKey.
	 */
	public static final int KEY_PROTECT_VIRUS_SWITCH = 1; /*病毒实时监控开关*/
	public static final int KEY_UNCHECK_TIME = 2; /*未体检*/
	public static final int KEY_PROTECT_THIEF_SWITCH = 3;/*防盗开关*/
	public static final int KEY_NO_SET_TRAFFIC_LIMIT = 4;/*已安装未设置流量监控应用*/
	public static final int KEY_BOOT_SPEED_APP = 5;/*加速*/
	public static final int KEY_SCAN_RUNNING_APP_PROCESS = 6; /*内存*/
	public static final int KEY_SCAN_CACHE = 7; /*扫描缓存*/
	public static final int KEY_ANTI_TAPPING = 8; /*防误操作*/
	public static final int KEY_HARASS_INTERCEPT_SWITCH = 9;/*骚扰拦截*/
	public static final int KEY_SAFE_PAY_MEN_ON = 10;/*安全支付*/
	public static final int KEY_SAFE_INPUT_METHOD_ON = 11;/*安全键盘*/
	public static final int KEY_KILL_VIRUS = 12; /*发现病毒*/
	/**
	 * Used by HealthVirusUpdateLib; its click posts the matching UPDATE_VIRUS_LIB event type.
	 */
	public static final int KEY_VIRUS_UPDATE_LIB = 13;/*病毒库超过一个月没有更新*/
	public static final int KEY_TRAFFIC_RT_MONITOR = 14;/*流量实时监控开关*/
	public static final int KEY_AD_RT_MONITOR = 15; /*广告监控开关*/
	public static final int KEY_PRIVATE_RT_MONITOR = 16; /*隐私监控开关*/
	public static final int KEY_CHARGE_RT_MONITOR = 17; /*资费监控开关*/
	public static final int KEY_STORAGE_RT_MONITOR = 18; /*存储设备监控开关*/
	public static final int KEY_APP_INSTALL_RT_MONITOR = 19; /*软件安装监控开关*/
	public static final int KEY_UNKNOWN_RT_MONITOR = 20; /*未知源监控开关*/ 
	public static final int KEY_DEEP_CLEAN = 21;/*深度清理*/
	/**
	 * Keys 22 to 26 label title groups (risk, manual optimization, can optimize, optimized, system
	 * protection) rather than checked items.
	 */
	public static final int KEY_DANGER_TITLE = 22;/*风险*/
	public static final int KEY_MANUAL_TITLE = 23;/*手动优化*/
	public static final int KEY_CAN_OPTIMIZATION_TITLE = 24;/*可优化*/
	public static final int KEY_HAS_OPTIMIZATION_TITLE = 25;/*已优化*/
	public static final int KEY_SAFE_TITLE = 26;/*系统防护*/
	public static final int KEY_RELATED_BOOT_SPEED_APP = 30;/*关联启动加速*/
	public static final int KEY_FIND_PHONE = 31;/*丢了找机*/
	public static final int KEY_OPEN_APPLOCK = 32;/*应用锁*/
	public static final int KEY_ENTER_ZSPACE = 33;/*进入工作空间*/
	public static final int KEY_TRAFFIC_MONITOR = 34;/*流量监控提示*/
	public static final int KEY_AUTO_BACKUP = 35;/*自动备份*/
	public static final int KEY_WECHAT_CLEAN = 36;/*微信清理*/
	public static final int KEY_NOT_COMMON_USEDAPP = 37;/*长时间未使用的app*/
	public static final int KEY_INSTALLED_APP = 38;/*已安装应用*/
	public static final int KEY_REPEAT_PICS = 39;/*重复图片*/
	public static final int KEY_SAFE_URL = 40;/*安全网址*/
	public static final int KEY_AUTO_AECCLERATE = 41;/*自启动加速*/
	public static final int KEY_AUTO_CLEAN = 42;/*自动清理*/
	public static final int KEY_SAFE_WLAN = 43;/*安全WiFi*/
	public static final int KEY_VERITY_CODE = 44;/*验证码转发*/
	public static final int KEY_SCREENSHOT = 45;/*截屏分享*/
	public static final int KEY_SAFE_MESSAGE = 46;/*安全短信*/
	
	
	/**
	 * A separate range from 101, apart from the 1 to 46 item keys; 102 and 6 carry the same memory
	 * label but are distinct keys.
	 */
	public static final int KEY_RUBBISH_RT_MONITOR = 101;/*垃圾实时监控开关*/
	public static final int KEY_MEMORY = 102;/*内存*/
	public static final int KEY_SPACE = 103;/*空间*/
	public static final int KEY_CALLSMSINTERCEPT = 104;//呼叫 短信拦截
	
}
